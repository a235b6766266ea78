package net.obmevia.aws.view.navigate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.DownloadService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.BrowseFolderRequest;
import net.obmevia.aws.api.entity.CreateFolderRequest;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Issue 9's shared steps: entries put on the stand-in server through the app's api, and menu, dialog and row taps. */
class Issue9Host {

    static final String USER = "ann@example.com", PWD = "ann12345";

    /**
     * The app from its start to MySyncFolder, logged in as a user does. The gateway dialog shows only on the
     * first login in a JVM (the app keeps the typed gateway in memory), so it is filled only when shown.
     */
    static BrowseActivity start() throws Exception {
        AppHost.server(USER + " " + PWD);
        AppHost.launch();
        Activity login = AppHost.tap("Sign in");
        ((EditText) login.findViewById(com.zallenor.homebox.R.id.username_edit)).setText(USER);
        ((EditText) login.findViewById(com.zallenor.homebox.R.id.password_edit)).setText(PWD);
        ShadowAlertDialog.reset();
        login.findViewById(com.zallenor.homebox.R.id.login_rulesave_btn).performClick();
        AlertDialog gateway = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (gateway != null) typeOk(AppHost.gateway());
        if (AppHost.follow() instanceof net.obmevia.aws.view.common.GuideActivity) AppHost.tap("Continue");
        return (BrowseActivity) AppHost.current;
    }

    static ApiConfig cfg() {
        return ASUSWebstorage.getApiCfg("0");
    }

    static InfoRelayApi ir() {
        return new InfoRelayApi(cfg().getInfoRelay(), "https://approxy.asuswebstorage.com/api/", cfg().isPrivate);
    }

    static String mkdir(String parent, String name) throws Exception {
        return ir().createFolder(new CreateFolderRequest(cfg().userid, cfg().getToken(), parent, name, null)).getId();
    }

    static void put(String parent, String name, String text) throws Exception {
        File f = File.createTempFile("upload", ".txt");
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        ir().directUpload(new DirectUploadRequest(cfg().userid, cfg().getToken(), parent, name, null, false), f);
    }

    /** The entries of a folder as the server keeps them: "name" for files, "name/" for folders. */
    static List<String> ls(String folder) throws Exception {
        List<String> l = new ArrayList<>();
        for (BaseEntry e : ir().browseFolder(new BrowseFolderRequest(cfg().userid, cfg().getToken(), folder, 1, 0, 1, 0)).getEntries())
            l.add(e.getDisplay() + ("1".equals(e.getIsfolder()) ? "/" : ""));
        return l;
    }

    static String idOf(String folder, String name) throws Exception {
        for (BaseEntry e : ir().browseFolder(new BrowseFolderRequest(cfg().userid, cfg().getToken(), folder, 1, 0, 1, 0)).getEntries())
            if (e.getDisplay().equals(name)) return e.getId();
        throw new AssertionError("no " + name + " on the server");
    }

    static BrowseActivity browse() {
        return (BrowseActivity) AppHost.current;
    }

    static ListView list() {
        return (ListView) AppHost.current.findViewById(com.zallenor.homebox.R.id.s_browse_list);
    }

    /** The names the list shows now, in order (rows that are no entries left out). */
    static List<String> rows() {
        List<String> l = new ArrayList<>();
        ListView lv = list();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            FsInfo fi = (FsInfo) lv.getAdapter().getItem(i);
            if (fi.entryType == FsInfo.EntryType.File || fi.entryType == FsInfo.EntryType.Folder) l.add(fi.display);
        }
        return l;
    }

    static int pos(String name) {
        ListView lv = list();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (name.equals(((FsInfo) lv.getAdapter().getItem(i)).display)) return i;
        throw new AssertionError("no row " + name + " in " + rows());
    }

    static Activity tapRow(String name) {
        ListView lv = list();
        int p = pos(name);
        lv.performItemClick(null, p, p);
        return AppHost.follow();
    }

    /** Long-presses a row and picks the context-menu item showing this text. */
    static Activity longPick(String name, String item) {
        ListView lv = list();
        int p = pos(name);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, p, p);
        AppHost.follow();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            Object o = items.getAdapter().getItem(i);
            if (item.contentEquals(o instanceof android.app.IconContextMenuItem ? ((android.app.IconContextMenuItem) o).text : String.valueOf(o))) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                return AppHost.follow();
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    static Activity ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.follow();
    }

    static Activity back() {
        AppHost.current.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        return AppHost.follow();
    }

    static CharSequence title() {
        return ((SherlockFragmentActivity) AppHost.current).getSupportActionBar().getTitle();
    }

    static Activity menu(int id) {
        ((SherlockFragmentActivity) AppHost.current).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        return AppHost.follow();
    }

    /**
     * In the folder picker the caller opened for a result: opens these folders in turn, presses its OK button and
     * hands the result back to the caller, as the system does.
     */
    static Activity pick(Activity caller, String... folders) {
        Activity p = AppHost.current;
        ListView lv = ((android.app.ListActivity) p).getListView();
        for (String f : folders) {
            int i = 0;
            while (!f.equals(((FsInfo) lv.getAdapter().getItem(i)).display)) i++;
            lv.performItemClick(null, i, i);
            AppHost.follow();
        }
        p.findViewById(com.zallenor.homebox.R.id.rulesave).performClick();
        AppHost.follow();
        if (p.isFinishing()) shadowOf(caller).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        AppHost.current = caller;
        return AppHost.follow();
    }

    /** Types into the latest dialog's text box and presses its OK button. */
    static Activity typeOk(String text) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.follow();
    }

    /** A "Saved" folder on the mounted external storage, for the download folder picker. */
    static File saved() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File f = new File(Environment.getExternalStorageDirectory(), "Saved");
        f.mkdirs();
        return f;
    }

    /** In the download folder picker: opens this folder, presses OK and, with wait, lets the download queue run out; back on the caller. */
    static void saveIn(Activity caller, String folder, boolean wait) {
        ListView l = ((android.app.ListActivity) AppHost.current).getListView();
        for (int i = 0; i < l.getCount(); i++) if (folder.equals(l.getAdapter().getItem(i))) l.performItemClick(null, i, i);
        AppHost.tap("OK");
        for (int w = 0; wait && w < 100 && DownloadService.isDownLoading; w++) AppHost.sleep(100);
        AppHost.current = caller;
    }

    static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Sets the web relays the app uses; returns the ones it had. */
    static String relays(String webRelays) {
        ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
        String was = cfg.getAllWebRelay();
        cfg.setWebRelay(webRelays);
        ASUSWebstorage.saveApiCfg("0", cfg);
        return was;
    }

    /** A web relay that takes each connection and never answers; closing it drops them all. */
    static class MuteRelay implements Closeable {
        final List<Socket> held = new CopyOnWriteArrayList<Socket>();
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

        MuteRelay() throws IOException {
            Thread t = new Thread(() -> {
                try {
                    while (true) held.add(server.accept());
                } catch (Exception e) {
                }
            });
            t.setDaemon(true);
            t.start();
        }

        String address() {
            return "127.0.0.1:" + server.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            for (Socket s : held) s.close();
            server.close();
        }
    }
}
