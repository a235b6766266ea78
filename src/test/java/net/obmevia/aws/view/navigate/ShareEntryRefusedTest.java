package net.obmevia.aws.view.navigate;

import static org.junit.Assert.assertEquals;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.T4Host;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.RemoveEntryRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: share an entry; the server refuses it (the entry was removed on another device). */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryRefusedTest {

    @Test
    public void sharingAnEntryRemovedElsewhereSaysSoAndLeavesItPrivate() throws Exception {
        AppHost.server("owner secret1");
        BrowseActivity b = T4Host.mySyncWith("owner", "secret1", "Gone");
        ApiConfig c = ASUSWebstorage.getApiCfg("0");
        new InfoRelayApi(c.getInfoRelay(), "", c.isPrivate).removeEntry(new RemoveEntryRequest(c.userid, c.getToken(), T4Host.entry(b.listView, "Gone").id, true));

        T4Host.longPress(b.listView, "Gone");
        T4Host.pick(b.getString(R.string.title_sharing_settings));

        assertEquals(b.getString(R.string.dialog_na_server_fail), T4Host.toast());
        assertEquals("0", T4Host.entry(b.listView, "Gone").ispublic);
    }
}
