package net.obmevia.aws.view.navigate;

import static net.obmevia.aws.view.navigate.Issue9Host.*;
import static org.junit.Assert.*;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.T3Host;
import com.zallenor.homebox.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.capture.FileActivity;
import net.obmevia.aws.view.capture.SdUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FolderPickerJobTest {

    /** Upload from the SD card (SdUploadActivity): a file ticked on its first tab, a cloud folder opened and confirmed in the picker tab; the file lands there. */
    @Test
    public void sdUploadIntoPickedFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        String inbox = mkdir(cfg().MySyncFolderId, "Inbox");
        Files.write(new File(Environment.getExternalStorageDirectory(), "card.txt").toPath(), "from the card".getBytes("UTF-8"));
        AppHost.current.startActivity(new Intent(AppHost.current, SdUploadActivity.class));
        SdUploadActivity sd = (SdUploadActivity) AppHost.follow();
        FileActivity files = (FileActivity) sd.getLocalActivityManager().getActivity("files");
        row(files, "card.txt");
        files.okFunction(null);
        AppHost.follow();
        SelectTargetFolderActivity picker = (SelectTargetFolderActivity) sd.getLocalActivityManager().getActivity("target");
        row(picker, "Inbox");
        picker.findViewById(R.id.rulesave).performClick();
        for (int w = 0; w < 20 && ls(inbox).isEmpty(); w++) AppHost.follow();
        assertEquals(Arrays.asList("card.txt"), ls(inbox));
        assertEquals("from the card", new String(T3Host.serverBytes(Long.parseLong(idOf(inbox, "card.txt"))), "UTF-8"));
    }

    private static void row(ListActivity a, String name) {
        ListView lv = a.getListView();
        int i = 0;
        while (!name.equals(lv.getAdapter().getItem(i) instanceof FsInfo ? ((FsInfo) lv.getAdapter().getItem(i)).display : lv.getAdapter().getItem(i))) i++;
        lv.performItemClick(null, i, i);
        AppHost.follow();
    }
}
