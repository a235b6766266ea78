/*
 * Robolectric tests of account registration: a new id is created on the server and leads through
 * login to the guide, an id the server already has is reported on the form, and form mistakes are
 * caught with toasts. register opens the form from either entry point, fills the three fields and
 * taps Create, returning the screen that follows.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.sqlite.helper.AccInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    /** From the sign-in choice's "Create an account", or from the login screen's "Forgot your account?". */
    static Activity register(boolean fromLogin, String user, String pwd, String again) {
        // Each call launches the app again, so register can be called twice in one test.
        AppHost.launch();
        // "Forgot your account?" is on the login screen reached through "Sign in"; "Create an
        // account" is on the launch screen itself.
        if (fromLogin) AppHost.tap("Sign in");
        Activity form = AppHost.tap(fromLogin ? "Forgot your account?" : "Create an account");
        assertTrue(AppHost.screen(form), form instanceof RegisterActivity);
        ((EditText) form.findViewById(R.id.username_edit)).setText(user);
        ((EditText) form.findViewById(R.id.password_edit)).setText(pwd);
        ((EditText) form.findViewById(R.id.password_confirm_edit)).setText(again);
        // Clears earlier dialogs, so getLatestDialog afterwards can only return one raised after
        // Create.
        ShadowAlertDialog.reset();
        return AppHost.tap("Create");
    }

    @Test
    public void newAccountIsMadeOnTheServerAndLogsIn() throws Exception {
        AccountJobs.fresh("old@example.com Oldpass12");
        Activity login = register(false, "new@example.com", "Newpass12", "Newpass12");
        assertTrue(AppHost.screen(login), login instanceof LoginActivity);
        // After registration the login screen asks for the gateway in a dialog whose view is an
        // EditText.
        AlertDialog gateway = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(gateway).getView()).setText(AppHost.gateway());
        gateway.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the gateway leads to the guide, with the new id stored as the account's uid.
        assertTrue(AppHost.screen(AppHost.follow()), AppHost.current instanceof GuideActivity);
        assertEquals("new@example.com", AccInfoHelper.getAccInfo(AppHost.current).uid);
    }

    @Test
    public void anIdTheServerHasIsToldOnTheForm() throws Exception {
        AccountJobs.fresh("old@example.com Oldpass12");
        // Registering an existing id keeps the form open and toasts the text the app gives for
        // status 214.
        assertTrue(register(false, "old@example.com", "Newpass12", "Newpass12") instanceof RegisterActivity);
        assertEquals(ASUSWebstorage.getProcessStatus(AppHost.current, 214), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formIsCheckedBeforeTheServerIsAsked() throws Exception {
        AccountJobs.fresh("old@example.com Oldpass12");
        // A password and confirmation that differ are caught on the form with a toast; this case
        // enters through the login screen.
        assertTrue(register(true, "x@example.com", "Newpass12", "Newpass13") instanceof RegisterActivity);
        assertEquals("The two entries do not match.", ShadowToast.getTextOfLatestToast());
        // An empty id gives the missing-input toast.
        assertTrue(register(false, "", "Newpass12", "Newpass12") instanceof RegisterActivity);
        assertEquals("Please enter your account and password.", ShadowToast.getTextOfLatestToast());
        assertEquals("Please enter your account and password.",
                AccountJobs.message(AccountJobs.typeLogin("x@example.com", "Newpass12", AppHost.gateway())));
    }
}
