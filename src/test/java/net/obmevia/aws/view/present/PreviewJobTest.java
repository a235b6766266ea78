/*
 * Drives the file preview from MySyncFolder in an app signed in against AppHost's server. start()
 * signs in for every test, but it uploads a.png, b.txt and c.mp3 only while the static sync is
 * still null, so later tests reuse those entries and add their own. The tests page through the
 * preview in file-name order. They then check what leaves the app: intents taken off
 * AppHost.outside for Open and the music button, a file saved under external storage for Download
 * to…, and the screen a queued row opens.
 */
package net.obmevia.aws.view.present;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import net.obmevia.aws.api.entity.RemoveEntryRequest;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.navigate.DownloadQueueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a file from MySyncFolder: the preview pager, open, download to, the music button (its address plays) and the queued case. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobTest {
    /**
     * Content uploaded as a.png. cached() compares the image loader's disk cache files with these
     * exact bytes to show that the photo page fetched the image.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /**
     * Both fields are static, so they outlive one test. sync also tells start() that the files are
     * already uploaded. mp3 keeps the id that put returned for c.mp3, which the music test expects
     * after fi= in the relay address.
     */
    static String sync, mp3;

    private static void start() throws Exception {
        AppHost.server(USER + " " + PWD);
        AppHost.start(USER, PWD);
        if (sync == null) {
            sync = cfg().MySyncFolderId;
            put(sync, "a.png", PNG);
            put(sync, "b.txt", "hello".getBytes());
            mp3 = put(sync, "c.mp3", "ID3 song".getBytes());
        }
        // Refreshes on every call, including right after the first upload, so the list holds the
        // entries before a row is tapped.
        menu(R.id.menu_refresh);
    }

    /**
     * True when any file in the image loader's disk cache holds exactly these bytes; an empty
     * cache gives false.
     */
    private static boolean cached(byte[] data) throws Exception {
        for (File f : ImageLoader.getInstance().getDiskCache().getDirectory().listFiles())
            if (Arrays.equals(data, Files.readAllBytes(f.toPath()))) return true;
        return false;
    }

    @Test
    public void imageOpensInThePreviewWithItsContentAndTheDocumentOpensAndDownloads() throws Exception {
        start();
        FilePreviewActivity p = (FilePreviewActivity) tapRow("a.png");
        assertEquals("a.png", ((android.widget.TextView) p.findViewById(R.id.mPath)).getText().toString());
        assertTrue("the photo page shows the file fetched from the web relay", cached(PNG));
        // a.png sorts first of a.png, b.txt and c.mp3, so asking for page 0 must leave it showing.
        p.pager.setCurrentItem(0);
        follow();
        assertEquals("no page before the first file", "a.png", ((android.widget.TextView) p.findViewById(R.id.mPath)).getText().toString());

        // One page forward from a.png is b.txt.
        p.pager.setCurrentItem(p.pager.getCurrentItem() + 1);
        follow();
        assertEquals("b.txt", ((android.widget.TextView) p.findViewById(R.id.mPath)).getText().toString());
        tap("Open");
        // Takes the newest intent recorded in outside, the one Open just sent, and removes it from
        // the list.
        Intent viewer = outside.remove(outside.size() - 1);
        assertEquals("text/plain", viewer.getType());
        // The viewer gets a file path whose content is the text uploaded as b.txt.
        assertEquals("hello", new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath())));

        assertTrue(tap("Download to…") instanceof FolderActivity);
        tap("OK");
        File saved = new File(Environment.getExternalStorageDirectory(), "b.txt");
        // The save completes only after some follow() rounds, so this polls up to 50 of them. If
        // the file never appears, readAllBytes below throws and the test fails.
        for (int i = 0; i < 50 && !saved.exists(); i++) follow();
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void musicPageHandsTheRelayAddressToAPlayer() throws Exception {
        start();
        // Starting from b.txt, one page forward is c.mp3.
        FilePreviewActivity p = (FilePreviewActivity) tapRow("b.txt");
        p.pager.setCurrentItem(p.pager.getCurrentItem() + 1);
        follow();
        assertEquals("c.mp3", ((android.widget.TextView) p.findViewById(R.id.mPath)).getText().toString());
        p.findViewById(R.id.musicPlayerIcon).performClick();
        follow();
        Intent player = outside.remove(outside.size() - 1);
        assertEquals("audio/mp3", player.getType());
        // The address must carry the token in its /webrelay/directdownload/ path and end with the
        // c.mp3 id and pv=1. On failure the message prints the whole address.
        assertTrue(player.getDataString(), player.getDataString().contains("/webrelay/directdownload/" + cfg().getToken() + "/") && player.getDataString().endsWith("&fi=" + mp3 + "&pv=1"));
        // Reading the address through java.net.URL shows that the server really serves the song
        // there, not only that the string has the right shape.
        assertEquals("the player gets the song from that address", "ID3 song", new String(new java.net.URL(player.getDataString()).openStream().readAllBytes()));
    }

    @Test
    public void aFileStillQueuedOpensTheDownloadQueue() throws Exception {
        start();
        String q = put(sync, "q.txt", "queued".getBytes());
        menu(R.id.menu_refresh);
        // Puts q.txt into the local download queue directly. The 6 matches the six bytes of
        // "queued".
        DownloadQueueHelper.insertDownloadItem(AppHost.current, new DownloadItem(cfg().userid, 0, Long.parseLong(q),
                Environment.getExternalStorageDirectory().getPath(), "q.txt", 6, 0));
        // With the entry queued, tapping its row opens the queue screen instead of the preview.
        assertTrue(tapRow("q.txt") instanceof DownloadQueueActivity);
    }

    @Test
    public void aFileGoneFromTheServerOpensNothing() throws Exception {
        start();
        String gone = put(sync, "gone.txt", "x".getBytes());
        menu(R.id.menu_refresh);
        tapRow("gone.txt");
        // The entry is deleted on the server after the preview opened, so the app still shows it
        // when Open is tapped.
        ir().removeEntry(new RemoveEntryRequest(cfg().userid, cfg().getToken(), gone, false));
        int before = outside.size();
        tap("Open");
        // Open on the deleted file must hand no intent out of the app.
        assertEquals(before, outside.size());
    }
}
