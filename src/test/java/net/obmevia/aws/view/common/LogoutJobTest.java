/*
 * Robolectric tests of leaving an account: signing out from settings, the
 * log-out-then-log-in-again path, and the exit choice that closes settings but keeps the login.
 * Each test passes the user and password to AccountJobs.fresh, logs in with AppHost.logInToMySync,
 * drives the app and then checks stored state. assertLoggedOut is the shared check that four
 * stores of login data are all empty: the account row, the platform account list for the app's
 * account type, the saved Token preference and the PIN key system setting.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.*;

import android.accounts.AccountManager;
import android.app.Activity;
import android.provider.Settings;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.view.entity.PwdConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    /**
     * Shared credentials, passed to fresh joined by one space as "user password".
     */
    static final String USER = "bob@example.com", PWD = "Bobpass12";

    /**
     * Reads from AppHost.current, so it must run after the screen under test has become current;
     * each assertion covers a separate store, so a logout that clears only some of them still
     * fails here.
     */
    static void assertLoggedOut() {
        Activity a = AppHost.current;
        assertNull(AccInfoHelper.getAccInfo(a));
        assertEquals(0, AccountManager.get(a).getAccountsByType(a.getString(R.string.account_type)).length);
        // With the empty-string default, a missing Token key and an empty one both pass.
        assertEquals("", a.getSharedPreferences("AWSPrefs", 0).getString("Token", ""));
        assertNull(Settings.System.getString(a.getContentResolver(), PwdConst.SETTING_PWD_KEY));
    }

    @Test
    public void logOutFromSettingsClearsTheLoginAndTheNextStartAsksForIt() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        Activity browse = AppHost.logInToMySync(USER, PWD);
        // Seeds a PIN in both the account row and the system setting before signing out, so the
        // test can show the PIN key is gone afterwards.
        AccInfoHelper.updateAccKeyPwd(browse, USER, "1234");
        Settings.System.putString(browse.getContentResolver(), PwdConst.SETTING_PWD_KEY, "1234");
        SettingActivity settings = AccountJobs.openSettings();
        // the sign-out button shows only in open-id builds (bool use_open_id); its handler is called as the button would
        settings.logoutFunction(settings.findViewById(R.id.present_logout));
        // Confirms the dialog raised by the handler; finishing and the cleared state are checked
        // only after this confirmation.
        AccountJobs.confirm();
        assertTrue(settings.isFinishing());
        assertLoggedOut();
        // The cached API configuration under key "0" must also be dropped, not only the stored
        // login.
        assertNull(AreaApiConfig.apicfgmap.get("0"));

        // A relaunch after logout must land on the sign-in choice, whose "Sign in" entry opens the
        // login screen.
        Activity next = AppHost.launch();
        assertTrue(AppHost.screen(next), next instanceof LoginSwitchActivity);
        assertTrue(AppHost.tap("Sign in") instanceof LoginActivity);
    }

    @Test
    public void logOutAndInAgainClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        Activity browse = AppHost.logInToMySync(USER, PWD);
        // Starts the combined path from the browse screen; follow is called before the screen
        // check so the check reads the screen that results.
        ASUSWebstorage.logoutAndThenLogin(browse);
        assertTrue(AppHost.screen(AppHost.follow()), AppHost.current instanceof LoginActivity);
        assertLoggedOut();
        // Logging in again with the same credentials and a null gateway leads to the guide screen
        // and writes the account row for USER back.
        AccountJobs.typeLogin(USER, PWD, null);
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof GuideActivity);
        assertEquals(USER, AccInfoHelper.getAccInfo(AppHost.current).uid);
    }

    @Test
    public void exitClosesTheScreenAndKeepsTheLogin() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        Activity browse = AppHost.logInToMySync(USER, PWD);
        Activity settings = AccountJobs.openSettings();
        // The exit button is found by the text of the exit confirmation title resource.
        AppHost.tap(settings.getString(R.string.exit_confirm_title));
        AccountJobs.confirm();
        assertTrue(settings.isFinishing());
        // Unlike sign-out, exit leaves the account row in place, and the next launch goes straight
        // to the browse screen.
        assertEquals(USER, AccInfoHelper.getAccInfo(settings).uid);
        Activity next = AppHost.launch();
        assertTrue(AppHost.screen(next), next instanceof net.obmevia.aws.view.navigate.BrowseActivity);
    }
}
