/*
 * Launches the app against AppHost's test server and checks the first screen. With no saved
 * account it opens the login switch screen, where "Sign in" leads to the login form. With a saved
 * login it opens the browse screen on the account's MySync folder.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;

import net.obmevia.aws.view.navigate.BrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithNoSavedAccountReachesLogin() throws Exception {
        AppHost.server("ann@example.com ann-pass");
        assertTrue(AppHost.screen(AppHost.launch()), AppHost.current instanceof LoginSwitchActivity);
        assertTrue(AppHost.tap("Sign in") instanceof LoginActivity);
    }

    @Test
    public void startWithSavedLoginReachesMySyncWithItsEntries() throws Exception {
        AppHost.server("ann@example.com ann-pass");
        AppHost.logIn("ann@example.com", "ann-pass");
        String mySync = ASUSWebstorage.awsInterface.getMySyncFolderId();
        AppHost.folder(mySync, "Holiday photos"); // before the first browse, so no cached page hides it
        AppHost.tap("Continue");

        // The "fi.id" extra holding the MySync id shows the launch went straight to that folder
        // instead of through login.
        BrowseActivity browse = (BrowseActivity) AppHost.launch();
        assertEquals(mySync, browse.getIntent().getStringExtra("fi.id"));
        assertTrue(AppHost.screen(browse), AppHost.screen(browse).contains("[Holiday photos]"));
    }
}
