/*
 * Walks each slide menu entry from one browse screen and checks the screen or list it opens, using
 * AppHost's statically imported helpers. Files are put on the server and marked or shared through
 * direct requests before the menu entry that lists them is tapped. The private slide helper opens
 * the menu only when the item is not already on screen, so calls can follow one another without
 * extra toggles.
 */
package net.obmevia.aws.view.navigate;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;

import com.zallenor.asuswebstorage.AWSSlideActivity;
import com.zallenor.asuswebstorage.AppHost;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zallenor.homebox.R;

import java.util.Arrays;

import net.obmevia.aws.api.entity.GetShareCodeRequest;
import net.obmevia.aws.view.common.SettingActivity;
import net.obmevia.aws.view.search.ResultActivity;
import net.obmevia.aws.view.sharefrom.ShareCollectionActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

import net.obmevia.aws.api.entity.SetMarkRequest;
import net.obmevia.aws.view.search.ResultStarTagActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuJobTest {

    /**
     * The slide menu re-lists the screen as recent changes (newest first) and all shares (the file given a share code),
     * opens the starred list, the queues and settings, the saved searches, a search, the share collection and the
     * collaboration folders.
     */
    @Test
    public void switchViews() throws Exception {
        BrowseActivity b = start();
        String sync = cfg().MySyncFolderId;
        put(sync, "plain.txt", "p");
        // A pause of just over a second gives the two files distinct times, so the newest-first
        // recent list puts shared.txt before plain.txt.
        Thread.sleep(1100);
        put(sync, "shared.txt", "s");
        // Marks plain.txt, which later must appear on the starred screen while shared.txt does
        // not.
        ir().setMark(new SetMarkRequest(cfg().userid, cfg().getToken(), idOf(sync, "plain.txt"), false, true));
        slide("Recent changes");
        assertEquals("Recent changes", title());
        assertEquals(Arrays.asList("shared.txt", "plain.txt"), rows());
        // Only shared.txt gets a share code, so the all-shares list holds it alone.
        ir().getShareCode(new GetShareCodeRequest(cfg().userid, cfg().getToken(), "0", idOf(sync, "shared.txt"), false));
        slide("All shares");
        assertEquals("All shares", title());
        assertEquals(Arrays.asList("shared.txt"), rows());
        assertEquals("no share button over a list that is no folder", View.GONE, AppHost.current.findViewById(R.id.getShareBt).getVisibility());
        slide("Starred");
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof ResultStarTagActivity);
        assertTrue(AppHost.screen(AppHost.current), AppHost.screen(AppHost.current).contains("[plain.txt]"));
        assertFalse(AppHost.screen(AppHost.current).contains("[shared.txt]"));
        slide("Uploads");
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof UploadQueueActivity);
        slide("Downloads");
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof DownloadQueueActivity);
        assertFalse(AppHost.screen(AppHost.current).contains("[Clear finished uploads]"));
        slide("Settings");
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof SettingActivity);
        // current is set back to browse because the saved-search list and the search box are read
        // from its views.
        AppHost.current = b;
        // Builds nested folders under "-23" whose last name holds the saved search; the list's
        // first item is then expected to read "plain".
        mkdir(mkdir(mkdir("-23", "navigate"), "savedSearch"), "0?plain?-?-?0?");
        slide("More");
        ListView saved = (ListView) b.findViewById(R.id.menu_adv_search_list);
        assertEquals("plain", saved.getAdapter().getItem(0));
        slide("More");
        ((EditText) b.findViewById(R.id.menu_search_edit)).setText("plain");
        slide("Search");
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof ResultActivity);
        // The search for "plain" matches plain.txt only, not shared.txt.
        assertEquals(Arrays.asList("plain.txt"), rows());
        slide("Saved shares");
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof ShareCollectionActivity);
        slide("Collaboration folders");
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof CollaborationBrowseActivity);
    }

    private static void slide(String item) {
        // screen() shows texts in square brackets; when the item is missing, the menu is toggled
        // open before the tap.
        if (!AppHost.screen(AppHost.current).contains("[" + item + "]")) ((AWSSlideActivity) AppHost.current).toggle();
        AppHost.tap(item);
    }
}
