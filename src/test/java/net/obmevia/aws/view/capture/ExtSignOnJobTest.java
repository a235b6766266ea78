package net.obmevia.aws.view.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.view.common.GuideActivity;
import net.obmevia.utility.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtSignOnJobTest {
    private static final String USER = "ann@example.com";

    /** What the sign-on page hands back: the gateway's requesttoken reply for these credentials, with the user id. */
    private static String signOnReply(String pwd) throws Exception {
        // The URL uses the port of AppHost.server, which each test sets up with
        // AppHost.server(...) before calling this helper.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server.getPort() + "/member/requesttoken/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The password is sent as its MD5 digest, so signOnReply("wrong-pass") sends a digest
            // that does not match the account registered with ann-pass.
            out.write(("<requesttoken><userid>" + USER + "</userid><password>" + MD5.encode(pwd) + "</password></requesttoken>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        String xml = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // replaceFirst changes only the first </status>; a reply without one comes back unchanged
        // and carries no userid.
        return xml.replaceFirst("</status>", "</status><userid>" + USER + "</userid>");
    }

    /** The browser opens the sign-on return; the system starts the activity the manifest names for it. */
    private static void open(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(ExtSignOnActivity.class.getName(), target);
        // The built activity is stored as AppHost.current before follow(), and the later
        // assertions read it back from there.
        AppHost.current = Robolectric.buildActivity(ExtSignOnActivity.class, view).setup().get();
        AppHost.follow();
    }

    @Test
    public void openIdReturnLogsTheUserIn() throws Exception {
        AppHost.server(USER + " ann-pass");
        AppHost.launch();
        // The whole XML reply is URL-encoded into the path, so its angle brackets and slashes
        // travel inside the Uri without breaking it.
        open("aws://openidauth/" + URLEncoder.encode(signOnReply("ann-pass"), "UTF-8"));
        ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
        assertEquals(USER, cfg.userid);
        assertTrue(cfg.getToken() != null && cfg.getToken().length() > 0);
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof GuideActivity);
    }

    @Test
    public void refusedOpenIdAndSsoWithoutAGatewayShowTheError() throws Exception {
        AppHost.server(USER + " ann-pass");
        AppHost.launch();
        open("aws://openidauth/" + URLEncoder.encode(signOnReply("wrong-pass"), "UTF-8"));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The server cannot be reached.", shadowOf(refused).getMessage().toString());

        // This second return carries userid and token as query parameters instead of an encoded
        // XML path, which takes the SSO branch named in the assertNotSame message.
        open("aws://openidauth/?userid=" + USER + "&token=" + MD5.encode("ann-pass"));
        AlertDialog sso = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame("SSOSignOn asks the gateway of the build's resources, which has none", refused, sso);
        assertEquals("The server cannot be reached.", shadowOf(sso).getMessage().toString());
    }
}
