/*
 * Stars a file while the device reports a mobile network, so the file only waits. It then switches
 * to Wi-Fi and sends the connectivity broadcast, after which the file's bytes must be kept on the
 * device. The network and kept helpers come from OfflineStarJobTest.
 */
package net.obmevia.aws.view.navigate;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ConnectionChangeReceiver: when the phone joins Wi-Fi, the starred file waiting for it is fetched. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeJobTest {

    @Test
    public void joiningWifiFetchesTheStarredFileThatWaited() throws Exception {
        start();
        put(cfg().MySyncFolderId, "a.txt", "first bytes");
        menu(R.id.menu_refresh);
        OfflineStarJobTest.network(ConnectivityManager.TYPE_MOBILE);
        longPick("a.txt", "Add star");
        assertNull(OfflineStarJobTest.kept(0).get("a.txt"));

        OfflineStarJobTest.network(ConnectivityManager.TYPE_WIFI);
        // The test relies on this broadcast to reach the app; changing the active network type
        // alone sends none.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Map<String, String> m = OfflineStarJobTest.kept(1);
        assertEquals("first bytes", m.get("a.txt"));
    }
}
