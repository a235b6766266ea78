/*
 * Robolectric test of the settings tools: turning on auto upload to the picked folder, clearing
 * the cache, showing the licences and version, opening the upload and download queues, and turning
 * auto upload off by cancelling the folder picker. It uses SettingJobTest's helpers and sets
 * AppHost.current back to the settings screen before each tap that has to reach it.
 */
package net.obmevia.aws.view.common;

import static net.obmevia.aws.view.common.SettingJobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.io.File;
import java.io.FileWriter;

import net.obmevia.aws.view.navigate.DownloadQueueActivity;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;
import net.obmevia.aws.view.navigate.UploadQueueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingToolsJobTest {
    @Test
    public void autoUploadCacheLicenceQueuesAndVersion() throws Exception {
        Activity s = openSettings(true);
        Activity picker = AppHost.tap("Upload new photos and videos automatically");
        assertTrue(AppHost.screen(picker), picker instanceof SelectTargetFolderActivity);
        AppHost.tap("Done");
        // Robolectric does not pass the picker's result back itself, so it is handed to settings
        // with the picker's own intent, code and data.
        shadowOf(s).receiveResult(picker.getIntent(),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow();
        // The chosen folder is the MySync folder from the API config under key "0", stored as a
        // long.
        String sync = ASUSWebstorage.getApiCfg("0").MySyncFolderId;
        assertEquals(Long.parseLong(sync), stored().photoUploadFolder);
        assertEquals(1, stored().autoUploadPhoto);

        // The settings screen is made current again before the next taps.
        AppHost.current = s;
        // A file written into cacheRoot must be deleted by "Clear the cache", and the shown cache
        // size drops to 0 B.
        File cached = new File(ASUSWebstorage.cacheRoot, "thumb.jpg");
        FileWriter w = new FileWriter(cached);
        w.write("cached bytes");
        w.close();
        AppHost.tap("Clear the cache");
        assertFalse(cached.exists());
        assertEquals("Cache in use: 0 B", text(s, R.id.cacheUsed));

        AppHost.tap("Open source licences");
        String licence = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(licence, licence.contains("Apache License"));
        // The version row reads "About this app (Version1)".
        assertEquals("About this app (Version1)", text(s, R.id.version_value));

        // Each queue opens its own activity, and settings is made current again between them.
        assertTrue(AppHost.tap("Uploads") instanceof UploadQueueActivity);
        AppHost.current = s;
        assertTrue(AppHost.tap("Downloads") instanceof DownloadQueueActivity);

        AppHost.current = s;
        AppHost.tap("Choose the upload folder");
        // Cancelling the picker with no data leaves the auto-upload switch unchecked, and leaving
        // then stores autoUploadPhoto as 0.
        shadowOf(s).receiveResult(AppHost.current.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(checked(s, R.id.mediaAutoUpload));
        leave(s);
        assertEquals(0, stored().autoUploadPhoto);
    }
}
