/*
 * Tests the settings form that changes the account password: change fills the old, new and
 * repeated fields, taps the button and returns the latest toast text. One test changes the
 * password, then finds the old password refused at the next login and the new one accepted. The
 * other tries a short password, one containing a space, a mismatched repeat and a wrong old
 * password, expects fail for each, and still logs in with the unchanged password. That second test
 * logs in as OTHER, so a change made to USER by the first test plays no part in it.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSSlideActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

    static final String USER = "eve@example.com", PWD = "Evepass12", OTHER = "gus@example.com"; // the server outlives each test

    /** The slide menu's Settings, then the change-password button of its account part. */
    static void openForm() {
        ((AWSSlideActivity) AppHost.current).toggle();
        AppHost.tap("Settings");
        assertTrue(AppHost.screen(AppHost.current), AppHost.tap("Change password") instanceof ChangePasswordActivity);
    }

    static String change(String old, String pwd, String again) {
        Activity form = AppHost.current;
        ((EditText) form.findViewById(R.id.et1)).setText(old);
        ((EditText) form.findViewById(R.id.et2)).setText(pwd);
        ((EditText) form.findViewById(R.id.et3)).setText(again);
        // The toast shadow is cleared so a toast from an earlier attempt is never returned; if
        // this attempt shows no toast, getTextOfLatestToast gives null.
        ShadowToast.reset();
        // The form's button has the same label as the settings entry that opened the form.
        AppHost.tap("Change password");
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginTakes() throws Exception {
        AccountJobs.fresh(USER + " " + PWD, OTHER + " " + PWD);
        AppHost.logInToMySync(USER, PWD);
        openForm();
        assertEquals("ok", change(PWD, "Newpass345", "Newpass345"));

        ASUSWebstorage.logoutAndThenLogin(AppHost.current);
        AppHost.follow();
        // The old password is now refused with the same prompt that an empty field gets.
        assertEquals("Please enter your account and password.", AccountJobs.message(AccountJobs.typeLogin(USER, PWD, null)));
        AccountJobs.typeLogin(USER, "Newpass345", null);
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof GuideActivity);
    }

    @Test
    public void fieldsAreCheckedBeforeTheServerIsAsked() throws Exception {
        AccountJobs.fresh(USER + " " + PWD, OTHER + " " + PWD);
        AppHost.logInToMySync(OTHER, PWD);
        openForm();
        assertEquals("fail", change(PWD, "short", "short"));
        assertEquals("fail", change(PWD, "has space1", "has space1"));
        assertEquals("fail", change(PWD, "Newpass345", "Newpass346"));
        // A new password in a valid form still fails when the old password is wrong.
        assertEquals("fail", change("Wrongold12", "Newpass345", "Newpass345"));
        ASUSWebstorage.logoutAndThenLogin(AppHost.current);
        AppHost.follow();
        AccountJobs.typeLogin(OTHER, PWD, null);
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof GuideActivity);
    }
}
