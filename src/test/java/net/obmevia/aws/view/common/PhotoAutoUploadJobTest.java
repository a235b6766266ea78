/*
 * Robolectric test of automatic photo upload. A content provider with an images table is
 * registered under authority "media", auto upload is turned on from settings, and camera photos
 * are written to external storage, inserted into that table and announced with the NEW_PICTURE
 * broadcast. The test checks the upload rows the app keeps per user and file name: rows with
 * status -1 while on mobile data, status 0 in the MySync folder once Wi-Fi is reported, and the
 * file bytes on the server. turnOn must run first because it registers the provider, logs in and
 * sets the options; photo is called once per new picture.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSSlideActivity;
import com.zallenor.asuswebstorage.AppHost;

import java.io.File;
import java.nio.file.Files;

import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhotoAutoUploadJobTest {
    /**
     * The account that turnOn both creates on the server and logs in; AppHost.row looks upload
     * rows up by this user.
     */
    private static final String U = "cam@example.com";

    /** The system's media store: the images table the camera adds its pictures to. */
    public static class MediaStoreStandIn extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives an in-memory database with no file, so its rows
            // last only as long as this provider instance.
            db = SQLiteDatabase.create(null);
            // The columns match those photo fills: file path, MIME type and seconds since the
            // epoch; _id autoincrements, so each insert gets a larger id.
            db.execSQL("create table images (_id integer primary key autoincrement, _data text, mime_type text, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
            // The uri is ignored and every query goes to the images table, with no grouping or
            // having.
            return db.query("images", cols, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // Returns the given uri with the new row id appended, so the third inserted row ends
            // in "3"; the test reads that id back with getLastPathSegment.
            return Uri.withAppendedPath(uri, "" + db.insert("images", null, v));
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports JPEG, the .png screenshot included, so only the path tells the
            // files apart.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String w, String[] a) {
            // Delete and update change nothing and report zero affected rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String w, String[] a) {
            return 0;
        }
    }

    @Test
    public void aNewCameraPhotoWaitsForWifiThenIsUploadedToTheChosenFolder() throws Exception {
        // After turnOn, old.jpg already exists and auto upload is on, limited to Wi-Fi.
        turnOn();
        photo("DCIM/Camera/first.jpg", "first photo");
        // A picture outside DCIM/Camera, used below to show that it gets no upload row.
        photo("Pictures/Screenshots/s.png", "screen");
        String userid = ASUSWebstorage.getApiCfg("0").userid;
        // On mobile data, first.jpg already has an upload row, and its status is -1.
        assertEquals(-1, AppHost.row(AppHost.current, U, "first.jpg").status);

        // From here on the active network is a connected Wi-Fi network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The media row id of this newest photo must become photoEndUploadId: old, first, s and
        // next are inserted in that order as rows 1 to 4, so the expected value is 4.
        Uri next = photo("DCIM/Camera/next.jpg", "next photo");
        assertEquals(Long.parseLong(next.getLastPathSegment()), AccSettingHelper.getSetting(AppHost.current, userid).photoEndUploadId);

        // old.jpg existed before auto upload was turned on and s.png is outside the camera folder,
        // so neither gets a row.
        assertNull(AppHost.row(AppHost.current, U, "old.jpg"));
        assertNull(AppHost.row(AppHost.current, U, "s.png"));
        for (String n : new String[] {"first.jpg", "next.jpg"}) {
            UploadItem row = AppHost.row(AppHost.current, U, n);
            // Both camera photos go to the MySync folder id from the API config under key "0",
            // parsed as a long, and reach status 0; the file name is the assertion message.
            assertEquals(n, Long.parseLong(ASUSWebstorage.getApiCfg("0").MySyncFolderId), row.uploadFolder);
            assertEquals(n, 0, row.status);
        }
        // The server copy of first.jpg, looked up by its uploadFileId, must hold exactly the bytes
        // written to the file.
        assertArrayEquals("first photo".getBytes(), AppHost.serverBytes(AppHost.row(AppHost.current, U, "first.jpg").uploadFileId));
    }

    /** Turns auto upload on in the settings (folder MySyncFolder, existing photos left out, Wi-Fi only as set at login) with one old camera photo present, on mobile data. */
    private static void turnOn() throws Exception {
        // External storage must be reported as mounted before files are written under its
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.server(U + " pw123456");
        // Registers MediaStoreStandIn under "media" before any photo is inserted; that is the
        // authority of the MediaStore.Images.Media.EXTERNAL_CONTENT_URI that photo inserts into.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        AppHost.logInToMySync(U, "pw123456");
        // Taken before auto upload is on, so it counts as an existing photo.
        photo("DCIM/Camera/old.jpg", "old photo");
        ((AWSSlideActivity) AppHost.current).toggle();
        Activity s = AppHost.tap("Settings");
        Activity picker = AppHost.tap("Upload new photos and videos automatically");
        AppHost.tap("Done");
        // Robolectric does not pass the picker's result back on its own, so it is handed to
        // settings with the picker's own intent, result code and result data.
        shadowOf(s).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Accepts the dialog shown after the folder is picked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow();
        // Calls Activity's onPause and onDestroy directly through reflection, then puts s back as
        // AppHost.current before the last follow.
        ReflectionHelpers.callInstanceMethod(Activity.class, s, "onPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, s, "onDestroy");
        AppHost.current = s;
        AppHost.follow();
    }

    /** The camera stores a picture, adds it to the media store and announces it. */
    private static Uri photo(String path, String bytes) throws Exception {
        // Paths are relative to external storage; the parent folders are created first so nested
        // paths such as DCIM/Camera work.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes.getBytes());
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("mime_type", "image/jpeg");
        // date_added is in seconds, hence the division of the millisecond clock.
        v.put("date_added", System.currentTimeMillis() / 1000);
        // The insert goes through the content resolver to the provider registered for "media" and
        // returns a uri ending in the new row id.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // The broadcast carries the row's uri and type; follow runs before the uri is returned, so
        // callers check rows only after it.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.hardware.action.NEW_PICTURE").setDataAndType(uri, "image/jpeg"));
        AppHost.follow();
        return uri;
    }
}
