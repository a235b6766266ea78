package net.obmevia.aws.view.navigate;

import static org.junit.Assert.assertEquals;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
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
        BrowseActivity b = AppHost.mySyncWith("owner", "secret1", "Gone");
        ApiConfig c = ASUSWebstorage.getApiCfg("0");
        AppHost.ir().removeEntry(new RemoveEntryRequest(c.userid, c.getToken(), AppHost.entry(b.listView, "Gone").id, true));

        AppHost.longPress(b.listView, "Gone");
        AppHost.pick(b.getString(R.string.title_sharing_settings));

        assertEquals(b.getString(R.string.dialog_na_server_fail), AppHost.toast());
        assertEquals("0", AppHost.entry(b.listView, "Gone").ispublic);
    }
}
