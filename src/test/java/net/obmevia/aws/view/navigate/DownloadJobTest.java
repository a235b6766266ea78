/*
 * Each test seeds MySync with report.txt through start(), then downloads through the long-press
 * menu into the local folder picked as "Saved". The static fields saved and sync are set by
 * start(), so every test must call it first. item() and queueRow() read and drive the download
 * queue as stored in the database and shown by DownloadQueueActivity. started() returns the last
 * intent sent to another app, the viewer launch.
 */
package net.obmevia.aws.view.navigate;

import static com.zallenor.asuswebstorage.AppHost.relays;
import static com.zallenor.asuswebstorage.AppHost.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.homebox.R;

import java.io.File;

import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    private static final String U = AppHost.USER;
    private static File saved;
    private static String sync;

    @Test
    public void fileAndFolderLandInTheChosenFolderAndTheNoticeOpensTheFile() throws Exception {
        start();
        String docs = AppHost.mkdir(sync, "Docs");
        AppHost.put(AppHost.mkdir(docs, "sub"), "a.txt", "deep");
        AppHost.menu(R.id.menu_refresh);
        download("report.txt");
        download("Docs");
        // A second download of report.txt into the same folder is written as report(1).txt instead
        // of overwriting, as the checks below show.
        download("report.txt");

        assertEquals("the report", text(new File(saved, "report.txt")));
        assertEquals("the report", text(new File(saved, "report(1).txt")));
        assertEquals("deep", text(new File(saved, "Docs/sub/a.txt")));
        assertEquals(0, item("report.txt").status);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification id is the saved file's hashCode, so the lookup needs the exact File
        // path the download wrote.
        shadowOf(nm).getNotification(new File(saved, "report.txt").hashCode()).contentIntent.send();
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(new File(saved, "report.txt")), open.getData());
    }

    @Test
    public void aDeadRelayIsPassedAndWhenAllFailTheQueueResumesOrRemovesTheRow() throws Exception {
        start();
        // The relay list puts an address with nothing listening first and the real web relay
        // second, joined by "@@". A web index of 1 afterwards shows the download moved on to the
        // second entry.
        String good = relays("127.0.0.1:1@@" + AppHost.cfg().getWebRelay());
        download("report.txt");
        assertEquals("the report", text(new File(saved, "report.txt")));
        assertEquals(1, ASUSWebstorage.getApiCfg("0").getWebIndex());

        // With only the dead address left, the downloads in this block cannot reach a relay, so
        // b.txt stays queued and no file is written.
        relays("127.0.0.1:1");
        AppHost.put(sync, "b.txt", "bee");
        AppHost.menu(R.id.menu_refresh);
        download("report.txt");
        download("b.txt");
        assertEquals(999, item("b.txt").status);
        assertFalse(new File(saved, "b.txt").exists());

        Activity queue = AppHost.tapRow("b.txt");
        assertTrue(AppHost.screen(queue), queue instanceof DownloadQueueActivity);
        relays(good);
        queueRow(queue, "b.txt", 1);
        assertEquals("bee", text(new File(saved, "b.txt")));
        assertEquals(0, item("b.txt").status);
        queueRow(queue, "report.txt", 0);
        assertEquals(0, item("report.txt").status);
    }

    @Test
    public void aRunningDownloadPausedFromTheQueueResumesAndLands() throws Exception {
        start();
        // The test expects the service to still be downloading after the call, which the muted
        // relay allows. Try-with-resources closes it even when an assertion fails.
        try (AppHost.MuteRelay mute = new AppHost.MuteRelay()) {
            String good = relays(mute.address());
            download("report.txt", false);
            assertTrue(DownloadService.isDownLoading);
            Activity queue = AppHost.tapRow("report.txt");
            queueRow(queue, "report.txt", 1);
            assertEquals(-2, item("report.txt").status);
            assertFalse(new File(saved, "report.txt").exists());
            relays(good);
            queueRow(queue, "report.txt", 1);
            assertEquals("the report", text(new File(saved, "report.txt")));
            assertEquals(0, item("report.txt").status);
        }
    }

    @Test
    public void openDownloadsIntoTheCacheAndOpensTheFile() throws Exception {
        start();
        AppHost.longPick("report.txt", "Open");
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("the report", text(new File(open.getData().getPath())));
    }

    /**
     * Must run first in each test: it resets saved and sync, seeds report.txt, and refreshes so
     * the row is on screen.
     */
    private static void start() throws Exception {
        saved = AppHost.saved();
        AppHost.start();
        sync = AppHost.cfg().MySyncFolderId;
        AppHost.put(sync, "report.txt", "the report");
        AppHost.menu(R.id.menu_refresh);
    }

    /** Long-press, Download, "Saved" in the folder picker, OK; with wait, waits for the queue to empty. */
    private static void download(String row, boolean wait) {
        // The browse screen is captured before longPick, which may change AppHost.current, so
        // saveIn gets the screen the download started from.
        Activity browse = AppHost.current;
        AppHost.longPick(row, "Download");
        AppHost.saveIn(browse, "Saved", wait);
    }

    private static void download(String row) {
        download(row, true);
    }

    /**
     * Returns the last queue row with that filename, so after a repeated download of report.txt it
     * reports the newest row. Returns null when there is none.
     */
    private static DownloadItem item(String name) {
        DownloadItem last = null;
        for (DownloadItem di : DownloadQueueHelper.getAllDownloadQueueItem(AppHost.current, U)) if (name.equals(di.filename)) last = di;
        return last;
    }

    /**
     * Scans from the bottom so the newest row for a repeated name is clicked, then picks the given
     * item in the dialog. It then sleeps 300 ms and polls up to 100 times at 100 ms, about ten
     * seconds, until the service stops downloading.
     */
    private static void queueRow(Activity queue, String name, int choice) {
        ListView list = queue.findViewById(R.id.s_upload_queue_list);
        for (int i = list.getCount() - 1; i >= 0; i--) {
            if (name.equals(((DownloadItem) list.getAdapter().getItem(i)).filename)) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        AppHost.sleep(300);
        for (int w = 0; w < 100 && DownloadService.isDownLoading; w++) AppHost.sleep(100);
    }

    /** The last intent the app started for another app (a viewer). */
    private static Intent started() {
        AppHost.follow();
        // Fails with an index error if nothing was started, since size() - 1 is then -1.
        return AppHost.outside.get(AppHost.outside.size() - 1);
    }
}
