/*
 * Checks sharing from an entry's long-press menu against the test server. The first test compares
 * the dialog's code with NewShortenURL.shortenURLenc of the entry id and resolves the code back
 * through AppHost.info. It also sees the entry turn public and the positive button copy the code,
 * then shares again from the open folder's bar. The second test removes the entry on the server
 * before sharing and expects a failure toast, with the entry still private.
 */
package net.obmevia.aws.view.navigate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brireria.sharecode.NewShortenURL;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RemoveEntryRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: share an entry from its menu; the server gives the share code, the app shows its compact form and copies it, or tells a refusal. */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryJobTest {

    @Test
    public void sharingAFolderShowsTheCompactCodeTheServerKnowsAndCopiesIt() throws Exception {
        // Two accounts, each given as a name and a password split by one space.
        AppHost.server("owner secret1", "other secret2");
        BrowseActivity b = AppHost.mySyncWith("owner", "secret1", "Trip");
        String id = AppHost.entry(b.listView, "Trip").id;

        AppHost.longPress(b.listView, "Trip");
        AppHost.pick(b.getString(R.string.title_sharing_settings));

        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String code = ((TextView) shadowOf(d).getView().findViewById(R.id.ibon_dialog_ibon_sharecode_txt)).getText().toString();
        // The expected code is built from the entry id parsed as a long, together with the
        // arguments 0 and 1, so a different id encoding in the app fails here.
        assertEquals(NewShortenURL.shortenURLenc(Long.parseLong(id), 0, 1), code);
        assertEquals(id, AppHost.info(code).getEntryId());
        // ispublic is read as the string "1" after sharing; the second test expects "0" for a
        // private entry.
        assertEquals("1", AppHost.entry(b.listView, "Trip").ispublic);

        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's posted work finish before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) b.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());

        AppHost.click(b.listView, "Trip");
        // Reset so the dialog read below is the one from the bar button, not the first share
        // dialog.
        ShadowAlertDialog.reset();
        View share = b.findViewById(R.id.getShareBt); // the share button on the open folder's bar
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        AppHost.follow();
        TextView open = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.ibon_dialog_ibon_sharecode_txt);
        assertEquals(id, AppHost.info(open.getText().toString()).getEntryId());
    }

    /** The server refuses to share an entry removed on another device: the app says so and the entry stays private. */
    @Test
    public void sharingAnEntryRemovedElsewhereSaysSoAndLeavesItPrivate() throws Exception {
        AppHost.server("owner secret1", "other secret2");
        BrowseActivity b = AppHost.mySyncWith("owner", "secret1", "Gone");
        ApiConfig c = ASUSWebstorage.getApiCfg("0");
        // The removal goes straight to the server with the saved config "0", so the listed row
        // still shows the entry while the server no longer has it.
        AppHost.ir().removeEntry(new RemoveEntryRequest(c.userid, c.getToken(), AppHost.entry(b.listView, "Gone").id, true));

        AppHost.longPress(b.listView, "Gone");
        AppHost.pick(b.getString(R.string.title_sharing_settings));

        assertEquals(b.getString(R.string.dialog_na_server_fail), AppHost.toast());
        assertEquals("0", AppHost.entry(b.listView, "Gone").ispublic);
    }
}
