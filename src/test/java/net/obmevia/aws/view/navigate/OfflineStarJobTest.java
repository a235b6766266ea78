package net.obmevia.aws.view.navigate;

import static net.obmevia.aws.view.navigate.Issue9Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.homebox.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starring a file makes the offline service re-read the starred search (OfflineSearchTaskAction) and keep the file on the device. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStarJobTest {

    static List<OfflineItem> kept() throws Exception {
        AppHost.follow();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<OfflineItem> l = OfflineFileListHelper.getAlignStarMarkOfflineList(AppHost.current, cfg().userid);
            if (l != null && !l.isEmpty() && l.get(0).downloadStatus == OfflineItem.DOWNLOAD_SUCCESS) return l;
            Thread.sleep(100);
        }
        return OfflineFileListHelper.getAlignStarMarkOfflineList(AppHost.current, cfg().userid);
    }

    @Test
    public void aStarredFileIsKeptOffline() throws Exception {
        start();
        String sync = cfg().MySyncFolderId;
        put(sync, "star.txt", "offline bytes");
        put(sync, "plain.txt", "not starred");
        menu(R.id.menu_refresh);
        longPick("star.txt", "Add star");
        List<OfflineItem> l = kept();
        com.zallenor.asuswebstorage.offlineaction.OfflineSearchTaskModel m = com.zallenor.asuswebstorage.offlineaction.OfflineSearchTaskAction.doOfflineSearchTaskAction(AppHost.current, cfg());
        System.out.println("DBG2 state=" + m.getState() + " res=" + m.getSearchResult());
        System.out.println("DBG " + com.zallenor.asuswebstorage.ASUSWebstorage.offlineInterface + " pv=" + cfg().offlinePreview + " acc=" + com.zallenor.asuswebstorage.ASUSWebstorage.accSetting + " " + AppHost.screen(AppHost.current) + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, l.size());
        assertEquals("star.txt", l.get(0).itemName);
        assertEquals(OfflineItem.DOWNLOAD_SUCCESS, l.get(0).downloadStatus);
        assertEquals("offline bytes", new String(Files.readAllBytes(new File(l.get(0).path).toPath()), "UTF-8"));
    }
}
