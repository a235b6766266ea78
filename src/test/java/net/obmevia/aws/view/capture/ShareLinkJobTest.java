/*
 * Tests the share link that AppHost.ownerShares sets up, opened by a second signed-in user. The
 * same link is viewed through SplashActivity, ShareUrlCaptureActivity and
 * ShareUrlCollectionCaptureActivity, and each must end up browsing the shared folder. The owner's
 * config is captured before the second sign-in, so its user id and token can later delete the
 * share code. After that, viewing the link must show the invalid-share toast and finish the
 * screen.
 */
package net.obmevia.aws.view.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.DeleteShareCodeRequest;
import net.obmevia.aws.view.common.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the share link the server gave (path /navigate/s/code) opens the shared folder from each screen that takes it;
 * once the owner has cancelled the share, the link is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkJobTest {

    @Test
    public void theLinkOpensTheSharedFolderThroughSplashAndBothCaptureScreensUntilTheShareIsCancelled() throws Exception {
        String id = AppHost.ownerShares();
        ApiConfig c = ASUSWebstorage.getApiCfg("0");
        AppHost.signIn("other", "secret2");

        AppHost.view(SplashActivity.class, AppHost.link);
        AppHost.assertBrowsesHoliday();
        AppHost.view(ShareUrlCaptureActivity.class, AppHost.link);
        AppHost.assertBrowsesHoliday();
        AppHost.view(ShareUrlCollectionCaptureActivity.class, AppHost.link);
        AppHost.assertBrowsesHoliday();

        // The request is built from the owner's config c, read before signIn, with the share id
        // that ownerShares returned.
        new InfoRelayApi(c.getInfoRelay(), "", c.isPrivate).deleteShareCode(new DeleteShareCodeRequest(c.userid, c.getToken(), id, true));
        AppHost.view(ShareUrlCaptureActivity.class, AppHost.link);
        assertEquals(AppHost.current.getString(R.string.invalid_share_code), AppHost.toast());
        assertTrue(AppHost.current.isFinishing());
    }
}
