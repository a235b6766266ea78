/*
 * Runs the home screen's card upload across the two tabs of SdUploadActivity. The files tab ticks
 * card.txt from external storage and switches to the second tab, where OK on the target tab ends
 * the job and the file is queued and sent. Robolectric's TabHost only records tab specs, so tab
 * builds each tab's activity from its spec Intent, makes the tab screen its parent and registers
 * it in the LocalActivityManager under its tag. The final checks compare the first queue row's
 * name, status, server bytes and folder with the folder the tab screen chose.
 */
package net.obmevia.aws.view.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Map;

import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.common.HomeActivity;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdUploadJobTest {

    private static final String U = "sd@example.com";

    /** Home's upload: a card file ticked on the first tab, the cloud folder chosen on the second, the file uploaded there. */
    @Test
    public void filesTickedThenFolderChosenAreUploaded() throws Exception {
        AppHost.server(U + " pw123456");
        Activity browse = AppHost.logInToMySync(U, "pw123456");
        byte[] bytes = "from the card".getBytes();
        // The file is written under the external storage directory before the home screen opens,
        // so the files tab can list it.
        Files.write(new File(Environment.getExternalStorageDirectory(), "card.txt").toPath(), bytes);
        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent(browse, HomeActivity.class)).setup().get();
        AppHost.follow();
        // AppHost.current is set back to home after follow(), so the next tap is made on the home
        // screen.
        AppHost.current = home;
        SdUploadActivity sd = (SdUploadActivity) AppHost.tap(home.getString(R.string.menu_upload_bttn));

        FileActivity files = (FileActivity) tab(sd, "files");
        ListView list = files.getListView();
        // Every row whose adapter item equals card.txt is clicked; if no row matches, nothing is
        // ticked.
        for (int i = 0; i < list.getCount(); i++) if ("card.txt".equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        AppHost.tap(files.getString(R.string.app_ok));
        // Tab index 1 is the second tab, so OK on the files tab must have switched to the target
        // tab.
        assertEquals(1, sd.getTabHost().getCurrentTab());

        SelectTargetFolderActivity target = (SelectTargetFolderActivity) tab(sd, "target");
        AppHost.tap("OK");
        assertTrue(target.isFinishing());
        sd.finishFromChild(target); // a device tells the parent of a tab's finish; Robolectric's finish only marks it
        AppHost.follow();
        UploadItem row = UploadQueueHelper.getAllUploadQueueItem(browse, U).getFirst();
        assertEquals("card.txt", row.uploadFileName);
        assertEquals(0, row.status);
        assertArrayEquals(bytes, AppHost.serverBytes(row.uploadFileId));
        // currentTargetFolder is a String and uploadFolder is a number, so the row's folder is
        // compared in text form.
        assertEquals(sd.currentTargetFolder, String.valueOf(row.uploadFolder));
    }

    /**
     * What a device's LocalActivityManager does with a tab's intent (Robolectric's TabHost only keeps the spec):
     * starts its activity with the tab screen as parent and keeps it under the tab's tag.
     */
    @SuppressWarnings("unchecked")
    private static Activity tab(SdUploadActivity sd, String tag) throws Exception {
        // The tab's content Intent comes from the spec the shadow TabHost recorded under this tag.
        Intent it = shadowOf(shadowOf(sd.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(it.getComponent().getClassName()), it).setup().get();
        // Setting the parent makes getParent() in the tab activity return the tab screen, as it
        // does for an embedded tab on a device.
        shadowOf(a).setParent(sd);
        // LocalActivityRecord is a hidden inner class, so its (String, Intent) constructor is
        // reached by reflection; the record then holds the started activity in its activity field.
        Constructor<?> record = Class.forName("android.app.LocalActivityManager$LocalActivityRecord").getDeclaredConstructor(String.class, Intent.class);
        record.setAccessible(true);
        Object r = record.newInstance(tag, it);
        ReflectionHelpers.setField(r, "activity", a);
        ((Map<String, Object>) ReflectionHelpers.getField(sd.getLocalActivityManager(), "mActivities")).put(tag, r);
        // The tab activity also becomes AppHost.current, so the following taps are made on it.
        return AppHost.current = a;
    }
}
