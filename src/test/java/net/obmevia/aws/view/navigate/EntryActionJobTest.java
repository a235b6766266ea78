/*
 * Exercises the browse screen's per-entry actions from the long-press menu and checks each result
 * twice. The server side is checked through ls, idOf and the info relay, and the screen through
 * rows() or toasts. Each test starts from start(), creates its own folders and files under MySync,
 * then refreshes so the list shows them. The versions test writes an extra blob straight into the
 * test server's data directory to give a file an earlier version.
 */
package net.obmevia.aws.view.navigate;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.api.entity.RemoveEntryRequest;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryActionJobTest {

    /** From the context menu: rename a folder (a refused name and a duplicate left alone), star a file, delete both. */
    @Test
    public void renameStarDelete() throws Exception {
        start();
        String sync = mkdir(cfg().MySyncFolderId, "Ren");
        mkdir(sync, "Keep");
        mkdir(sync, "Plans");
        put(sync, "note.txt", "n");
        menu(R.id.menu_refresh);
        tapRow("Ren");
        longPick("Plans", "Rename");
        // A slash in the new name is refused with a toast, so the folder keeps its name.
        typeOk("bad/name");
        assertEquals(AppHost.current.getString(R.string.dialog_name_illegal), ShadowToast.getTextOfLatestToast());
        longPick("Plans", "Rename");
        // Renaming onto a sibling's name changes nothing: the server listing still shows both Keep
        // and Plans.
        typeOk("Keep");
        assertEquals(Arrays.asList("Keep/", "Plans/", "note.txt"), ls(sync));
        longPick("Plans", "Rename");
        typeOk("Ideas");
        assertEquals(Arrays.asList("Ideas/", "Keep/", "note.txt"), ls(sync));
        // The screen order differs from ls: the renamed folder stays after Keep instead of being
        // sorted by name.
        assertEquals(Arrays.asList("Keep", "Ideas", "note.txt"), rows());
        longPick("note.txt", "Add star");
        // The server reports "1" in isstarred once the star was added.
        assertEquals("1", ir().getEntryInfo(new net.obmevia.aws.api.entity.GetEntryInfoRequest(cfg().userid, cfg().getToken(), idOf(sync, "note.txt"), false)).getIsstarred());
        longPick("Ideas", AppHost.current.getString(R.string.long_click_delete));
        ok();
        longPick("note.txt", AppHost.current.getString(R.string.long_click_delete));
        ok();
        assertEquals(Arrays.asList("Keep/"), ls(sync));
        assertEquals(Arrays.asList("Keep"), rows());
    }

    /**
     * Move and copy a file into a folder picked in SelectMoveToActivity / SelectCopyFolderActivity (a name already
     * there is refused), then make that folder the upload folder.
     */
    @Test
    public void moveCopyAndUploadFolder() throws Exception {
        BrowseActivity b = start();
        String sync = mkdir(cfg().MySyncFolderId, "Work"), dest = mkdir(sync, "Dest");
        put(sync, "m.txt", "move me");
        put(sync, "c.txt", "copy me");
        menu(R.id.menu_refresh);
        tapRow("Work");
        longPick("m.txt", "Move");
        pick(b, "Work", "Dest");
        assertEquals(Arrays.asList("m.txt"), ls(dest));
        assertEquals(Arrays.asList("Dest", "c.txt"), rows());
        longPick("c.txt", "Copy");
        pick(b, "Work", "Dest");
        assertEquals(Arrays.asList("c.txt", "m.txt"), ls(dest));
        assertEquals(Arrays.asList("Dest/", "c.txt"), ls(sync));
        longPick("c.txt", "Copy");
        pick(b, "Work", "Dest");
        // A second copy of the same name into Dest is refused. The toast is the text
        // getProcessStatus gives for 214.
        assertEquals(ASUSWebstorage.getProcessStatus(b, 214), ShadowToast.getTextOfLatestToast());
        // A new m.txt in Work clashes with the one already moved to Dest, so this move fails and
        // m.txt stays in Work.
        put(sync, "m.txt", "again");
        menu(R.id.menu_refresh);
        longPick("m.txt", "Move");
        pick(b, "Work", "Dest");
        assertTrue(ShadowToast.showedToast(b.getString(R.string.fail_msg)));
        assertEquals(Arrays.asList("Dest/", "c.txt", "m.txt"), ls(sync));
        longPick("Dest", "Use as upload folder");
        // The upload-folder setting holds the folder id as a long, hence the parse of dest.
        assertEquals(Long.parseLong(dest), AccSettingHelper.getSetting(b, USER).quickUploadFolder);
    }

    /**
     * A file with an earlier version in the server's data offers "Earlier versions": both are listed, newest first,
     * and a tap saves the earlier one's bytes; once the file is gone from the server the screen closes with a toast.
     */
    @Test
    public void versions() throws Exception {
        BrowseActivity b = start();
        File saved = saved();
        put(cfg().MySyncFolderId, "v.txt", "12345");
        String id = idOf(cfg().MySyncFolderId, "v.txt");
        // The blob named id plus ".1" is written directly into the server's data directory. The
        // test expects it to show as version 1 beside the current version 2.
        Files.write(new File(AppHost.server.getDataDir(), "blobs/" + id + ".1").toPath(), "old".getBytes("UTF-8"));
        menu(R.id.menu_refresh);
        ListView lv = ((FileHistoryActivity) longPick("v.txt", "Earlier versions")).getListView();
        assertEquals(2, lv.getAdapter().getCount());
        // Each item starts with its version number and two spaces, and the current version 2 is
        // listed before 1.
        assertTrue(String.valueOf(lv.getAdapter().getItem(0)), String.valueOf(lv.getAdapter().getItem(0)).startsWith("2  "));
        assertTrue(String.valueOf(lv.getAdapter().getItem(1)), String.valueOf(lv.getAdapter().getItem(1)).startsWith("1  "));
        // Position 1 is the older version; tapping it opens the save-folder flow that saveIn
        // completes.
        lv.performItemClick(null, 1, 1);
        AppHost.follow();
        saveIn(b, saved.getName(), true);
        assertEquals("old", text(new File(saved, "v.txt")));
        ir().removeEntry(new RemoveEntryRequest(cfg().userid, cfg().getToken(), id, false));
        assertTrue(longPick("v.txt", "Earlier versions").isFinishing());
        assertEquals(AppHost.current.getString(R.string.dialog_na_server), ShadowToast.getTextOfLatestToast());
    }

    /** A new collaboration folder (the sync folder opened with new_coll_create): named, made on the server, then opened from the dialog. */
    @Test
    public void createCollaborationFolder() throws Exception {
        BrowseActivity b = start();
        // Running the task directly and then following its work brings up the name prompt that
        // typeOk answers.
        new GoMySyncTask(b, cfg(), false, true, false).execute();
        AppHost.follow();
        typeOk("Team");
        assertTrue(ls(cfg().MySyncFolderId).toString(), ls(cfg().MySyncFolderId).contains("Team/"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.s_dialog_new_coll_goto_new_file).performClick();
        AppHost.follow();
        assertEquals("Team", title());
    }
}
