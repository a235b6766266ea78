/*
 * Moves a file into a folder through the move picker, then checks the server listing, the toast
 * and the browse rows. A second move onto a name already in the target must fail and leave both
 * folders as they were.
 */
package net.obmevia.aws.view.navigate;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.util.Arrays;

import net.obmevia.aws.handler.entity.FsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoveJobTest {

    /** Long-press "Move" on a file, pick the folder in the picker, "Move here": the picker's answer goes back to the list. */
    static void moveInto(String file, String folder) {
        // The browse screen is held before the picker opens, so the picker's result can be handed
        // back to it and it can be made current again.
        BrowseActivity browse = browse();
        Activity picker = longPick(file, "Move");
        assertTrue(AppHost.screen(picker), picker instanceof SelectMoveToActivity);
        ListView l = (ListView) picker.findViewById(android.R.id.list);
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (folder.equals(((FsInfo) l.getAdapter().getItem(i)).display)) l.performItemClick(null, i, i);
        AppHost.follow();
        AppHost.tap("Move here");
        // Robolectric does not route a finished activity's result back by itself. The picker's
        // result code and intent are therefore passed to the browse activity here; without this
        // the list never learns the chosen folder.
        shadowOf(browse).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.current = browse;
        AppHost.follow();
    }

    @Test
    public void moveAFileIntoAFolderAndRefuseANameTaken() throws Exception {
        start();
        String sync = cfg().MySyncFolderId;
        String docs = mkdir(sync, "Docs");
        put(sync, "a.txt", "moved");
        put(docs, "b.txt", "there");
        // b.txt now exists in both MySync and Docs, which sets up the clash for the second move.
        put(sync, "b.txt", "here");
        menu(R.id.menu_refresh);

        moveInto("a.txt", "Docs");
        assertEquals("Moved.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("a.txt", "b.txt"), ls(docs));
        assertFalse(rows().contains("a.txt"));

        moveInto("b.txt", "Docs");
        assertEquals("The action failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Docs/", "b.txt"), ls(sync));
        assertEquals(Arrays.asList("a.txt", "b.txt"), ls(docs));
        assertTrue(rows().contains("b.txt"));
    }
}
