package com.zallenor.asuswebstorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import android.app.ListActivity;
import android.os.Environment;
import android.widget.ListAdapter;

import com.zallenor.homebox.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers for issue 10's transfer tests: what a user's other apps do, and the server's copy of a file. */
public class T3Host {

    /** The bytes the server holds for a cloud file, fetched as the app fetches them. */
    public static byte[] serverBytes(long fileId) throws Exception {
        ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
        String url = "https://" + cfg.getWebRelay() + "/webrelay/directdownload/" + cfg.getToken() + "/?dis=" + ApiCookies.sid + "&fi=" + fileId + "&pv=0";
        HttpResponse r = ((ASUSWebstorage) ASUSWebstorage.applicationContext).getAndroidHttpClient().execute(new HttpGet(url));
        InputStream in = r.getEntity().getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** Picks an action-bar menu item of a screen, then follows what the app does. */
    public static Activity menu(Activity a, int id) {
        ((AWSBaseSherlockActivity) a).onOptionsItemSelected(
                new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new org.robolectric.fakes.RoboMenuItem(id)));
        return AppHost.follow();
    }

    /** Takes the implicit intent the screen just started (camera, picker), which no activity of the app handles. */
    public static Intent takeStarted(Activity a) {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowActivity.IntentForResult last = null, r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) if (r.intent.getComponent() == null) last = r;
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent() == null) shadowOf(app).getNextStartedActivity();
        return last.intent;
    }

    /** Upload button, tick the files in FileActivity, OK (a "gone.txt" is deleted before OK); back on the browse screen. */
    public static Activity pickAndUpload(Activity browse, File... files) {
        AppHost.current = browse;
        browse.findViewById(R.id.uploadBt).performClick();
        ListActivity pick = (ListActivity) AppHost.follow();
        for (File f : files) {
            ListAdapter a = pick.getListView().getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (f.getName().equals(a.getItem(i))) pick.getListView().performItemClick(null, i, i);
            }
        }
        new File(Environment.getExternalStorageDirectory(), "gone.txt").delete();
        AppHost.tap("OK");
        AppHost.current = browse;
        return browse;
    }

    /** The newest upload queue row of this name. */
    public static UploadItem row(Activity a, String user, String name) {
        UploadItem last = null;
        for (UploadItem ui : UploadQueueHelper.getAllUploadQueueItem(a, user)) {
            if (name.equals(ui.uploadFileName) && (last == null || ui.idx > last.idx)) last = ui;
        }
        return last;
    }
}
