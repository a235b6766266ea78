package net.obmevia.aws.view.capture;


import com.zallenor.asuswebstorage.AppHost;

import net.obmevia.aws.view.common.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the share link the server gave (path /navigate/s/code) opens the shared folder from each screen that takes it. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkJobTest {

    @Test
    public void theLinkOpensTheSharedFolderThroughSplashAndBothCaptureScreens() throws Exception {
        AppHost.ownerShares();
        AppHost.signIn("other", "secret2");

        AppHost.view(SplashActivity.class, AppHost.link);
        AppHost.assertBrowsesHoliday();
        AppHost.view(ShareUrlCaptureActivity.class, AppHost.link);
        AppHost.assertBrowsesHoliday();
        AppHost.view(ShareUrlCollectionCaptureActivity.class, AppHost.link);
        AppHost.assertBrowsesHoliday();
    }
}
