package net.obmevia.aws.view.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.DeleteShareCodeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: share links; a link whose share the owner has cancelled is refused. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkUnsharedTest {

    @Test
    public void aLinkToACancelledShareIsRefused() throws Exception {
        String id = AppHost.ownerShares();
        ApiConfig c = ASUSWebstorage.getApiCfg("0");
        new InfoRelayApi(c.getInfoRelay(), "", c.isPrivate).deleteShareCode(new DeleteShareCodeRequest(c.userid, c.getToken(), id, true));
        AppHost.signIn("other", "secret2");

        AppHost.view(ShareUrlCaptureActivity.class, AppHost.link);

        assertEquals(AppHost.current.getString(R.string.invalid_share_code), AppHost.toast());
        assertTrue(AppHost.current.isFinishing());
    }
}
