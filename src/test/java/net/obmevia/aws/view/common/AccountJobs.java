package net.obmevia.aws.view.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSSlideActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.AreaApiConfig;

import org.robolectric.shadows.ShadowAlertDialog;

/** The account tests' shared steps (log in, log out, accounts, PIN, first use). */
public class AccountJobs {

    /** Each test starts as a freshly installed app: the statics that outlive Robolectric's reset are forgotten. */
    public static void fresh(String... accounts) throws Exception {
        AppHost.server(accounts);
        AreaApiConfig.apicfgmap = null;
        ASUSWebstorage.localSetting = null;
    }

    /** Types a login as a user does; returns the dialog the app then shows (null for none). */
    public static AlertDialog typeLogin(String user, String pwd, String gateway) {
        AppHost.launch();
        Activity login = AppHost.tap("Sign in");
        ((EditText) login.findViewById(R.id.username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(pwd);
        ShadowAlertDialog.reset();
        login.findViewById(R.id.login_rulesave_btn).performClick();
        if (gateway == null) AppHost.follow(); // a gateway typed before is kept: no dialog asks for it
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (gateway != null) {
            ((EditText) shadowOf(d).getView()).setText(gateway);
            ShadowAlertDialog.reset();
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.follow();
            d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        return d;
    }

    public static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    public static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow();
    }

    /** From a logged-in screen with the slide menu: Settings. */
    public static SettingActivity openSettings() {
        ((AWSSlideActivity) AppHost.current).toggle();
        return (SettingActivity) AppHost.tap("Settings");
    }
}
