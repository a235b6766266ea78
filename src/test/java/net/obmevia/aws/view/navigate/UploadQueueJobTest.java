package net.obmevia.aws.view.navigate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Environment;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.T3Host;
import com.zallenor.homebox.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueJobTest {

    private static final String U = "queue@example.com";

    @Test
    public void noticeOpensQueueWhereRowsAreRemovedRetriedAndCleared() throws Exception {
        AppHost.server(U + " pw123456");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity browse = AppHost.logInToMySync(U, "pw123456");
        File sd = Environment.getExternalStorageDirectory(), ok = new File(sd, "ok.txt"), gone = new File(sd, "gone.txt");
        Files.write(ok.toPath(), "ok".getBytes());
        Files.write(gone.toPath(), "gone".getBytes());
        T3Host.pickAndUpload(browse, ok, gone);

        Activity queue = openNotice();
        assertTrue(queue instanceof UploadQueueActivity);
        assertTrue(AppHost.screen(queue).contains("ok.txt"));
        rowMenu(queue, "gone.txt", 0);
        assertNull(T3Host.row(browse, U, "gone.txt"));

        Files.write(gone.toPath(), "gone".getBytes());
        T3Host.pickAndUpload(browse, gone);
        assertEquals(219, T3Host.row(browse, U, "gone.txt").status);
        queue = openNotice();
        Files.write(gone.toPath(), "back again".getBytes());
        rowMenu(queue, "gone.txt", 1);
        long id = T3Host.row(browse, U, "gone.txt").uploadFileId;
        assertArrayEquals("back again".getBytes(), T3Host.serverBytes(id));

        T3Host.menu(queue, R.id.upload_queue_clear_success_item);
        assertEquals(0, ((ListView) queue.findViewById(R.id.s_upload_queue_list)).getCount());
        assertNull(T3Host.row(browse, U, "ok.txt"));
    }

    private static Activity openNotice() throws Exception {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(R.drawable.upload_done);
        n.contentIntent.send();
        return AppHost.follow();
    }

    private static void rowMenu(Activity queue, String name, int item) {
        ListView list = queue.findViewById(R.id.s_upload_queue_list);
        for (int i = 0; i < ASUSWebstorage.uploadList.size(); i++) {
            if (name.equals(ASUSWebstorage.uploadList.get(i).uploadFileName)) list.performItemClick(null, i, i);
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppHost.follow();
    }
}
