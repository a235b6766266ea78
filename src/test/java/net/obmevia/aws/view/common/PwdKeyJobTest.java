/*
 * Robolectric tests of the app PIN: choosing it twice in settings, being asked for it when the app
 * returns from the background, removing it from settings with the PIN itself, and clearing a
 * forgotten PIN at launch with the account password. pin taps one key per digit and returns the
 * current screen, pinKey reads the PIN key from system settings, and backgroundAndReturn reports
 * the process leaving and regaining the foreground around the activity's lifecycle calls. Tests
 * that start with a PIN already set write it both to the account row and to the system setting.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.provider.Settings;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.util.Collections;

import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.view.entity.PwdConst;
import net.obmevia.aws.view.navigate.BrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PwdKeyJobTest {

    /**
     * Passed to fresh joined by one space as "user password".
     */
    static final String USER = "cid@example.com", PWD = "Cidpass12";

    static Activity pin(String digits) {
        // Taps the key labelled with each character in order, so "1234" is four taps.
        for (char c : digits.toCharArray()) AppHost.tap(String.valueOf(c));
        return AppHost.current;
    }

    static String pinKey() {
        // Null when no key is stored, which the removal tests expect.
        return Settings.System.getString(AppHost.current.getContentResolver(), PwdConst.SETTING_PWD_KEY);
    }

    /** What the system reports when the user leaves the app and comes back to this screen. */
    static void backgroundAndReturn(Activity a) {
        ActivityManager am = (ActivityManager) a.getSystemService(Activity.ACTIVITY_SERVICE);
        // A single process entry for this package, with pid 1, is what the shadow ActivityManager
        // reports.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(a.getPackageName(), 1, null);
        // The order models leaving and returning: cached importance during pause and stop,
        // foreground importance during restart, start and resume.
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(p));
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
        // Called last, so the caller can read the resulting screen from AppHost.current.
        AppHost.follow();
    }

    @Test
    public void pinSetInSettingsIsAskedOnReturnAndAWrongOneIsRefused() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        AppHost.logInToMySync(USER, PWD);
        SettingActivity settings = AccountJobs.openSettings();
        Activity pad = AppHost.tap("Lock the app with a PIN");
        // The pad first asks for a new PIN, then for the same digits again.
        assertTrue(AppHost.screen(pad).contains("[Choose a 4-digit PIN]"));
        pin("1234");
        assertTrue(AppHost.screen(pad).contains("[Enter the PIN again]"));
        pin("1234");
        assertTrue(pad.isFinishing());
        // After two matching entries the pad finishes with result code 4.
        assertEquals(4, shadowOf(pad).getResultCode());
        assertEquals("1234", AccInfoHelper.getAccInfo(pad).keyPwd);
        assertNotNull(pinKey());
        // The system setting must be set yet differ from the typed digits, while the account row
        // holds them exactly as entered.
        assertNotEquals("the readable system setting does not hold the PIN", "1234", pinKey());

        backgroundAndReturn(settings);
        Activity lock = AppHost.current;
        // Returning to settings puts up the PIN screen asking for the PIN.
        assertTrue(AppHost.screen(lock), lock instanceof PwdKeyActivity && AppHost.screen(lock).contains("[Enter your PIN]"));
        // A wrong PIN shows the mismatch message, and after the dialog is confirmed the lock
        // screen stays open.
        pin("9999");
        assertEquals("The two entries do not match.", AccountJobs.message(ShadowAlertDialog.getLatestAlertDialog()));
        AccountJobs.confirm();
        assertFalse(lock.isFinishing());
        pin("1234");
        assertTrue(lock.isFinishing());
        // The right PIN closes the lock screen with result code 1.
        assertEquals(1, shadowOf(lock).getResultCode());
    }

    @Test
    public void pinIsRemovedWithItselfInSettings() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        AppHost.logInToMySync(USER, PWD);
        // Seeds the PIN 2468 in both places the first test showed it is written.
        AccInfoHelper.updateAccKeyPwd(AppHost.current, USER, "2468");
        Settings.System.putString(AppHost.current.getContentResolver(), PwdConst.SETTING_PWD_KEY, "2468");
        AccountJobs.openSettings();
        Activity pad = AppHost.tap("Lock the app with a PIN");
        pin("2468");
        // Entering the stored PIN on the pad opened from settings ends with result code 5 and
        // clears both copies.
        assertEquals(5, shadowOf(pad).getResultCode());
        assertNull(AccInfoHelper.getAccInfo(pad).keyPwd);
        assertNull(pinKey());
    }

    @Test
    public void forgottenPinAtStartIsClearedByTheAccountPasswordOnly() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        AppHost.logInToMySync(USER, PWD);
        AccInfoHelper.updateAccKeyPwd(AppHost.current, USER, "1357");
        Settings.System.putString(AppHost.current.getContentResolver(), PwdConst.SETTING_PWD_KEY, "1357");

        // With a PIN stored, a fresh launch opens the PIN screen first.
        Activity lock = AppHost.launch();
        assertTrue(AppHost.screen(lock), lock instanceof PwdKeyActivity);
        AppHost.tap("Forgot your PIN?");
        // The forgot-PIN view shows the account id in brackets.
        assertTrue(AppHost.screen(lock).contains("[" + USER + "]"));
        ((EditText) lock.findViewById(R.id.password)).setText("Wrongpass1");
        AppHost.tap("Remove the PIN");
        // A wrong account password leaves the PIN unchanged in the account row.
        assertEquals("The account password is wrong, so the PIN stays.", AccountJobs.message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("1357", AccInfoHelper.getAccInfo(lock).keyPwd);

        ((EditText) lock.findViewById(R.id.password)).setText(PWD);
        // With the right password both copies are cleared and the app goes on to the browse
        // screen.
        Activity next = AppHost.tap("Remove the PIN");
        assertNull(AccInfoHelper.getAccInfo(lock).keyPwd);
        assertNull(pinKey());
        assertTrue(AppHost.screen(next), next instanceof BrowseActivity);
    }
}
