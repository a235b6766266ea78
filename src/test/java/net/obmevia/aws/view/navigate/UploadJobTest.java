/*
 * Checks uploads started from the browse screen against the test server: a camera photo, files
 * picked from external storage, and a recorded video or a photo returned as a media content URI.
 * Each test starts the server with one account, marks external storage mounted and logs in. It
 * then reads the queue rows through AppHost.row or UploadQueueHelper and the stored bytes through
 * AppHost.serverBytes. MediaStandIn, registered under the MediaStore authority, turns inserted
 * file paths into content URIs that resolve back to those paths.
 */
package net.obmevia.aws.view.navigate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSSlideActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    private static final String U = "up@example.com";

    @Test
    public void cameraPhotoLandsOnServer() throws Exception {
        AppHost.server(U + " pw123456");
        // Set before login because the photo file and the picked files below live on external
        // storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity browse = AppHost.logInToMySync(U, "pw123456");
        AppHost.tap("Create");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the Create menu starts photo capture; the third test uses item 1 for video.
        shadowOf(menu).clickOnItem(0);
        Intent cam = AppHost.takeStarted(browse);

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The app chooses the capture file through EXTRA_OUTPUT, and the test writes the photo
        // bytes there before returning RESULT_OK with no data intent.
        File photo = new File(cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.class).getPath());
        byte[] bytes = "jpeg bytes of a photo".getBytes();
        Files.write(photo.toPath(), bytes);
        shadowOf(browse).receiveResult(cam, Activity.RESULT_OK, null);
        AppHost.follow();
        // Status 0 with a positive file id marks a finished upload whose bytes the server holds.
        UploadItem row = UploadQueueHelper.getAllUploadQueueItem(browse, U).getFirst();
        assertEquals(0, row.status);
        assertTrue(row.uploadFileId > 0);
        assertArrayEquals(bytes, AppHost.serverBytes(row.uploadFileId));
        // After a refresh, the browse list shows the photo under the capture file's own name.
        assertTrue(AppHost.screen(AppHost.menu(browse, R.id.menu_refresh)).contains(photo.getName()));
    }

    @Test
    public void goneOverLimitAndDuplicateEndAsTheCodeSays() throws Exception {
        AppHost.server(U + " pw123456");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity browse = AppHost.logInToMySync(U, "pw123456");
        // The picker is opened and cancelled once first, checking that Cancel finishes it.
        browse.findViewById(R.id.uploadBt).performClick();
        Activity pick = AppHost.follow();
        AppHost.tap("Cancel");
        assertTrue("the file picker's Cancel closes it", pick.isFinishing());
        File sd = android.os.Environment.getExternalStorageDirectory();
        File dup = new File(sd, "dup.txt"), gone = new File(sd, "gone.txt"), big = new File(sd, "big.txt");
        Files.write(dup.toPath(), "first".getBytes());
        // The id of the first dup.txt upload is kept to show later that the server still holds
        // "first" under it.
        long firstId = AppHost.row(AppHost.pickAndUpload(browse, dup), U, "dup.txt").uploadFileId;

        Files.write(dup.toPath(), "second".getBytes());
        Files.write(gone.toPath(), "soon gone".getBytes());
        AppHost.pickAndUpload(browse, dup, gone);
        // The second dup.txt row ends with status 0 but file id -999, while gone.txt ends with
        // status 219.
        UploadItem d = AppHost.row(browse, U, "dup.txt");
        assertEquals(0, d.status);
        assertEquals(-999, d.uploadFileId);
        assertArrayEquals("first".getBytes(), AppHost.serverBytes(firstId));
        assertEquals(219, AppHost.row(browse, U, "gone.txt").status);

        ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
        // A maximum file size of 0, saved back to config "0", makes any non-empty file too big, so
        // big.txt ends with status 221.
        cfg.maxFileSize = 0;
        ASUSWebstorage.saveApiCfg("0", cfg);
        Files.write(big.toPath(), "one byte is too many".getBytes());
        assertEquals(221, AppHost.row(AppHost.pickAndUpload(browse, big), U, "big.txt").status);

        ((AWSSlideActivity) browse).toggle();
        Activity queue = AppHost.tap("Uploads");
        AppHost.tap("Clear finished uploads");
        assertEquals(0, ((ListView) queue.findViewById(R.id.s_upload_queue_list)).getCount());
        // Clearing removes failed rows as well as finished ones: the list is empty and the 219 row
        // for gone.txt is gone.
        assertNull("failed rows go too", AppHost.row(browse, U, "gone.txt"));
    }

    @Test
    public void recordedVideoUploadsUnderTypedNameAndCameraContentUriToo() throws Exception {
        AppHost.server(U + " pw123456");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered before login so the app's content resolver reaches MediaStandIn for
        // MediaStore URIs.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        Activity browse = AppHost.logInToMySync(U, "pw123456");
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dcim.mkdirs();
        File vid = new File(dcim, "VID_0001.mp4"), pic = new File(dcim, "IMG_0002.jpg");
        byte[] bytes = "mp4 bytes of a video".getBytes();
        Files.write(vid.toPath(), bytes);
        Files.write(pic.toPath(), "jpeg via content uri".getBytes());

        AppHost.tap("Create");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent cam = AppHost.takeStarted(browse);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.getAction());
        // The video comes back only as a content URI, which the app resolves to the file path
        // before asking for a name.
        shadowOf(browse).receiveResult(cam, Activity.RESULT_OK, new Intent().setData(media(browse, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vid)));
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("holiday.mp4");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.follow();
        UploadItem row = AppHost.row(browse, U, "holiday.mp4");
        assertEquals(0, row.status);
        assertArrayEquals(bytes, AppHost.serverBytes(row.uploadFileId));
        assertTrue(AppHost.screen(AppHost.menu(browse, R.id.menu_refresh)).contains("holiday.mp4"));

        AppHost.tap("Create");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        cam = AppHost.takeStarted(browse);
        // The photo returned as a data URI is queued under its own file name, IMG_0002.jpg.
        shadowOf(browse).receiveResult(cam, Activity.RESULT_OK, new Intent().setData(media(browse, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pic)));
        AppHost.follow();
        row = AppHost.row(browse, U, pic.getName());
        assertEquals(0, row.status);
        assertArrayEquals("jpeg via content uri".getBytes(), AppHost.serverBytes(row.uploadFileId));
    }

    /**
     * Inserts the file's absolute path into the given table and returns the URI the provider
     * builds for it.
     */
    private static Uri media(Activity a, Uri table, File f) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        return a.getContentResolver().insert(table, v);
    }

    /** Stands in for the device's MediaStore provider: keeps each inserted row's DATA path. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * One list serves every table, so ids run across tables: in the third test the video
         * insert gets id 1 and the image insert id 2.
         */
        private final List<String> data = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Uri insert(Uri u, ContentValues v) {
            data.add(v.getAsString(MediaStore.MediaColumns.DATA));
            // The id is the list size after adding, so it is 1-based: the first insert into a
            // table gives table/1.
            return ContentUris.withAppendedId(u, data.size());
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // Reads the path back at id minus 1 into a one-row cursor, so the projection must name
            // exactly one column or addRow throws.
            c.addRow(new Object[] {data.get((int) ContentUris.parseId(u) - 1)});
            return c;
        }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
