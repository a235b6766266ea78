package net.obmevia.aws.api.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brireria.sharecode.NewShortenURL;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.Res;

import java.math.BigInteger;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.entity.ToCompactFormResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.utility.MD5;
import net.obmevia.utility.ShareCodeTransfer;
import net.obmevia.utility.SimpleAES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4/5: the login chain, the config text the app hands on, and share codes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperJobTest {
    public static final String USER = "ann@example.com", PWD = "Secret12";

    /** The token call as LoginTask/LoginHandler make it: the typed gateway plus "/sg/", the lower-cased password hashed. */
    public static ApiConfig login(String pwd) throws Exception {
        AppHost.server(USER + " " + PWD);
        ApiConfig cfg = new ApiConfig();
        cfg.isPrivate = Res.bypassSSL(RuntimeEnvironment.getApplication());
        cfg.ServiceGateway = AppHost.gateway() + "/sg/";
        cfg.userid = USER;
        cfg.hashedPwd = MD5.encode(pwd.toLowerCase());
        return LoginHandler.genApiConfigByAquireToken((RequestTokenResponse) new RequestTokenHelper().process(cfg), cfg);
    }

    private static String syncFolder(ApiConfig cfg) throws Exception {
        GetMySyncFolderResponse r = (GetMySyncFolderResponse) new GetMySyncFolderHelper().process(cfg);
        assertEquals(0, r.getStatus());
        return r.getId();
    }

    @Test
    public void loginChainReachesMySyncFolderAndSurvivesTheConfigText() throws Exception {
        ApiConfig cfg = login(PWD);
        assertTrue(cfg.getToken().length() > 0);
        assertEquals(1024, cfg.maxFileSize);
        GetAccountInfoResponse acc = (GetAccountInfoResponse) new GetAccountInfoHelper().process(cfg);
        assertEquals("standard", acc.getPackageinfo().getDisplay());
        assertEquals(0, acc.getUsedcapacity());
        String sync = syncFolder(cfg);
        assertTrue(Long.parseLong(sync) > 0);

        // LoginActivity broadcasts the config as SimpleAES(toString); ShareCollectionActivity reads it back.
        ApiConfig back = AreaApiConfig.getFromString(SimpleAES.decodeFromBytes(SimpleAES.encodeFromString(cfg.toString())));
        assertEquals(cfg.toString().replaceFirst("#.*\n", ""), back.toString().replaceFirst("#.*\n", ""));
        assertEquals(sync, syncFolder(back));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            login("wrong-one");
            fail("token for a wrong password");
        } catch (AAAException e) {
            assertEquals(3, e.status);
        }
    }

    @Test
    public void shareCodeConvertsBothWaysAndAMalformedOneIsNotFound() throws Exception {
        ApiConfig cfg = login(PWD);
        String sync = syncFolder(cfg);
        String code = ((GetShareCodeResponse) new GetShareCodeHelper("0", sync, true).process(cfg)).getShareCode();
        String compact = ((ToCompactFormResponse) new ToCompactFormHelper(code).process(cfg)).getCompactShareCode();
        assertEquals(NewShortenURL.shortenURLenc(Long.parseLong(sync), 0, 1), compact);

        // The keypad form of the same number ("0123456789*#"), as typed into ShareCollectionActivity.
        BigInteger n = BigInteger.valueOf(Long.parseLong(sync)).multiply(BigInteger.valueOf(10000)).add(BigInteger.ONE);
        String keypad = n.toString(12).replace('a', '*').replace('b', '#');
        assertEquals(compact, new ShareCodeTransfer().sb12ToSb65(keypad));

        ToNormalFormResponse normal = (ToNormalFormResponse) new ToNormalFormHelper(compact).process(cfg);
        assertEquals(code, normal.getShareCode());
        assertEquals("0", normal.getServiceArea());
        assertEquals(245, new ToNormalFormHelper(compact + "G").process(cfg).getStatus());
    }
}
