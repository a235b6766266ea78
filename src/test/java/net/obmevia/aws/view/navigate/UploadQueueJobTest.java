/*
 * Exercises the upload queue screen reached from the upload-done notification: rows are removed,
 * retried and cleared, and a waiting row is paused while another upload is held by a silent relay.
 * openNotice fires the notification's content intent and builds the started UploadQueueActivity.
 * rowMenu clicks a row found by name in ASUSWebstorage.uploadList and picks a dialog item. until
 * polls a condition while draining the main looper.
 */
package net.obmevia.aws.view.navigate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zallenor.asuswebstorage.AWSService;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // This upload posts the notification that openNotice looks up by the
        // R.drawable.upload_done id.
        AppHost.pickAndUpload(browse, ok, gone);

        Activity queue = openNotice();
        assertTrue(queue instanceof UploadQueueActivity);
        assertTrue(AppHost.screen(queue).contains("ok.txt"));
        // Item 0 of a row's menu removes the row; item 1 sends it again.
        rowMenu(queue, "gone.txt", 0);
        assertNull(AppHost.row(browse, U, "gone.txt"));

        // gone.txt is uploaded alone and fails with 219, then gets new content before the retry,
        // so the server bytes show that the retry read the file afresh.
        Files.write(gone.toPath(), "gone".getBytes());
        AppHost.pickAndUpload(browse, gone);
        assertEquals(219, AppHost.row(browse, U, "gone.txt").status);
        queue = openNotice();
        Files.write(gone.toPath(), "back again".getBytes());
        rowMenu(queue, "gone.txt", 1);
        AppHost.follow();
        long id = AppHost.row(browse, U, "gone.txt").uploadFileId;
        assertArrayEquals("back again".getBytes(), AppHost.serverBytes(id));

        AppHost.menu(queue, R.id.upload_queue_clear_success_item);
        assertEquals(0, ((ListView) queue.findViewById(R.id.s_upload_queue_list)).getCount());
        assertNull(AppHost.row(browse, U, "ok.txt"));
    }

    @Test
    public void waitingRowIsPausedWhileAnotherUploadsThenResumed() throws Exception {
        AppHost.server(U + " pw123456");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity browse = AppHost.logInToMySync(U, "pw123456");
        File sd = Environment.getExternalStorageDirectory();
        Files.write(new File(sd, "one.txt").toPath(), "first file".getBytes());
        Files.write(new File(sd, "two.txt").toPath(), "second file".getBytes());
        AppHost.MuteRelay mute = new AppHost.MuteRelay(); // a web relay that takes the upload and never answers
        // relays() returns the previous address, kept as good so it can be restored later.
        String good = AppHost.relays(mute.address());

        browse.findViewById(R.id.uploadBt).performClick();
        ListActivity pick = (ListActivity) AppHost.follow();
        for (int i = 0; i < pick.getListView().getCount(); i++) {
            if (String.valueOf(pick.getListView().getItemAtPosition(i)).matches("(one|two).txt")) pick.getListView().performItemClick(null, i, i);
        }
        ArrayList<View> ok = new ArrayList<View>();
        pick.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        // The last view found with the text OK is clicked.
        ok.get(ok.size() - 1).performClick();
        // Waits until the service has one item uploading and the relay holds its request, so one
        // file is in flight while the other waits.
        until(() -> AWSService.isUploading && AWSService.uploadingItem != null && !mute.held.isEmpty());
        // The test does not fix which file goes first, so second is whichever of the two is not
        // uploading.
        String first = AWSService.uploadingItem.uploadFileName, second = first.equals("one.txt") ? "two.txt" : "one.txt";

        Activity queue = openNotice();
        rowMenu(queue, second, 1);
        // Item 1 on a waiting row leaves it at status -2 without touching the upload in flight;
        // picked again later, it uploads that row to status 0.
        assertEquals(-2, AppHost.row(browse, U, second).status);
        assertEquals(first, AWSService.uploadingItem.uploadFileName);

        // The good relay is restored before the mute one closes, so requests after the drop reach
        // the server.
        AppHost.relays(good);
        mute.close(); // the app cannot abort a request in flight: it ends when the relay drops it
        AppHost.follow();
        assertEquals(0, AppHost.row(browse, U, first).status);
        assertEquals(-2, AppHost.row(browse, U, second).status);
        List<String> stored = AppHost.ls(AppHost.cfg().MySyncFolderId);
        // Only the first file reaches the server; the paused row is not taken up when the held
        // upload ends.
        assertTrue(stored.contains(first) && !stored.contains(second));

        rowMenu(queue, second, 1);
        AppHost.follow();
        assertEquals(0, AppHost.row(browse, U, second).status);
        assertArrayEquals(Files.readAllBytes(new File(sd, second).toPath()), AppHost.serverBytes(AppHost.row(browse, U, second).uploadFileId));
    }

    private static void until(BooleanSupplier done) {
        // At most 200 rounds of 50 ms, about ten seconds, before the assert fails if the condition
        // is still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppHost.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Activity openNotice() throws Exception {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(R.drawable.upload_done);
        // Robolectric only records a started activity, so after the intent is sent and the looper
        // idles, the queue screen is built and set up by hand.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Also stored in AppHost.current so later taps and follow() act on the queue screen.
        return AppHost.current = Robolectric.buildActivity(UploadQueueActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * The index used is the row's place in uploadList, which is assumed to match its position in
     * the queue list.
     */
    private static void rowMenu(Activity queue, String name, int item) {
        ListView list = queue.findViewById(R.id.s_upload_queue_list);
        for (int i = 0; i < ASUSWebstorage.uploadList.size(); i++) {
            if (name.equals(ASUSWebstorage.uploadList.get(i).uploadFileName)) list.performItemClick(null, i, i);
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
