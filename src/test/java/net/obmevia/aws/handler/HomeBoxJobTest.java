/*
 * The first test logs a user in and stores an area id and access code in the "aws" preferences. A
 * UDP socket on port 50443 answers the handler's packet, and the test expects the stored config's
 * gateway and relays to point at the address that packet came from. It then expects homeBoxConnect
 * to return 1 once those preferences are cleared. The second test removes the active network and
 * runs HomeCloudConnectTask, expecting the lost-connection dialog. Both tests start the server
 * with the same account.
 */
package net.obmevia.aws.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

import net.obmevia.aws.ansytask.HomeCloudConnectTask;
import net.obmevia.aws.api.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home-box connection. This build's resources say it is not a home box (R.bool.is_home_box), and only that
 * flag keeps the start-up login and the network-change receiver from calling these classes, so the test calls
 * them the way BackGroundLoginTask and ConnectionChangeReceiver do, with the config of a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBoxJobTest {

    /**
     * The cast makes the varargs parameter a null array instead of an array holding one null.
     * AppHost.follow() then lets the task finish before the caller looks for its dialog.
     */
    private static void run(HomeCloudConnectTask task) {
        task.execute(null, (Void[]) null);
        AppHost.follow();
    }

    @Test
    public void boxFoundOnTheLanTakesTheGatewayAndRelaysThenTheTunnelConnects() throws Exception {
        AppHost.server("ann@example.com ann-pass");
        Activity browse = AppHost.logInToMySync("ann@example.com", "ann-pass");
        // The config stored under key "0" by the login; homeBoxConnect is called with its userid
        // and orgPwd.
        ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
        // Written by the answer thread with the source address of the one packet it receives, and
        // read only after join.
        String[] seen = new String[1];
        // The socket is bound before the thread starts and before the handler sends, so the packet
        // cannot arrive at an unbound port. The same port appears in the expected gateway strings
        // below.
        DatagramSocket box = new DatagramSocket(50443);
        Thread answer = new Thread(() -> {
            try {
                DatagramPacket p = new DatagramPacket(new byte[256], 256);
                box.receive(p);
                seen[0] = p.getAddress().getHostAddress();
                // The reply is "Success " followed by the request decoded as UTF-8, so a request
                // "abc" is answered "Success abc".
                byte[] ok = ("Success " + new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                // Replying to the packet's own socket address sends the answer back to the socket
                // the handler sent from.
                box.send(new DatagramPacket(ok, ok.length, p.getSocketAddress()));
            } catch (Exception e) {
                // This ends only the answer thread. The checks below then see seen[0] still null.
                throw new RuntimeException(e);
            }
        });
        answer.start();
        // commit() writes synchronously, so the handler reads AreaGUID and AccessCode when it
        // connects.
        browse.getSharedPreferences("aws", Context.MODE_PRIVATE).edit().putString("AreaGUID", "area-7").putString("AccessCode", "code-7").commit();
        try {
            new HomeLoginHandler(browse.getApplicationContext(), new HomeCloudConnChangeHandler(browse, cfg))
                    .homeBoxConnect(cfg.userid, cfg.orgPwd);
        } finally {
            // The 5000 ms limit keeps a never-answered socket from hanging the test. Closing the
            // socket in finally frees port 50443 even if the connect throws.
            answer.join(5000);
            box.close();
        }
        // Read again under key "0" so the checks see the config as stored after the connect.
        cfg = ASUSWebstorage.getApiCfg("0");
        assertEquals(seen[0], ASUSWebstorage.homeCloudIP);
        assertEquals(seen[0] + ":50443/sg", cfg.ServiceGateway);
        assertEquals(seen[0] + ":50443/ir", cfg.getInfoRelay());
        assertEquals(seen[0] + ":50443", cfg.getWebRelay());
        assertEquals(1, ASUSWebstorage.homeConnectType);

        // Clearing the preferences removes AreaGUID and AccessCode; with them gone and a null
        // second argument, the call is expected to return 1.
        browse.getSharedPreferences("aws", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(1, new HomeLoginHandler(browse, null).homeBoxConnect(cfg.userid, cfg.orgPwd));
    }

    @Test
    public void withoutANetworkTheConnectionShowsTheLostConnectionError() throws Exception {
        AppHost.server("ann@example.com ann-pass");
        Activity start = AppHost.launch();
        ConnectivityManager cm = (ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager now reports no active network to the task.
        shadowOf(cm).setActiveNetworkInfo(null);
        run(new HomeCloudConnectTask(start, null, "ann@example.com", "ann-pass", HomeCloudConnectTask.TYPE_CONNECT));
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Title and message are compared as exact strings, so changing their resource text breaks
        // this test.
        assertEquals("Cannot reach the home box", d.getTitle().toString());
        assertEquals("The connection to the home box was lost.", d.getMessage().toString());
    }
}
