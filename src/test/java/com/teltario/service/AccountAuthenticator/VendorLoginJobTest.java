/*
 * Tests that Settings can sign in again through a separate vendor account app. vendorApp installs
 * a package of that app's name, registers the vendor account type, adds one account and stores its
 * token as JSON. settingsInANewProcess opens Settings from the slide menu, then rebuilds
 * SettingActivity after clearing the static config, as a new process would find it. SystemAccounts
 * supplies getAuthTokenByFeatures by passing the first account of the type to getAuthToken. The
 * tests cover a good token, an "error" token, a wrong password and a token without a password.
 */
package com.teltario.service.AccountAuthenticator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSSlideActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.view.capture.SettingTransformActivity;
import net.obmevia.aws.view.common.AccountJobs;
import net.obmevia.aws.view.common.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The vendor account app (package com.teltario.service.AccountAuthenticator) installed beside the app, holding the
 * user's vendor account and its "com.teltario.asusservice.aws" token {token, password}. The app's resources keep
 * use_asus_account_manager off, so Splash never opens AsusAccountTransformActivity; Settings reach the vendor login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VendorLoginJobTest.SystemAccounts.class)
public class VendorLoginJobTest {
    /**
     * The vendor app's account type, distinct from the app's own R.string.account_type.
     */
    static final String TYPE = "com.teltario.account.asusservice";

    /** What the system does for getAuthTokenByFeatures with one account of the type (Robolectric's AccountManager has no context for it). */
    @Implements(AccountManager.class)
    public static class SystemAccounts extends ShadowAccountManager {
        @Implementation
        protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String type, String tokenType, String[] features, Activity activity,
                Bundle addOptions, Bundle tokenOptions, AccountManagerCallback<Bundle> callback, Handler handler) {
            // Index 0 throws unless at least one account of the type exists; vendorApp adds
            // exactly one.
            return getAuthToken(getAccountsByType(type)[0], tokenType, tokenOptions, activity, callback, handler);
        }
    }

    static final String USER = "val@example.com", PWD = "Valpass12";

    static void vendorApp(String user, String token, String pwd) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.teltario.service.AccountAuthenticator";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        // Installing a package of this name lets a package lookup by that name find it.
        shadowOf(app.getPackageManager()).installPackage(pi);
        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAuthenticator(TYPE);
        Account a = new Account(user, TYPE);
        shadowOf(am).addAccount(a);
        // For token "vendor-token" and pwd null this stores {"token":"vendor-token"}; with a
        // password, the value after "password" is that password encrypted by the app's
        // AESEncryptor.
        am.setAuthToken(a, "com.teltario.asusservice.aws",
                "{\"token\":\"" + token + (pwd == null ? "" : "\",\"password\":\"" + new AESEncryptor(app).encryption(pwd)) + "\"}");
    }

    /** The user was in Settings; the system ended the app in the background and re-creates Settings in a new process. */
    static void settingsInANewProcess() {
        ((AWSSlideActivity) AppHost.current).toggle();
        // toggle opens the slide menu first, because "Settings" is tapped there and find() skips
        // views that are not visible.
        AppHost.tap("Settings");
        restoreSettings();
    }

    static void restoreSettings() {
        // Static fields start empty in a new process, so they are cleared here before Settings is
        // rebuilt.
        ASUSWebstorage.accSetting = null;
        AreaApiConfig.apicfgmap = null;
        // Settings is rebuilt without extras, so a later screen carrying from_setting must be one
        // that the vendor login reopened.
        AppHost.current = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppHost.follow();
    }

    @Test
    public void settingsSignInAgainWithTheVendorAccount() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        AppHost.logInToMySync(USER, PWD);
        vendorApp(USER, "vendor-token", PWD);
        settingsInANewProcess();
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof SettingActivity);
        assertTrue("reopened by the vendor login", AppHost.current.getIntent().getBooleanExtra("from_setting", false));
        // Config "0" is rebuilt from the vendor sign-in and must hold the vendor account's user
        // id.
        assertEquals(USER, ASUSWebstorage.getApiCfg("0").userid);
        assertTrue(AppHost.screen(AppHost.current), AppHost.screen(AppHost.current).contains("[" + USER + "] [Storage: ] [10 GB]"));
    }

    @Test
    public void anErrorTokenOpensTheVendorIntegrationAndAnOldPasswordIsRefused() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        AppHost.logInToMySync(USER, PWD);
        vendorApp(USER, "error", PWD);
        settingsInANewProcess();
        // An "error" token makes the app start an intent with no component, which follow() records
        // in outside, and Settings then finishes.
        assertEquals("com.teltario.accounts.integrate.aws", AppHost.outside.get(AppHost.outside.size() - 1).getAction());
        assertTrue(AppHost.current.isFinishing());

        // Calling vendorApp again stores a new token for the same account, this time with a
        // password that the server does not accept for the user.
        vendorApp(USER, "vendor-token", "Oldpass12");
        restoreSettings();
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof SettingTransformActivity);
        assertEquals(AppHost.current.getString(R.string.dialog_login_fail_empty_title), AccountJobs.message(ShadowAlertDialog.getLatestAlertDialog()));

        // a token with no password is refused the same way
        ShadowAlertDialog.reset();
        vendorApp(USER, "vendor-token", null);
        restoreSettings();
        assertEquals(AppHost.current.getString(R.string.dialog_login_fail_empty_title), AccountJobs.message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
