/*
 * Follows one saved share code through the share collection. The owner shares a folder and the
 * other account adds its code. It then opens Holiday from the saved row, renames the row and
 * removes it through the long-press menu. After each change, names() reads the share collection
 * folder straight from the server with config "0", so the asserts check what was stored rather
 * than what the list shows.
 */
package net.obmevia.aws.view.sharefrom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.brireria.sharecode.NewShortenURL;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: a code added to the share collection opens the shared folder, and is renamed and removed from its menu. */
@RunWith(RobolectricTestRunner.class)
public class SavedShareCodeJobTest {

    @Test
    public void aSavedCodeOpensAndIsRenamedAndRemoved() throws Exception {
        String id = AppHost.ownerShares();
        ShareCollectionActivity sc = AppHost.otherOpensCollection();
        String saved = String.valueOf(ASUSWebstorage.awsInterface.getShareCollectionFolderId());
        // The code is built from the folder id with 0 and 1. The stored entry's display later
        // holds 0, the id and 1 after its name.
        AppHost.addCode(sc, NewShortenURL.shortenURLenc(Long.parseLong(id), 0, 1));
        // Finishes whichever screen is current after the add and makes the collection current
        // again.
        AppHost.current.finish();
        AppHost.current = sc;
        sc.refreshData(null); // the list reloads as the screen comes back
        AppHost.follow();
        ListView list = (ListView) sc.findViewById(R.id.s_browse_list);

        AppHost.click(list, "Holiday");
        AppHost.assertBrowsesHoliday();
        AppHost.current.finish();
        AppHost.current = sc;

        AppHost.longPress(list, "Holiday");
        AppHost.pick("Rename");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("Summer");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow();
        // Renaming replaces only the part before the first colon; 0, the id and 1 stay.
        assertEquals("[Summer:0:" + id + ":1]", names(saved).toString());

        AppHost.longPress(list, "Summer");
        AppHost.pick("Remove");
        // Remove asks for confirmation, and its positive button deletes the stored entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow();
        assertTrue(names(saved).isEmpty());
    }

    private static List<String> names(String folder) {
        List<String> l = new ArrayList<String>();
        // Lists the folder through FolderBrowseHandler, using the current activity and config "0",
        // and keeps each entry's display text.
        for (FsInfo fi : new FolderBrowseHandler(AppHost.current, ASUSWebstorage.getApiCfg("0")).browseFolder(folder, 1, 50, 1, 0).getFsInfos()) l.add(fi.display);
        return l;
    }
}
