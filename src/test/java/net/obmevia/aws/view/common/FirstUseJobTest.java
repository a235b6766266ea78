/*
 * Follows a new user's first login: the guide screen appears, and Continue opens the browse screen
 * and records has_show_guide in the preferences. OOBEActivity is then opened twice by Intent. Its
 * MySyncFolder choice opens a new browse screen on the config's MySyncFolderId with the OOBE flag
 * at 0. Its Backups choice opens a screen that lists no backups.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;

import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.view.navigate.BrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstUseJobTest {

    static final String USER = "fay@example.com", PWD = "Faypass12";

    @Test
    public void guideIsShownOnceThenTheTourOpensEachSpace() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        assertTrue(AppHost.logIn(USER, PWD) instanceof GuideActivity);
        Activity browse = AppHost.tap("Continue");
        assertTrue(AppHost.screen(browse), browse instanceof BrowseActivity);
        // The guide flag is read from the shared preferences, with false as the default when the
        // key is absent.
        assertTrue(ASUSWebstorage.mPrefs.getBoolean("has_show_guide", false));

        // OOBEActivity has no entry point in the app: it is opened with an Intent to it
        AppHost.current.startActivity(new Intent(AppHost.current, OOBEActivity.class));
        AppHost.follow();
        Activity space = AppHost.tap("MySyncFolder");
        assertTrue(AppHost.screen(space), space instanceof BrowseActivity && space != browse);
        assertEquals(ASUSWebstorage.getApiCfg("0").MySyncFolderId, space.getIntent().getStringExtra("fi.id"));
        assertEquals(0, OOBEFlagHelper.getOOBEFlag(space));

        AppHost.current.startActivity(new Intent(AppHost.current, OOBEActivity.class));
        AppHost.follow();
        Activity backups = AppHost.tap("Backups");
        assertTrue(AppHost.screen(backups), AppHost.screen(backups).contains("[No backups yet.]"));
    }
}
