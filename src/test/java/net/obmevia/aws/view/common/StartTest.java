package net.obmevia.aws.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;

import net.obmevia.aws.model.CreateFolderModel;
import net.obmevia.aws.view.navigate.BrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertTrue(AppHost.logIn("ann@example.com", "ann-pass") instanceof GuideActivity);
        String mySync = ASUSWebstorage.awsInterface.getMySyncFolderId();
        assertTrue(new CreateFolderModel(RuntimeEnvironment.getApplication(), ASUSWebstorage.getApiCfg("0"))
                .create(Long.parseLong(mySync), "Holiday photos", "") > 0);
        AppHost.tap("Continue");

        BrowseActivity browse = (BrowseActivity) AppHost.launch();
        assertEquals(mySync, browse.getIntent().getStringExtra("fi.id"));
        assertTrue(AppHost.screen(browse), AppHost.screen(browse).contains("[Holiday photos]"));
    }
}
