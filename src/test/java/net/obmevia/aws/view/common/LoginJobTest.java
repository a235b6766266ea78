/*
 * Tests login from the typed form through to what it stores. A correct login must reach the guide
 * screen and send the com.teltario.webstorage.id broadcast without it reaching the receiver
 * registered here. It must save the user id, gateway, token and password digest in AWSPrefs, an
 * AES-encrypted password in the account table and one system account; Continue then opens browse
 * with a MySyncFolder id. An empty password, a wrong password and a gateway on a closed port are
 * each refused with a dialog and leave no account info saved.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.sqlite.entity.AccInfo;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.utility.MD5;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    static final String USER = "ann@example.com", PWD = "Secret12";

    @Test
    public void logInSavesTheLoginAndOpensTheFirstScreen() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        List<Intent> heard = new ArrayList<>();
        // This receiver holds no permission, so heard staying empty while the broadcast is
        // recorded below shows that the broadcast did not reach it.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                heard.add(i);
            }
        }, new IntentFilter("com.teltario.webstorage.id"), Context.RECEIVER_EXPORTED);
        Activity first = AppHost.logIn(USER, PWD);
        assertTrue(AppHost.screen(first), first instanceof GuideActivity);
        // The application shadow records every broadcast sent, whether or not any receiver got it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.teltario.webstorage.id".equals(i.getAction())));
        assertTrue("the account info reaches no app without the permission", heard.isEmpty());

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AWSPrefs", 0);
        assertEquals(USER, prefs.getString("Userid", null));
        // The stored gateway is the test server's address with /sg/ appended.
        assertEquals(AppHost.gateway() + "/sg/", prefs.getString("ServiceGateway", null));
        assertFalse(prefs.getString("Token", "").isEmpty());
        // The stored digest is the MD5 of the lowercased password, so a mixed-case password is
        // digested in lower case.
        assertEquals(MD5.encode(PWD.toLowerCase()), prefs.getString("Password", null));

        AccInfo info = AccInfoHelper.getAccInfo(first);
        assertEquals(USER, info.uid);
        assertNotEquals(PWD, info.orgPwd);
        // orgPwd holds ciphertext; an AESEncryptor over the same context decrypts it back to the
        // typed password.
        assertEquals(PWD, new AESEncryptor(first).decryption(info.orgPwd).decryptText);

        Account[] accounts = AccountManager.get(first).getAccountsByType(first.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        assertEquals(USER, accounts[0].name);

        Activity browse = AppHost.tap("Continue");
        assertTrue(AppHost.screen(browse), browse instanceof BrowseActivity);
        assertFalse(ASUSWebstorage.getApiCfg("0").MySyncFolderId.isEmpty());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyServerCall() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        // A null gateway means no gateway dialog is expected, so the first dialog shown is the
        // validation message.
        AlertDialog d = AccountJobs.typeLogin(USER, "", null);
        assertEquals("Please enter your account and password.", AccountJobs.message(d));
        assertNull(AccInfoHelper.getAccInfo(AppHost.current));
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsSaved() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        // This time the test gateway is typed into the gateway dialog, so the login request goes
        // to the running test server.
        AlertDialog d = AccountJobs.typeLogin(USER, "Wrong123", AppHost.gateway());
        assertEquals("Please enter your account and password.", AccountJobs.message(d));
        assertTrue(AppHost.current instanceof LoginActivity);
        assertNull(AccInfoHelper.getAccInfo(AppHost.current));
        assertEquals(0, AccountManager.get(AppHost.current).getAccountsByType(AppHost.current.getString(R.string.account_type)).length);
        // Token defaults to an empty string here, so an empty result means no token was saved.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("AWSPrefs", 0).getString("Token", ""));
    }

    @Test
    public void serverThatDoesNotAnswerIsReported() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        // Binding port 0 takes a free port, and closing it at once leaves a port with nothing
        // listening, which the login must report as unreachable.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        AlertDialog d = AccountJobs.typeLogin(USER, PWD, "127.0.0.1:" + port);
        assertEquals("The server cannot be reached.", AccountJobs.message(d));
        assertTrue(AppHost.current instanceof LoginActivity);
        assertNull(AccInfoHelper.getAccInfo(AppHost.current));
    }
}
