package net.obmevia.aws.view.search;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.BrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quick, full-text, menu, advanced and saved searches, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    /**
     * Set before the uploads, so seeding is not repeated in later tests while the flag holds, even
     * if an upload threw.
     */
    private static boolean seeded;

    private void start() throws Exception {
        AppHost.server(USER + " " + PWD);
        AppHost.start(USER, PWD);
        if (seeded) return;
        seeded = true;
        String sync = cfg().MySyncFolderId;
        String sub = mkdir(sync, "Notes");
        put(sync, "plan.txt", "budget for spring".getBytes());
        put(sub, "todo.txt", "buy milk".getBytes());
        put(sub, "plan2.doc", "x".getBytes());
        // The last folder's name is the row tapped in
        // savedSearchIsRunAgainFromSavedListAndAdvancedMenu. Running it is expected to list
        // plan2.doc alone.
        mkdir(mkdir(mkdir("-23", "navigate"), "savedSearch"), "0?plan?doc?-?0?");
        menu(R.id.menu_refresh);
    }

    /**
     * Sorts rows() in place in String order, where capitals come first, so "Notes" sorts ahead of
     * "plan.txt" and results compare whatever order the server sends.
     */
    private static List<String> names() {
        List<String> l = rows();
        java.util.Collections.sort(l);
        return l;
    }

    /** Types into the search bar row at the top of the list, picks name (0) or full text (1), and taps search. */
    private static void barSearch(String text, int type) {
        // getChildAt counts only the views shown now, so child 0 is the bar only while the list is
        // at its top.
        View bar = ((ListView) AppHost.current.findViewById(R.id.s_browse_list)).getChildAt(0);
        ((EditText) bar.findViewById(R.id.s_browse_search_itme_search_edit)).setText(text);
        RadioGroup g = bar.findViewById(R.id.s_browse_search_itme_search_type_group);
        ((RadioButton) g.getChildAt(type)).performClick();
        bar.findViewById(R.id.s_browse_search_itme_dosearch_btn).performClick();
        follow();
    }

    @Test
    public void quickSearchListsTheMatchesFromTheServer() throws Exception {
        start();
        // plan2.doc lies in Notes, so a name search also reaches subfolders.
        barSearch("plan", 0);
        assertTrue(AppHost.current instanceof ResultActivity);
        assertEquals(List.of("plan.txt", "plan2.doc"), names());
        barSearch("milk", 1);
        assertEquals(List.of("todo.txt"), names());
    }

    @Test
    public void fullTextChosenThenFileNamesAgainSearchesTheNamesOnly() throws Exception {
        start();
        AppHost.tap("Full text"); // then back to file names: only the names are searched
        barSearch("o", 0);
        assertEquals(List.of("Notes", "plan2.doc", "todo.txt"), names());
    }

    @Test
    public void emptyQueryInTheBarStaysButFromTheMenuListsAll() throws Exception {
        start();
        // A blank query from the bar runs no search, so the browse screen stays.
        barSearch("  ", 0);
        assertEquals(BrowseActivity.class, AppHost.current.getClass());
        ((EditText) AppHost.current.findViewById(R.id.menu_search_edit)).setText("");
        ((AWSBaseSherlockActivity) AppHost.current).dosearchFunction(null);
        follow();
        // The menu's empty query, unlike the bar's, runs and lists all four seeded entries, the
        // Notes folder included.
        assertTrue(AppHost.current instanceof ResultActivity);
        assertEquals(List.of("Notes", "plan.txt", "plan2.doc", "todo.txt"), names());
    }

    @Test
    public void savedSearchIsRunAgainFromSavedListAndAdvancedMenu() throws Exception {
        start();
        View search = AppHost.current.findViewById(R.id.searchBt);
        // Checked before the click, since performClick also fires on a hidden view.
        assertTrue("the search button is shown", search.isShown());
        search.performClick();
        follow();
        assertTrue(AppHost.current instanceof SavedActivity);
        assertEquals("the title stays with a saved search listed", "Saved searches", String.valueOf(title()));
        View bar = ((ListView) AppHost.current.findViewById(R.id.s_browse_list)).getChildAt(0);
        assertEquals("the search bar row heads the saved searches", "Search all files", ((EditText) bar.findViewById(R.id.s_browse_search_itme_search_edit)).getHint().toString());
        // Tapping the saved search runs it and opens the results.
        tapRow("0?plan?doc?-?0?");
        assertTrue(AppHost.current instanceof ResultActivity);
        assertEquals(List.of("plan2.doc"), names());

        AWSBaseSherlockActivity a = (AWSBaseSherlockActivity) AppHost.current;
        a.showAdvancedSeahchFunction(a.findViewById(R.id.menu_adv_search_btn));
        follow();
        ListView saved = (ListView) a.findViewById(R.id.menu_adv_search_list);
        // The advanced list's first entry is plan. Clicking it with no view runs the same search
        // again, with the same result.
        assertEquals("plan", saved.getAdapter().getItem(0));
        saved.performItemClick(null, 0, 0);
        follow();
        assertEquals(List.of("plan2.doc"), names());
        ((EditText) a.findViewById(R.id.menu_search_edit)).setText("todo");
        // Typing in the menu box and calling dosearchFunction directly searches again from the
        // results screen.
        a.dosearchFunction(null);
        follow();
        assertEquals(List.of("todo.txt"), names());
    }
}
