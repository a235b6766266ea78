/*
 * Logs in against the server AppHost starts, then checks three things. The resulting config
 * reaches the user's sync folder. It survives being encrypted to text and read back. A wrong
 * password hash arrives at the listener as a failure. login is public static so other tests reuse
 * it to get a logged-in config. Every call to login gives AppHost.server the same USER and PWD
 * pair.
 */
package net.obmevia.aws.api.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brireria.webstorage.util.ApiCall;
import com.brireria.webstorage.util.ApiListener;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.utility.MD5;
import net.obmevia.utility.SimpleAES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login chain and the config text the app hands on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperJobTest {
    /**
     * These are the only credentials the server in login is given, so a login(pwd) with pwd other
     * than PWD sends a hash the server does not hold.
     */
    public static final String USER = "ann@example.com", PWD = "Secret12";

    /** The token call as LoginTask/LoginHandler make it: the typed gateway plus "/sg/", the lower-cased password hashed. */
    public static ApiConfig login(String pwd) throws Exception {
        // The server account is always USER with PWD; the pwd argument only decides which hash is
        // sent in the token request.
        AppHost.server(USER + " " + PWD);
        ApiConfig cfg = new ApiConfig();
        cfg.isPrivate = Res.bypassSSL(RuntimeEnvironment.getApplication());
        cfg.ServiceGateway = AppHost.gateway() + "/sg/";
        cfg.userid = USER;
        // The password is lower-cased before hashing, so PWD "Secret12" goes out as the MD5 of
        // "secret12".
        cfg.hashedPwd = MD5.encode(pwd.toLowerCase());
        // The cast assumes RequestTokenHelper.process returns a RequestTokenResponse;
        // genApiConfigByAquireToken combines it with the typed config into the config that later
        // calls use.
        return LoginHandler.genApiConfigByAquireToken((RequestTokenResponse) new RequestTokenHelper().process(cfg), cfg);
    }

    /**
     * Fails the test unless the reply's status is 0, then returns the folder id as text; callers
     * parse it as a long.
     */
    private static String syncFolder(ApiConfig cfg) throws Exception {
        GetMySyncFolderResponse r = (GetMySyncFolderResponse) new GetMySyncFolderHelper().process(cfg);
        assertEquals(0, r.getStatus());
        return r.getId();
    }

    @Test
    public void loginChainReachesMySyncFolderAndSurvivesTheConfigText() throws Exception {
        ApiConfig cfg = login(PWD);
        // A usable login must carry a non-empty token and a positive sync folder id.
        assertTrue(cfg.getToken().length() > 0);
        String sync = syncFolder(cfg);
        assertTrue(Long.parseLong(sync) > 0);

        // LoginActivity broadcasts the config as SimpleAES(toString); ShareCollectionActivity reads it back.
        ApiConfig back = AreaApiConfig.getFromString(SimpleAES.decodeFromBytes(SimpleAES.encodeFromString(cfg.toString())));
        // replaceFirst drops the text from the first "#" through the end of that line in both
        // strings, so that part may differ after the round trip; every other character must match.
        assertEquals(cfg.toString().replaceFirst("#.*\n", ""), back.toString().replaceFirst("#.*\n", ""));
        // The rebuilt config must reach the same folder id, so the fields a call needs came
        // through the text form intact.
        assertEquals(sync, syncFolder(back));

        // ApiCall hands a refused call to onFail, not a missing reply to onSuccess.
        back.hashedPwd = MD5.encode("wrong");
        // A one-element array lets the anonymous listener record which callback ran; it stays null
        // if neither does.
        String[] heard = new String[1];
        new ApiCall(new ApiListener() {
            public void onSuccess(String key, ApiResponse response) {
                heard[0] = "success " + key;
            }

            public void onFail(String key, ApiResponse response) {
                heard[0] = "fail " + key;
            }
        }, back, new RequestTokenHelper(), "token").execute();
        // The check waits until after AppHost.follow(), which the test relies on to let the
        // executed call deliver its callback.
        AppHost.follow();
        // The "token" key given to ApiCall comes back in the callback, so the expected text is
        // "fail token".
        assertEquals("fail token", heard[0]);
    }
}
