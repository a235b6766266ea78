/*
 * Makes a share code for an uploaded file through the api helper and opens the all-shares list. It
 * then cancels the share from the long-press menu and confirms the dialog. Finally it checks that
 * the list is empty and reads the server's info for that code.
 */
package net.obmevia.aws.view.navigate;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.GetShareCodeHelper;
import net.obmevia.aws.api.entity.GetShareCodeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: all shares lists what the user shares; cancelling the share of a file there removes its share code. */
@RunWith(RobolectricTestRunner.class)
public class CancelShareJobTest {

    @Test
    public void cancellingAShareInAllSharesRemovesTheCodeOnTheServer() throws Exception {
        AppHost.server("owner secret1");
        BrowseActivity b = AppHost.mySyncWith("owner", "secret1", "Kept");
        ApiConfig c = ASUSWebstorage.getApiCfg("0");
        String fileId = AppHost.put(c.MySyncFolderId, "note.txt", "hello".getBytes("UTF-8"));
        // Getting a share code is what makes the file show as shared, so it has to happen before
        // the all-shares list is loaded.
        String code = ((GetShareCodeResponse) new GetShareCodeHelper("0", fileId, false).process(c)).getShareCode();

        b.allSharesBtFunction(null);
        AppHost.follow();
        assertEquals("[note.txt]", names(b));

        AppHost.longPress(b.listView, "note.txt");
        AppHost.pick(b.getString(R.string.cancel_share));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow();

        assertEquals("[]", names(b));
        assertEquals(245, AppHost.info(code).getStatus());
    }

    /**
     * Collects each adapter item's display text, skips empty ones, and returns the List's
     * toString, e.g. "[note.txt]", or "[]" when nothing is left.
     */
    private static String names(BrowseActivity b) {
        java.util.List<String> l = new java.util.ArrayList<String>();
        for (int i = 0; i < b.listView.getAdapter().getCount(); i++) {
            String name = ((net.obmevia.aws.handler.entity.FsInfo) b.listView.getAdapter().getItem(i)).display;
            if (name.length() > 0) l.add(name);
        }
        return l.toString();
    }
}
