/*
 * Robolectric test of the settings screen. It checks the account values shown after login, changes
 * the connection, sort and display choices, then reopens settings without logging in to see them
 * read back, and does the same for the offline file kinds. The static helpers are also imported by
 * SettingToolsJobTest: openSettings sets up the server, logs in or only launches, opens Settings
 * from the slide menu and waits for the user block; text and checked read views, leave ends a
 * screen, stored reads the account settings row.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSSlideActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;


import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {
    static final String USER = "ann@example.com";

    static Activity openSettings(boolean logIn) throws Exception {
        // The server account is set up on each call, with USER and its password joined by a space.
        AppHost.server(USER + " ann-pass");
        if (logIn) AppHost.logInToMySync(USER, "ann-pass");
        else AppHost.launch();
        ((AWSSlideActivity) AppHost.current).toggle();
        Activity s = AppHost.tap("Settings");
        assertTrue(AppHost.screen(s), s instanceof SettingActivity);
        // Follows at most 10 times, stopping as soon as the user data block is shown; after 10 it
        // returns whatever screen is there.
        for (int i = 0; i < 10 && !s.findViewById(R.id.user_data_block).isShown(); i++) AppHost.follow();
        return s;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The id must belong to a CompoundButton, such as a radio button or check box, or the cast
     * fails.
     */
    static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /**
     * Calls Activity's onPause and onDestroy through reflection; the assertions after each call to
     * leave expect the choices to be stored by then.
     */
    static void leave(Activity a) {
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "onPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "onDestroy");
    }

    static AccSetting stored() {
        return AccSettingHelper.getSetting(RuntimeEnvironment.getApplication(), USER);
    }

    @Test
    public void settingsShowTheAccountAndEveryChoiceIsReadBackOnTheNextStart() throws Exception {
        Activity s = openSettings(true);
        assertEquals(USER, text(s, R.id.accname_value));
        // The account shows 10 GB total and 0 MB used, with no free-space row and no expiry row.
        assertEquals("10 GB", text(s, R.id.capacity_value));
        assertEquals("0 MB", text(s, R.id.used_capacity_value));
        assertFalse(s.findViewById(R.id.freeSpaceLayout).isShown());
        assertFalse("an expiry in 2099 is not shown", s.findViewById(R.id.expiredDateLayout).isShown());
        assertTrue("a login starts with Wi-Fi only", checked(s, R.id.setting_only_wifi_rbn));
        assertTrue("sort by name", checked(s, R.id.stp_sqs));
        // Both display boxes are read first, since the test only requires Backups to flip and
        // Collections to stay as it was.
        boolean backups = checked(s, R.id.displayMyBackup), collections = checked(s, R.id.displayMyCollection);

        AppHost.tap("On any connection");
        AppHost.tap("Newest first");
        AppHost.tap("Backups");
        leave(s);
        // "Newest first" is stored as browseSort 3; showmybackup is 1 when Backups ends up checked
        // and 0 when unchecked, so a box that started checked gives 0.
        assertEquals(3, stored().browseSort);
        assertEquals(backups ? 0 : 1, LocalSettingHelper.getSetting(s).showmybackup);

        // Both static caches are set to null before reopening, so the checks below follow what
        // leave stored.
        ASUSWebstorage.accSetting = null;
        ASUSWebstorage.localSetting = null;
        s = openSettings(false);
        assertTrue(checked(s, R.id.setting_no_internet_limit_rbn));
        assertTrue(checked(s, R.id.stp_fts));
        assertEquals(!backups, checked(s, R.id.displayMyBackup));
        assertEquals(collections, checked(s, R.id.displayMyCollection));

        Activity o = AppHost.tap("Kinds of files kept offline");
        assertTrue(AppHost.screen(o), o instanceof OfflineSettingActivity);
        // Documents start unchecked; clicking documents and movies and then leaving stores the
        // filter as "0,2".
        assertFalse(checked(o, R.id.off_doc));
        o.findViewById(R.id.off_doc).performClick();
        o.findViewById(R.id.off_mov).performClick();
        leave(o);
        assertEquals("0,2", stored().filefilter);
        ASUSWebstorage.accSetting = null;
        openSettings(false);
        o = AppHost.tap("Kinds of files kept offline");
        // When reopened, documents and movies are checked and pictures and audio are not.
        assertTrue(checked(o, R.id.off_doc) && checked(o, R.id.off_mov));
        assertFalse(checked(o, R.id.off_pic) || checked(o, R.id.off_audio));
    }
}
