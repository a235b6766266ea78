package net.obmevia.aws.view.capture;


import com.zallenor.asuswebstorage.T4Host;

import net.obmevia.aws.view.common.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the share link the server gave (path /navigate/s/code) opens the shared folder from each screen that takes it. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkJobTest {

    @Test
    public void theLinkOpensTheSharedFolderThroughSplashAndBothCaptureScreens() throws Exception {
        T4Host.ownerShares();
        T4Host.signIn("other", "secret2");

        T4Host.view(SplashActivity.class, T4Host.link);
        T4Host.assertBrowsesHoliday();
        T4Host.view(ShareUrlCaptureActivity.class, T4Host.link);
        T4Host.assertBrowsesHoliday();
        T4Host.view(ShareUrlCollectionCaptureActivity.class, T4Host.link);
        T4Host.assertBrowsesHoliday();
    }
}
