package com.zallenor.asuswebstorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.zallenor.homebox.R;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.CreateFolderRequest;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.BrowseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Issue 12's steps: files put on the stand-in server through the app's api, row and menu taps, and the screens followed. */
public class Issue12Host {

    public static final String USER = "kim@example.com", PWD = "kim12345";
    /** The implicit intents (viewers, players) the app started, which no screen of the app takes. */
    public static final List<Intent> external = new ArrayList<>();

    /** The app from its start to MySyncFolder, logged in as a user does, on a device whose storage is mounted. */
    public static BrowseActivity start(String user, String pwd) {
        return (BrowseActivity) AppHost.logInToMySync(user, pwd);
    }

    public static ApiConfig cfg() {
        return ASUSWebstorage.getApiCfg("0");
    }

    static InfoRelayApi ir(String relay) {
        return new InfoRelayApi(relay, "https://approxy.asuswebstorage.com/api/", cfg().isPrivate);
    }

    public static String mkdir(String parent, String name) throws Exception {
        return ir(cfg().getInfoRelay()).createFolder(new CreateFolderRequest(cfg().userid, cfg().getToken(), parent, name, null)).getId();
    }

    /** Uploads the bytes as a file through the web relay; returns its id. */
    public static String put(String parent, String name, byte[] data) throws Exception {
        return put(cfg(), parent, name, data);
    }

    public static String put(ApiConfig c, String parent, String name, byte[] data) throws Exception {
        File f = File.createTempFile("upl", ".bin");
        Files.write(f.toPath(), data);
        return ir(c.getWebRelay()).directUpload(new DirectUploadRequest(c.userid, c.getToken(), parent, name, null, false), f).getFileId();
    }

    /** AppHost.follow that also takes the implicit intents the app starts. */
    public static Activity follow() {
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 3000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                AppHost.sleep(50);
                continue;
            }
            if (next.getComponent() == null) {
                external.add(next);
            } else {
                try {
                    @SuppressWarnings("unchecked")
                    Class<Activity> c = (Class<Activity>) Class.forName(next.getComponent().getClassName());
                    AppHost.current = Robolectric.buildActivity(c, next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                System.out.println("== " + AppHost.screen(AppHost.current));
            }
            quiet = System.currentTimeMillis();
        }
        return AppHost.current;
    }

    /** AppHost.tap, followed by this host's follow. */
    public static Activity tap(String text) {
        View v = find(AppHost.current.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no '" + text + "' on " + AppHost.screen(AppHost.current));
        v.performClick();
        return follow();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    public static List<FsInfo> list() {
        return ((BrowseActivity) AppHost.current).ba.list;
    }

    public static Activity tapRow(String name) {
        List<FsInfo> l = list();
        for (int i = 0; i < l.size(); i++) {
            if (name.equals(l.get(i).display)) {
                ((ListView) AppHost.current.findViewById(R.id.s_browse_list)).performItemClick(null, i, i);
                return follow();
            }
        }
        throw new AssertionError("no row " + name + " in " + AppHost.screen(AppHost.current));
    }

    public static Activity menu(int id) {
        ((SherlockFragmentActivity) AppHost.current).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        return follow();
    }
}
