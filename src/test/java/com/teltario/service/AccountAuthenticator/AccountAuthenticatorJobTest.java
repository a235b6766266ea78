package com.teltario.service.AccountAuthenticator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.util.List;

import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.view.common.AccountJobs;
import net.obmevia.aws.view.common.LoginActivity;
import net.obmevia.aws.view.common.LoginSwitchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorJobTest {

    static final String USER = "dee@example.com", PWD = "Deepass12";

    /** The authenticator the system reaches through the service the manifest declares for the account type. */
    static WebStorageAuthenticator authenticator() {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName()), 0);
        // get(0) throws if the manifest declares no service for the authenticator action, so this
        // line also checks that one exists.
        assertEquals(AuthenticatorService.class.getName(), found.get(0).serviceInfo.name);
        assertNotNull(Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent()));
        shadowOf(AccountManager.get(app)).addAuthenticator(app.getString(R.string.account_type));
        // an installed app is signed; the authenticator only opens screens signed like itself
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
        return new WebStorageAuthenticator(app);
    }

    static Account account() {
        // Exactly one account of the app's type must exist; tests call this only after
        // logInToMySync.
        Account[] a = AccountManager.get(AppHost.current).getAccountsByType(AppHost.current.getString(R.string.account_type));
        assertEquals(1, a.length);
        return a[0];
    }

    @Test
    public void addAccountOpensTheLoginOnceAndRefusesASecond() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        String type = RuntimeEnvironment.getApplication().getString(R.string.account_type);
        // With no account yet, the Bundle carries only an Intent, which must open LoginActivity.
        Intent first = authenticator().addAccount(null, type, null, null, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());

        AppHost.logInToMySync(USER, PWD);
        Intent second = authenticator().addAccount(null, type, null, null, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AWSAuthenticatorDialogActivity.class.getName(), second.getComponent().getClassName());
        // The dialog is built from the returned Intent, as the system would start it.
        Activity dialog = Robolectric.buildActivity(AWSAuthenticatorDialogActivity.class, second).setup().get();
        assertTrue(AppHost.screen(dialog).contains("[Only one account of this app can be added.]"));
    }

    @Test
    public void getAuthTokenSignsInAgainAndTheStartUsesIt() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        AppHost.logInToMySync(USER, PWD);
        Account acc = account();
        AccountManager am = AccountManager.get(AppHost.current);
        String old = am.peekAuthToken(acc, ConstantValue.TOKEN_TYPE_AWS);
        assertNotNull(old);
        // The cached token is invalidated so that getAuthToken must sign in again rather than
        // return it; the assertion below expects a different first field.
        am.invalidateAuthToken(acc.type, old);

        Bundle b = authenticator().getAuthToken(null, acc, ConstantValue.TOKEN_TYPE_AWS, null);
        // The token is a list of fields joined by "@@"; this test reads fields 0, 1, 7 and 8, so
        // it needs at least nine.
        String[] token = b.getString(AccountManager.KEY_AUTHTOKEN).split("@@");
        // The stored token must start with the same first two fields. For example, fields "abc"
        // and "u" give a prefix length of 3 + 2 + 1 = 6, which is "abc@@u".
        assertEquals(token[0] + "@@" + token[1], am.peekAuthToken(acc, ConstantValue.TOKEN_TYPE_AWS).substring(0, token[0].length() + 2 + token[1].length()));
        assertNotEquals(old.split("@@")[0], token[0]);
        assertEquals(AppHost.gateway() + "/sg/", token[7]);
        assertFalse(token[8].isEmpty());

        authenticator();
        // Clearing the static config and the saved preferences leaves the launch only the
        // account's token to start from.
        AreaApiConfig.apicfgmap = null;
        AppHost.current.getSharedPreferences("AWSPrefs", 0).edit().clear().commit(); // the saved login is lost: the start asks AWSTokenManager
        Activity start = AppHost.launch();
        assertFalse(AppHost.screen(start), start instanceof LoginSwitchActivity || start instanceof LoginActivity);
        // The launch must save the new token's first field as the login token.
        assertEquals(token[0], start.getSharedPreferences("AWSPrefs", 0).getString("Token", null));
        assertEquals(USER, start.getSharedPreferences("AWSPrefs", 0).getString("Userid", null));
    }

    @Test
    public void removingTheAccountClearsTheLocalLogin() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        AppHost.logInToMySync(USER, PWD);
        Account acc = account();
        Bundle allowed = authenticator().getAccountRemovalAllowed(null, acc);
        assertTrue(allowed.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        // The local login is already cleared when removal is allowed, before the account itself is
        // gone.
        assertNull(AccInfoHelper.getAccInfo(AppHost.current));
        assertEquals("", AppHost.current.getSharedPreferences("AWSPrefs", 0).getString("Token", ""));
        // The test removes the account itself, as the system does once removal is allowed.
        AccountManager.get(AppHost.current).removeAccountExplicitly(acc);

        Activity next = AppHost.launch();
        // With neither a local login nor an account, the launch stops at the sign-in choice.
        assertTrue(AppHost.screen(next), next instanceof LoginSwitchActivity);
    }
}
