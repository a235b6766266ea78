/*
 * Tests the capture screens reached from the browse screen's Create menu: item 3 opens
 * NoteActivity and item 2 opens AudioActivity, and each hands back a file that must reach the test
 * server byte for byte. The helpers run in a fixed order. logIn registers the account and stores
 * the browse screen, and create sets the external-storage state and picks the menu item.
 * returnAndUpload then replays the capture screen's result into browse, accepts the rename dialog
 * and looks up the queued row. With storage removed, neither item leaves browse, and a toast
 * reports the card.
 */
package net.obmevia.aws.view.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.EditText;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.io.File;
import java.nio.file.Files;

import net.obmevia.aws.sqlite.entity.UploadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoteAudioUploadJobTest {

    private static final String U = "na@example.com";

    /**
     * returnAndUpload and the storage test use this field, so logIn must run first in each test;
     * until then it is null.
     */
    private Activity browse;

    /** Logs in, taps "Create" and picks a menu item; returns the screen then shown. */
    private Activity create(int item) throws Exception {
        logIn();
        return create(item, Environment.MEDIA_MOUNTED);
    }

    private void logIn() throws Exception {
        AppHost.server(U + " pw123456");
        browse = AppHost.logInToMySync(U, "pw123456");
    }

    private Activity create(int item, String storage) {
        // The storage state is set before Create is tapped so the menu's handler reads it; with
        // MEDIA_REMOVED both items stop at a toast.
        ShadowEnvironment.setExternalStorageState(storage);
        AppHost.tap("Create");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return AppHost.follow();
    }

    /** Hands the finished capture screen's result to the browse screen, confirms the name, follows the upload. */
    private UploadItem returnAndUpload(Activity capture, String name) {
        assertTrue(capture.isFinishing());
        // receiveResult takes the capture screen's starting Intent to match the pending request,
        // then that screen's result code and result Intent, so browse gets the result a finished
        // child delivers on a device.
        shadowOf(browse).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow();
        UploadItem row = AppHost.row(browse, U, name);
        // Status 0 and a positive uploadFileId are taken as a finished upload; serverBytes then
        // fetches the stored content by that id.
        assertEquals(0, row.status);
        assertTrue(row.uploadFileId > 0);
        return row;
    }

    @Test
    public void typedNoteLandsOnServer() throws Exception {
        Activity note = create(3);
        assertTrue(note instanceof NoteActivity);
        String text = "Buy milk\ncafé at 9";
        ((EditText) note.findViewById(R.id.note_edit)).setText(text);
        AppHost.tap("Save and upload");
        // The note screen returns the saved file's path in the fileuri extra, and that file's name
        // is the name the upload row is found by.
        File file = new File(shadowOf(note).getResultIntent().getStringExtra("fileuri"));
        // The é in the text checks that the note is written as UTF-8 bytes.
        assertArrayEquals(text.getBytes("UTF-8"), AppHost.serverBytes(returnAndUpload(note, file.getName()).uploadFileId));
    }

    @Test
    public void recordedAudioLandsOnServer() throws Exception {
        Activity audio = create(2);
        assertTrue(audio instanceof AudioActivity);
        AppHost.tap("Record");
        // The recorder is read from the activity's recorder field so that its shadow can report
        // the output path the activity gave it.
        MediaRecorder rec = ReflectionHelpers.getField(audio, "recorder");
        File out = new File(shadowOf(rec).getOutputPath());
        byte[] bytes = "#!AMR 3gp voice clip".getBytes();
        // The shadow recorder writes nothing, so known bytes are written to that path before
        // stopping; these bytes are what must reach the server.
        Files.write(out.toPath(), bytes);
        AppHost.tap("Stop and upload");
        assertArrayEquals(bytes, AppHost.serverBytes(returnAndUpload(audio, out.getName()).uploadFileId));
    }

    @Test
    public void noStorageCardShowsErrorAndOpensNothing() throws Exception {
        logIn();
        // Items 2 and 3 are the audio and note entries opened by the two tests above.
        for (int item = 2; item <= 3; item++) {
            // assertSame shows that no new screen opened: follow returns the browse screen itself.
            assertSame(browse, create(item, Environment.MEDIA_REMOVED));
            assertEquals("The storage card cannot be used.", ShadowToast.getTextOfLatestToast());
        }
    }
}
