package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zallenor.homebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command (not part of the test suite): the stand-in server, then the app from its launcher
 * with no saved account; the login typed as a user would; then the app started again with the saved login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("user.id", "demo@example.com"), pwd = System.getProperty("user.pwd", "demo1234");
        AppHost.server(user + " " + pwd);
        System.out.println("-- start with no saved account");
        AppHost.launch();
        Activity login = AppHost.tap("Sign in");
        ((EditText) login.findViewById(R.id.username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(pwd);
        login.findViewById(R.id.login_rulesave_btn).performClick();
        AlertDialog gateway = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(gateway).getView()).setText(AppHost.gateway());
        gateway.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (AppHost.follow() instanceof net.obmevia.aws.view.common.GuideActivity) AppHost.tap("Continue");
        System.out.println("-- start with the saved login");
        AppHost.launch();
        AppHost.server.stop();
    }
}
