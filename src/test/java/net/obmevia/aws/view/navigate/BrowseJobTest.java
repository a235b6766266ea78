package net.obmevia.aws.view.navigate;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.util.Arrays;

import net.obmevia.aws.view.common.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobTest {

    /** A folder made with the app's own action, opened, paged with "more", reopened with new entries, then left with Back. */
    @Test
    public void openPageAndGoBack() throws Exception {
        start();
        menu(R.id.menu_create_folder);
        typeOk("Docs");
        assertEquals(Arrays.asList("Docs/"), ls(cfg().MySyncFolderId));
        String docs = idOf(cfg().MySyncFolderId, "Docs");
        for (String n : new String[] {"d.txt", "b.txt", "a.txt", "c.txt"}) put(docs, n, n);
        mkdir(docs, "Sub");
        ASUSWebstorage.fbPageSize = 3;
        tapRow("Docs");
        list().setSelection(list().getCount() - 1); // scrolled down to "more"
        AppHost.follow();
        assertEquals("Docs", title());
        assertEquals(Arrays.asList("Sub", "a.txt", "b.txt", "c.txt", "d.txt"), rows());
        tapRow("Sub");
        assertTrue(AppHost.screen(AppHost.current), AppHost.screen(AppHost.current).contains("This folder is empty."));
        back();
        put(idOf(docs, "Sub"), "late.txt", "late"); // its cached page is empty; the cloud's has this file
        tapRow("Sub");
        assertEquals(Arrays.asList("late.txt"), rows());
        assertTrue(list().isShown());
        back();
        back();
        assertEquals("MySyncFolder", title());
        assertEquals(Arrays.asList("Docs"), rows());
    }

    /** New entries on the server show on Refresh; the sort chosen in Settings (newest first) orders the next folder opened. */
    @Test
    public void refreshAndSort() throws Exception {
        BrowseActivity b = start();
        String dir = mkdir(cfg().MySyncFolderId, "Sorted");
        put(dir, "a-old.log", "1");
        Thread.sleep(1100);
        put(dir, "b-new.log", "2");
        menu(R.id.menu_refresh);
        tapRow("Sorted");
        assertEquals(Arrays.asList("a-old.log", "b-new.log"), rows());
        SettingActivity s = (SettingActivity) menu(R.id.menu_settings);
        for (int i = 0; i < 10 && !s.findViewById(R.id.user_data_block).isShown(); i++) AppHost.follow();
        ((RadioButton) s.findViewById(R.id.stp_fts)).setChecked(true);
        AppHost.current = b;
        back();
        tapRow("Sorted");
        assertEquals(Arrays.asList("b-new.log", "a-old.log"), rows());
    }

    /** A stale token is renewed (RequestTokenTask) and the listing still comes; a folder gone from the server shows the reload dialog. */
    @Test
    public void staleTokenRenewedAndMissingFolder() throws Exception {
        start();
        String gone = mkdir(cfg().MySyncFolderId, "Gone");
        menu(R.id.menu_refresh);
        String good = cfg().getToken();
        cfg().setToken("stale");
        menu(R.id.menu_refresh);
        assertNotEquals("stale", ASUSWebstorage.getApiCfg("0").getToken());
        assertEquals(Arrays.asList("Gone"), rows());
        ir().removeEntry(new net.obmevia.aws.api.entity.RemoveEntryRequest(cfg().userid, cfg().getToken(), gone, true));
        tapRow("Gone");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(AppHost.current.getString(R.string.dialogue_not_connection), shadowOf(d).getMessage().toString());
    }
}
