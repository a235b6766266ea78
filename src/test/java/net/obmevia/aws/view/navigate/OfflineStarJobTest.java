/*
 * Fakes the active network type through the ConnectivityManager shadow, stars files from the
 * browse menu, then polls the app's offline-file table with kept until the background work
 * settles. Under a mobile network a starred file is listed with no bytes. Under Wi-Fi its bytes
 * are downloaded to the path recorded in the table. A last step lowers the config's file-size
 * limit and checks a bigger file is marked over limit.
 */
package net.obmevia.aws.view.navigate;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.homebox.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starring a file makes the offline service re-read the starred-files search (OfflineSearchTaskAction) and keep the
 * starred files on the device; with the default "only on Wi-Fi" they are listed but wait for Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStarJobTest {

    /** The starred files the device keeps (name -> downloaded bytes, or null), once the offline service is quiet. */
    static Map<String, String> kept(int downloaded) throws Exception {
        AppHost.follow();
        Map<String, String> m = new HashMap<>();
        // Polls up to 150 rounds, idling the main looper and sleeping 100 ms each, about 15
        // seconds. It stops once at least downloaded items succeeded and the list is non-empty. On
        // timeout it returns the last snapshot, so the caller's assertions show what was seen.
        for (int i = 0; i < 150; i++) {
            // The map is rebuilt each round so rows gone from the table do not linger.
            m.clear();
            int done = 0;
            for (OfflineItem it : OfflineFileListHelper.getAlignStarMarkOfflineList(AppHost.current, cfg().userid)) {
                boolean ok = it.downloadStatus == OfflineItem.DOWNLOAD_SUCCESS;
                m.put(it.itemName, ok ? new String(Files.readAllBytes(new File(it.path).toPath()), "UTF-8") : null);
                if (ok) done++;
            }
            if (done >= downloaded && !m.isEmpty()) break;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return m;
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.current.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is always reported as connected and available, so a test switches between
        // mobile and Wi-Fi by the type alone.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @Test
    public void starredFilesAreKeptOfflineOnWifi() throws Exception {
        start();
        String sync = cfg().MySyncFolderId;
        put(sync, "a.txt", "first bytes");
        put(sync, "b.txt", "second bytes");
        put(sync, "plain.txt", "not starred");
        menu(R.id.menu_refresh);

        network(ConnectivityManager.TYPE_MOBILE);
        longPick("a.txt", "Add star");
        Map<String, String> m = kept(0);
        assertEquals(1, m.size());
        assertTrue("waits for Wi-Fi", m.containsKey("a.txt") && m.get("a.txt") == null);

        network(ConnectivityManager.TYPE_WIFI);
        longPick("b.txt", "Add star");
        m = kept(2);
        assertEquals(2, m.size());
        assertEquals("first bytes", m.get("a.txt"));
        assertEquals("second bytes", m.get("b.txt"));

        ApiConfig c = cfg();
        // The content below is 2 << 20 = 2,097,152 'x' characters, which the test expects to
        // exceed the limit of 1 saved here.
        c.filesizeLimit = 1;
        ASUSWebstorage.saveApiCfg("0", c);
        put(sync, "big.bin", new String(new char[2 << 20]).replace('\0', 'x'));
        menu(R.id.menu_refresh);
        longPick("big.bin", "Add star");
        // Polling starts from the prepare-to-queue status and stops once big.bin reads over-limit,
        // or after 150 rounds.
        int status = OfflineItem.DOWNLOAD_PREPARE_TO_QUEUE;
        for (int i = 0; i < 150 && status != OfflineItem.DOWNLOAD_OVER_LIMIT; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (OfflineItem it : OfflineFileListHelper.getAlignStarMarkOfflineList(AppHost.current, c.userid)) {
                if (it.itemName.equals("big.bin")) status = it.downloadStatus;
            }
        }
        assertEquals("a file over the size limit is marked so", OfflineItem.DOWNLOAD_OVER_LIMIT, status);
    }
}
