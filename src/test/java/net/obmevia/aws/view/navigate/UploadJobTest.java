package net.obmevia.aws.view.navigate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.T3Host;
import com.zallenor.homebox.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    private static final String U = "up@example.com";

    @Test
    public void cameraPhotoLandsOnServer() throws Exception {
        AppHost.server(U + " pw123456");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity browse = AppHost.logInToMySync(U, "pw123456");
        AppHost.tap("Create");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        Intent cam = T3Host.takeStarted(browse);

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        File photo = new File(cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.class).getPath());
        byte[] bytes = "jpeg bytes of a photo".getBytes();
        Files.write(photo.toPath(), bytes);
        shadowOf(browse).receiveResult(cam, Activity.RESULT_OK, null);
        AppHost.follow();
        UploadItem row = UploadQueueHelper.getAllUploadQueueItem(browse, U).getFirst();
        assertEquals(0, row.status);
        assertTrue(row.uploadFileId > 0);
        assertArrayEquals(bytes, T3Host.serverBytes(row.uploadFileId));
        assertTrue(AppHost.screen(T3Host.menu(browse, R.id.menu_refresh)).contains(photo.getName()));
    }

    @Test
    public void goneOverLimitAndDuplicateEndAsTheCodeSays() throws Exception {
        AppHost.server(U + " pw123456");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity browse = AppHost.logInToMySync(U, "pw123456");
        File sd = android.os.Environment.getExternalStorageDirectory();
        File dup = new File(sd, "dup.txt"), gone = new File(sd, "gone.txt"), big = new File(sd, "big.txt");
        Files.write(dup.toPath(), "first".getBytes());
        long firstId = T3Host.row(T3Host.pickAndUpload(browse, dup), U, "dup.txt").uploadFileId;

        Files.write(dup.toPath(), "second".getBytes());
        Files.write(gone.toPath(), "soon gone".getBytes());
        T3Host.pickAndUpload(browse, dup, gone);
        UploadItem d = T3Host.row(browse, U, "dup.txt");
        assertEquals(0, d.status);
        assertEquals(-999, d.uploadFileId);
        assertArrayEquals("first".getBytes(), T3Host.serverBytes(firstId));
        assertEquals(219, T3Host.row(browse, U, "gone.txt").status);

        ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
        cfg.maxFileSize = 0;
        ASUSWebstorage.saveApiCfg("0", cfg);
        Files.write(big.toPath(), "one byte is too many".getBytes());
        assertEquals(221, T3Host.row(T3Host.pickAndUpload(browse, big), U, "big.txt").status);
    }
}
