/*
 * Tests what happens when another app shares files to QuickUploadToSelectActivity. Single and
 * multiple file Uris are queued into the folder chosen in the picker and then uploaded. A file
 * inside the app's own data directory is refused with a toast and leaves no queue row. Content
 * Uris with no file path are copied and uploaded. share builds the upload screen from the send
 * Intent and keeps it in quick; pick drives the picker and feeds its result back to quick, so each
 * pick must follow the share it answers.
 */
package net.obmevia.aws.view.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.CreateFolderRequest;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareToAppJobTest {

    private static final String U = "share@example.com";
    /**
     * Holds the upload screen from the latest share call; pick sends the picker's result to this
     * screen, so share must have set it first.
     */
    private static Activity quick;

    @Test
    public void sharedFilesAreQueuedToTheChosenFolderAndUploaded() throws Exception {
        // start logs in and returns the external storage directory, where the three files to share
        // are written.
        File sd = start(), a = file(sd, "a.txt", "first"), b = file(sd, "b.txt", "second"), c = file(sd, "c.txt", "third");
        ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
        // An Inbox folder is created inside MySyncFolder through the relay API so the picker has a
        // folder to open by name; its id is the folder every row must point at.
        String inbox = new InfoRelayApi(cfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", cfg.isPrivate)
                .createFolder(new CreateFolderRequest(cfg.userid, cfg.getToken(), cfg.MySyncFolderId, "Inbox", null)).getId();

        Activity picker = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(a)));
        pick(picker, "Inbox");
        ArrayList<Uri> two = new ArrayList<Uri>();
        two.add(Uri.fromFile(b));
        two.add(Uri.fromFile(c));
        picker = share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, two));
        // The second share's picker starts with Inbox as its target, the folder chosen in the
        // first pick.
        assertEquals(inbox, picker.getIntent().getStringExtra("currentTargetFolder"));
        pick(picker, "Inbox");

        for (String n : new String[] {"a.txt", "b.txt", "c.txt"}) {
            UploadItem row = AppHost.row(picker, U, n);
            // uploadFolder is a long, so the folder id string is parsed before comparing; the file
            // name serves as the failure message.
            assertEquals(n, Long.parseLong(inbox), row.uploadFolder);
            assertEquals(n, 0, row.status);
        }
        assertArrayEquals("third".getBytes(), AppHost.serverBytes(AppHost.row(picker, U, "c.txt").uploadFileId));
    }

    @Test
    public void aFileOfTheAppsOwnDataIsRefused() throws Exception {
        start();
        // dataDir is the app's private data directory, and a shared file from there must be
        // refused.
        File own = file(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), "secret.txt", "s");
        Activity shown = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own)));
        // The upload screen finishes itself without opening the picker, so share returns the
        // upload screen itself.
        assertTrue(shown instanceof QuickUploadToSelectActivity && shown.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.access_file_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(UploadQueueHelper.getAllUploadQueueItem(shown, U).isEmpty());
    }

    /**
     * Another app's content Uris that give no file path (as mail and file apps send) are copied and uploaded, one and two at a time;
     * so is a gallery's picture shared with them.
     */
    @Test
    public void contentWithNoFilePathIsCopiedAndUploaded() throws Exception {
        start();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // The first three Uris are mail-style attachments named by their last segment; the fourth,
        // g, is a gallery Uri with no name in it, and each Uri's content is the bytes of its own
        // name.
        for (String n : new String[] {"d.txt", "e.txt", "f.txt", "g"}) {
            uris.add(Uri.parse(n.equals("g") ? "content://com.android.gallery3d.provider/picasa/item/7" : "content://com.example.mail/attachment/" + n));
            // Registering the stream makes the content resolver return these bytes when the app
            // opens that Uri.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uris.get(uris.size() - 1), new ByteArrayInputStream(n.getBytes()));
        }
        // remove(0) takes d.txt for a single send and leaves e.txt, f.txt and the gallery Uri for
        // the multiple send.
        pick(share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.remove(0))));
        Activity picker = share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        pick(picker);
        for (String n : new String[] {"d.txt", "e.txt", "f.txt"}) {
            assertArrayEquals(n, n.getBytes(), AppHost.serverBytes(AppHost.row(picker, U, n).uploadFileId));
        }
        // The gallery picture is stored under the Uri's hashCode with .jpg appended; after the
        // removal above, uris.get(2) is the gallery Uri.
        assertArrayEquals("g".getBytes(), AppHost.serverBytes(AppHost.row(picker, U, uris.get(2).hashCode() + ".jpg").uploadFileId));
    }

    private static File start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // start declares no checked exceptions, so an exception from AppHost.server is rethrown
        // wrapped in IllegalStateException.
        try {
            AppHost.server(U + " pw123456");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppHost.logInToMySync(U, "pw123456");
        return Environment.getExternalStorageDirectory();
    }

    private static File file(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        // mkdirs runs first so the target directory exists; Files.write creates or overwrites the
        // file and returns its path, which is turned back into a File.
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
    }

    /** Another app shares to this one: the upload screen opens and, with files, the folder picker. */
    private static Activity share(Intent send) {
        // setClass aims the send Intent at the upload screen directly, so no chooser or resolution
        // step is involved.
        send.setClass(RuntimeEnvironment.getApplication(), QuickUploadToSelectActivity.class);
        AppHost.current = quick = Robolectric.buildActivity(QuickUploadToSelectActivity.class, send).setup().get();
        return AppHost.follow();
    }

    /** Refreshes the picker (it shows MySyncFolder as cached), opens the named folders, presses its button and hands its answer back to the upload screen. */
    private static void pick(Activity picker, String... folders) {
        AppHost.tap("Refresh");
        for (String f : folders) {
            ListView lv = picker.findViewById(android.R.id.list);
            for (int i = 0; i < lv.getCount(); i++) {
                // Each folder name is matched against the display field of the FsInfo rows; a name
                // with no matching row opens nothing.
                if (f.equals(((FsInfo) lv.getAdapter().getItem(i)).display)) lv.performItemClick(null, i, i);
            }
            AppHost.follow();
        }
        picker.findViewById(R.id.rulesave).performClick();
        AppHost.follow();
        // The picker's result is passed to quick by hand, with the picker's starting Intent, its
        // result code and its result Intent.
        shadowOf(quick).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.follow();
    }
}
