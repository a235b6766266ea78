/*
 * Robolectric test of the quick start shown after an account login. It fills the login form and
 * the gateway dialog, then walks the quick-start pages to allow uploads on any connection and to
 * pick the MySync folder as the photo upload target. stored reads the account settings row for
 * USER, the source of most assertions.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickStartJobTest {

    static final String USER = "quinn@example.com", PWD = "Quinnpass1";

    @Test
    public void accountLoginRunsTheQuickStart() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        AppHost.launch();
        // goAULogin has no caller in the app: it is called here as the account login would
        ASUSWebstorage.goAULogin(AppHost.current);
        // follow returns the screen opened by goAULogin, here the login form.
        Activity login = AppHost.follow();
        ((EditText) login.findViewById(R.id.username_edit)).setText(USER);
        ((EditText) login.findViewById(R.id.password_edit)).setText(PWD);
        login.findViewById(R.id.login_rulesave_btn).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(AppHost.gateway());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity quick = AppHost.follow();
        assertTrue(AppHost.screen(quick), quick instanceof QuickStartActivity);
        android.content.SharedPreferences aws = quick.getSharedPreferences("aws", 0);
        // Right after login, wifi_limit is true in the "aws" preferences and the file filter is
        // "0,1".
        assertTrue(aws.getBoolean("wifi_limit", false));
        assertEquals("0,1", stored().filefilter);

        // Two Next taps reach the connection page, where choosing any connection sets wifi_limit
        // to false.
        AppHost.tap("Next");
        AppHost.tap("Next");
        AppHost.tap("On any connection");
        assertFalse(aws.getBoolean("wifi_limit", true));
        Activity picker = AppHost.tap("Choose the upload folder");
        assertTrue(AppHost.screen(picker), picker instanceof SelectTargetFolderActivity);
        AppHost.tap("Done");
        // The picker's result is handed back to the quick start by hand, since Robolectric does
        // not deliver it; confirm then accepts the dialog that follows.
        shadowOf(quick).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AccountJobs.confirm();
        assertEquals(Long.parseLong(ASUSWebstorage.getApiCfg("0").MySyncFolderId), stored().photoUploadFolder);
        // autoUploadPhoto is 1 once a folder is chosen.
        assertEquals(1, stored().autoUploadPhoto);
        // opened only with au_login (HomeActivity), the quick start closes after the pick: no MySync follows
        assertTrue(quick.isFinishing());
    }

    private static AccSetting stored() {
        // Reads through the application context rather than an activity, so it still works after
        // the quick start has finished.
        return AccSettingHelper.getSetting(org.robolectric.RuntimeEnvironment.getApplication(), USER);
    }
}
