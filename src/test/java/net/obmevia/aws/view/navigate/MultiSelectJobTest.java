/*
 * Drives the multi-select mode opened from the menu: rows are ticked by clicking them, then an
 * action button is tapped and its dialog or picker answered. Results are checked on the server
 * with ls and on screen with rows() or toasts. The menu item is opened again before each new
 * selection.
 */
package net.obmevia.aws.view.navigate;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectJobTest {

    /** Select items: two files ticked and deleted leave the third; then select all and delete empties the folder. */
    @Test
    public void selectAndDelete() throws Exception {
        start();
        String dir = mkdir(cfg().MySyncFolderId, "Batch");
        for (String n : new String[] {"a.txt", "b.txt", "c.txt"}) put(dir, n, n);
        mkdir(dir, "Inner");
        menu(R.id.menu_refresh);
        tapRow("Batch");
        menu(R.id.menu_muti_select);
        tick("a.txt");
        tick("c.txt");
        AppHost.tap("Delete");
        ok();
        assertEquals(Arrays.asList("Inner/", "b.txt"), ls(dir));
        assertEquals(Arrays.asList("Inner", "b.txt"), rows());
        menu(R.id.menu_muti_select);
        // Check-all ticks every row, the folder included, so this delete empties Batch.
        AppHost.current.findViewById(R.id.btn_check_all).performClick();
        AppHost.follow();
        AppHost.tap("Delete");
        ok();
        assertEquals(Collections.emptyList(), ls(dir));
    }

    /**
     * Ticked files copied into a picked folder, then one moved to the sync folder (moving into the folder shown is refused);
     * a ticked file and folder then download into a picked local folder.
     */
    @Test
    public void copyMoveAndDownloadSelection() throws Exception {
        File saved = saved();
        BrowseActivity b = start();
        String dir = mkdir(cfg().MySyncFolderId, "Many"), sub = mkdir(dir, "Sub");
        put(dir, "x.txt", "xx");
        put(dir, "y.txt", "yy");
        menu(R.id.menu_refresh);
        tapRow("Many");
        menu(R.id.menu_muti_select);
        tick("x.txt");
        tick("y.txt");
        AppHost.tap("Copy");
        pick(b, "Many", "Sub");
        // Both ticked files land in Sub while the originals stay in Many.
        assertEquals(Arrays.asList("x.txt", "y.txt"), ls(sub));
        menu(R.id.menu_muti_select);
        tick("x.txt");
        AppHost.tap("Move");
        // Picking Many itself, the folder already shown, is refused with the failure toast and
        // nothing moves.
        pick(b, "Many");
        assertTrue(ShadowToast.showedToast(b.getString(R.string.fail_msg)));
        assertEquals(b.getString(R.string.fail_msg), ShadowToast.getTextOfLatestToast());
        menu(R.id.menu_muti_select);
        tick("x.txt");
        AppHost.tap("Move");
        // pick with no folder names moves x.txt up into MySync, as the next two checks confirm.
        pick(b);
        assertEquals(Arrays.asList("Sub/", "y.txt"), ls(dir));
        assertTrue(ls(cfg().MySyncFolderId).contains("x.txt"));
        menu(R.id.menu_muti_select);
        tick("y.txt");
        // Sub holds the two copies made above, so downloading it brings x.txt and y.txt under
        // Saved/Sub.
        tick("Sub");
        AppHost.tap("Download");
        saveIn(b, "Saved", true);
        assertEquals("yy", text(new File(saved, "y.txt")));
        assertEquals("xx", text(new File(saved, "Sub/x.txt")));
        assertEquals("yy", text(new File(saved, "Sub/y.txt")));
    }

    /** A copy with a folder ticked copies nothing and says so. */
    @Test
    public void aCopyWithAFolderTickedCopiesNothing() throws Exception {
        start();
        String dir = mkdir(cfg().MySyncFolderId, "Mixed");
        mkdir(dir, "Sub");
        put(dir, "z.txt", "zz");
        menu(R.id.menu_refresh);
        tapRow("Mixed");
        menu(R.id.menu_muti_select);
        tick("z.txt");
        tick("Sub");
        // A ticked folder makes Copy stop with a dialog before any picker opens, so the browse
        // screen stays current.
        AppHost.tap("Copy");
        assertEquals("Folders cannot be copied; nothing was copied.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof BrowseActivity);
    }

    /**
     * Builds the row's view from the adapter and passes it to performItemClick, so a handler that
     * reads the clicked view gets a real one rather than null. pos gives the row's index.
     */
    private static void tick(String name) {
        ListView lv = list();
        int p = pos(name);
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
        AppHost.follow();
    }
}
