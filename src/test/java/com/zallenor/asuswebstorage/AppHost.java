package com.zallenor.asuswebstorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IconContextMenuItem;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.zallenor.homebox.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.BrowseFolderRequest;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.GetInfoBySharecodeRequest;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.helper.GetShareCodeHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.CreateFolderModel;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.common.GuideActivity;
import net.obmevia.aws.view.common.SplashActivity;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.view.sharefrom.ShareCollectionActivity;
import net.obmevia.aws.view.sharefrom.SharedBrowseActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/**
 * The host's part under Robolectric: the stand-in server, the bound services and the screens the app starts; the
 * entries tests put on the server through the app's api; row, menu and dialog taps; what other apps do.
 */
public class AppHost {

    /** The account most tests sign in with. */
    public static final String USER = "ann@example.com", PWD = "ann12345";
    public static CloudServer server;
    public static Activity current;
    /** The intents the app sent to other apps, in order. */
    public static final List<Intent> outside = new ArrayList<Intent>();

    /** Starts the stand-in server (once per JVM) with the given "userid password" account lines. */
    public static CloudServer server(String... accounts) throws Exception {
        if (server == null) {
            File dir = Files.createTempDirectory("standin").toFile();
            File acc = new File(dir, "accounts");
            FileWriter w = new FileWriter(acc);
            for (String a : accounts) w.write(a + "\n");
            w.close();
            server = CloudServer.start(0, Integer.getInteger("standin.httpsPort", 443), acc, new File(dir, "data"));
        }
        return server;
    }

    /**
     * Logs in from the start as a user does: the sign-in choice, user id and password, the service gateway typed
     * into the dialog the login screen shows; returns the screen the app then shows (GuideActivity on a first login).
     */
    public static Activity logIn(String user, String pwd) {
        launch();
        Activity login = tap("Sign in");
        ((EditText) login.findViewById(R.id.username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(pwd);
        login.findViewById(R.id.login_rulesave_btn).performClick();
        AlertDialog gateway = ShadowAlertDialog.getLatestAlertDialog();
        if (gateway != null && gateway.isShowing() && shadowOf(gateway).getView() instanceof EditText) { // asked once; kept after
            ((EditText) shadowOf(gateway).getView()).setText(gateway());
            gateway.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return follow();
    }

    /** Logs in and passes the first-use guide: returns BrowseActivity on MySyncFolder. */
    public static Activity logInToMySync(String user, String pwd) {
        if (logIn(user, pwd) instanceof GuideActivity) tap("Continue");
        return current;
    }

    /** The service-gateway address a user types on the login screen. */
    public static String gateway() {
        return "127.0.0.1:" + server.getHttpsPort();
    }

    /**
     * What the system does for bindService: hand out a binder for each of the app's services; the service itself is
     * created when the app first uses that binder, as the system creates it on the first bind.
     */
    public static void bindServices() {
        final Application app = RuntimeEnvironment.getApplication();
        Class<?>[] services = {AWSService.class, DownloadService.class, OfflineFileListService.class};
        for (final Class<?> c : services) {
            final Intent it = new Intent(app, c).setPackage(app.getPackageName());
            IBinder lazy = new Binder() {
                IBinder real;

                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    if (real == null) {
                        @SuppressWarnings("unchecked")
                        Service s = Robolectric.buildService((Class<Service>) c, it).create().get();
                        real = s.onBind(it);
                    }
                    return real.queryLocalInterface(descriptor);
                }
            };
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(it, new ComponentName(app, c), lazy);
        }
    }

    /** Starts the app from its launcher and follows the screens it opens. */
    public static Activity launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage in place
        bindServices();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        print(current);
        return follow();
    }

    /**
     * Runs the main looper and the app's background work, opening each Activity the app starts, until it is quiet:
     * no AsyncTask running or queued and no new screen for 2 s (60 s at most, for tasks that never end).
     */
    public static Activity follow() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long quietSince = System.currentTimeMillis();
        int screens = 0;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() - quietSince < Long.getLong("host.quietMs", 2000) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = app.getNextStartedActivity();
            if (next == null) {
                ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) quietSince = System.currentTimeMillis();
                sleep(50);
                continue;
            }
            if (next.getComponent() == null) { // for another app: a viewer, the camera, a player
                outside.add(next);
                System.out.println("-> " + next);
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<Activity> c = (Class<Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(c, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            print(current);
            if (++screens > 20) throw new IllegalStateException("the app keeps opening screens");
            quietSince = System.currentTimeMillis();
        }
        return current;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Taps the visible view of the current screen that shows this text, then follows what the app does. */
    public static Activity tap(String text) {
        View v = find(current.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no '" + text + "' on " + screen(current));
        v.performClick();
        return follow();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The class of a screen and the texts it shows. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(":");
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" [").append(((TextView) v).getText()).append("]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static void print(Activity a) {
        System.out.println("== " + screen(a));
    }

    // ---- the cloud side: entries put on the stand-in server through the app's api, as another device would

    /** The app from its start to MySyncFolder, logged in as a user does, on a device whose storage is mounted. */
    public static BrowseActivity start(String user, String pwd) {
        return (BrowseActivity) logInToMySync(user, pwd);
    }

    /** The stand-in server with the account USER, and the app from its start to MySyncFolder as USER. */
    public static BrowseActivity start() throws Exception {
        server(USER + " " + PWD);
        return start(USER, PWD);
    }

    public static ApiConfig cfg() {
        return ASUSWebstorage.getApiCfg("0");
    }

    public static InfoRelayApi ir() {
        return ir(cfg());
    }

    static InfoRelayApi ir(ApiConfig c) {
        return new InfoRelayApi(c.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", c.isPrivate);
    }

    /** Creates a cloud folder with the app's own model; returns its id. */
    public static String folder(String parent, String name) {
        long id = new CreateFolderModel(current, cfg()).create(Long.parseLong(parent), name, "");
        if (id <= 0) throw new AssertionError("folder not created: " + name);
        return String.valueOf(id);
    }

    public static String mkdir(String parent, String name) throws Exception {
        return folder(parent, name);
    }

    /** Uploads the bytes as a file; returns its id. */
    public static String put(String parent, String name, byte[] data) throws Exception {
        return put(cfg(), parent, name, data);
    }

    public static void put(String parent, String name, String text) throws Exception {
        put(parent, name, text.getBytes("UTF-8"));
    }

    /** Uploads through the info relay, so a web relay a test has cut off does not stop it. */
    public static String put(ApiConfig c, String parent, String name, byte[] data) throws Exception {
        File f = File.createTempFile("upl", ".bin");
        Files.write(f.toPath(), data);
        return ir(c).directUpload(new DirectUploadRequest(c.userid, c.getToken(), parent, name, null, false), f).getFileId();
    }

    /** The entries of a folder as the server keeps them: "name" for files, "name/" for folders. */
    public static List<String> ls(String folder) throws Exception {
        List<String> l = new ArrayList<>();
        for (BaseEntry e : ir().browseFolder(new BrowseFolderRequest(cfg().userid, cfg().getToken(), folder, 1, 0, 1, 0)).getEntries())
            l.add(e.getDisplay() + ("1".equals(e.getIsfolder()) ? "/" : ""));
        return l;
    }

    public static String idOf(String folder, String name) throws Exception {
        for (BaseEntry e : ir().browseFolder(new BrowseFolderRequest(cfg().userid, cfg().getToken(), folder, 1, 0, 1, 0)).getEntries())
            if (e.getDisplay().equals(name)) return e.getId();
        throw new AssertionError("no " + name + " on the server");
    }

    /** The bytes the server holds for a cloud file, fetched as the app fetches them. */
    public static byte[] serverBytes(long fileId) throws Exception {
        ApiConfig cfg = cfg();
        String url = "https://" + cfg.getWebRelay() + "/webrelay/directdownload/" + cfg.getToken() + "/?dis=" + ApiCookies.sid + "&fi=" + fileId + "&pv=0";
        HttpResponse r = ((ASUSWebstorage) ASUSWebstorage.applicationContext).getAndroidHttpClient().execute(new HttpGet(url));
        InputStream in = r.getEntity().getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** What the server says of a share code (either form), asked with the signed-in account. */
    public static GetInfoBySharecodeResponse info(String code) throws Exception {
        ApiConfig c = cfg();
        return new InfoRelayApi(c.getInfoRelay(), "", c.isPrivate).getInfoBySharecode(new GetInfoBySharecodeRequest(c.userid, c.getToken(), code));
    }

    /** Sets the web relays the app uses; returns the ones it had. */
    public static String relays(String webRelays) {
        ApiConfig cfg = cfg();
        String was = cfg.getAllWebRelay();
        cfg.setWebRelay(webRelays);
        ASUSWebstorage.saveApiCfg("0", cfg);
        return was;
    }

    /** A web relay that takes each connection and never answers; closing it drops them all. */
    public static class MuteRelay implements Closeable {
        public final List<Socket> held = new CopyOnWriteArrayList<Socket>();
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

        public MuteRelay() throws IOException {
            Thread t = new Thread(() -> {
                try {
                    while (true) held.add(server.accept());
                } catch (Exception e) {
                }
            });
            t.setDaemon(true);
            t.start();
        }

        public String address() {
            return "127.0.0.1:" + server.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            for (Socket s : held) s.close();
            server.close();
        }
    }

    // ---- the screens: rows, menus and dialogs

    public static BrowseActivity browse() {
        return (BrowseActivity) current;
    }

    public static ListView list() {
        return (ListView) current.findViewById(R.id.s_browse_list);
    }

    /** The names the list shows now, in order (rows that are no entries left out). */
    public static List<String> rows() {
        List<String> l = new ArrayList<>();
        ListView lv = list();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            FsInfo fi = (FsInfo) lv.getAdapter().getItem(i);
            if (fi.entryType == FsInfo.EntryType.File || fi.entryType == FsInfo.EntryType.Folder) l.add(fi.display);
        }
        return l;
    }

    public static int pos(String name) {
        ListView lv = list();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (name.equals(((FsInfo) lv.getAdapter().getItem(i)).display)) return i;
        throw new AssertionError("no row " + name + " in " + rows());
    }

    public static Activity tapRow(String name) {
        int p = pos(name);
        list().performItemClick(null, p, p);
        return follow();
    }

    /** Long-presses a row and picks the context-menu item showing this text. */
    public static Activity longPick(String name, String item) {
        ListView lv = list();
        int p = pos(name);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, p, p);
        follow();
        return pick(item);
    }

    /** The position of the list row whose entry name begins with this text. */
    public static int row(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (((FsInfo) a.getItem(i)).display.startsWith(text)) return i;
        }
        throw new AssertionError("no row '" + text + "' on " + screen(current));
    }

    public static FsInfo entry(ListView list, String text) {
        return (FsInfo) list.getAdapter().getItem(row(list, text));
    }

    public static void longPress(ListView list, String text) {
        int i = row(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        follow();
    }

    public static void click(ListView list, String text) {
        int i = row(list, text);
        list.performItemClick(null, i, i);
        follow();
    }

    /** Picks the item with this label in the menu dialog now shown. */
    public static Activity pick(String label) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter a = d.getListView().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (label.contentEquals(o instanceof IconContextMenuItem ? ((IconContextMenuItem) o).text : String.valueOf(o))) {
                shadowOf(d).clickOnItem(i);
                return follow();
            }
        }
        throw new AssertionError("no menu item '" + label + "'");
    }

    /**
     * In the folder picker the caller opened for a result: opens these folders in turn, presses its OK button and
     * hands the result back to the caller, as the system does.
     */
    public static Activity pick(Activity caller, String... folders) {
        Activity p = current;
        ListView lv = ((ListActivity) p).getListView();
        for (String f : folders) {
            int i = 0;
            while (!f.equals(((FsInfo) lv.getAdapter().getItem(i)).display)) i++;
            lv.performItemClick(null, i, i);
            follow();
        }
        p.findViewById(R.id.rulesave).performClick();
        follow();
        if (p.isFinishing()) shadowOf(caller).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        current = caller;
        return follow();
    }

    public static Activity ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return follow();
    }

    /** Types into the latest dialog's text box and presses its OK button. */
    public static Activity typeOk(String text) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return follow();
    }

    public static Activity back() {
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return follow();
    }

    public static CharSequence title() {
        return ((SherlockFragmentActivity) current).getSupportActionBar().getTitle();
    }

    /** Picks an action-bar menu item of a screen, then follows what the app does. */
    public static Activity menu(Activity a, int id) {
        ((SherlockFragmentActivity) a).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        return follow();
    }

    public static Activity menu(int id) {
        return menu(current, id);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the system does when the user follows a link this screen takes: starts it with a VIEW intent. */
    public static Activity view(Class<? extends Activity> screen, String url) {
        current = Robolectric.buildActivity(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        return follow();
    }

    // ---- what a user's other apps and the phone do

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
        current = browse;
        browse.findViewById(R.id.uploadBt).performClick();
        ListActivity pick = (ListActivity) follow();
        for (File f : files) {
            ListAdapter a = pick.getListView().getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (f.getName().equals(a.getItem(i))) pick.getListView().performItemClick(null, i, i);
            }
        }
        new File(Environment.getExternalStorageDirectory(), "gone.txt").delete();
        tap("OK");
        current = browse;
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

    /** A "Saved" folder on the mounted external storage, for the download folder picker. */
    public static File saved() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File f = new File(Environment.getExternalStorageDirectory(), "Saved");
        f.mkdirs();
        return f;
    }

    /** In the download folder picker: opens this folder, presses OK and, with wait, lets the download queue run out; back on the caller. */
    public static void saveIn(Activity caller, String folder, boolean wait) {
        ListView l = ((ListActivity) current).getListView();
        for (int i = 0; i < l.getCount(); i++) if (folder.equals(l.getAdapter().getItem(i))) l.performItemClick(null, i, i);
        tap("OK");
        for (int w = 0; wait && w < 100 && DownloadService.isDownLoading; w++) sleep(100);
        current = caller;
    }

    public static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    // ---- two accounts sharing: the owner's "Holiday" folder and the other account's share collection

    /** Signs in as this user from the app's start, after signing out (as Settings does) the user signed in before. */
    public static Activity signIn(String user, String pwd) {
        if (current != null) {
            ASUSWebstorage.logout(current);
            follow();
        }
        return logInToMySync(user, pwd);
    }

    /** Signs in as this user and shows MySyncFolder holding a new folder of this name. */
    public static BrowseActivity mySyncWith(String user, String pwd, String folder) {
        BrowseActivity b = (BrowseActivity) signIn(user, pwd);
        folder(cfg().MySyncFolderId, folder);
        b.refreshData(null);
        follow();
        return b;
    }

    /** The share link the server gave for the owner's "Holiday". */
    public static String link;

    /** The owner shares "Holiday" (with "Day1" inside) from MySyncFolder; returns its entry id. */
    public static String ownerShares() throws Exception {
        server("owner secret1", "other secret2");
        signIn("owner", "secret1");
        String id = folder(cfg().MySyncFolderId, "Holiday");
        folder(id, "Day1");
        link = ((GetShareCodeResponse) new GetShareCodeHelper("1", id, true).process(cfg())).getUri();
        return id;
    }

    /** The other account signs in and opens its share collection from the slide menu. */
    public static ShareCollectionActivity otherOpensCollection() {
        ((AWSBaseSherlockActivity) signIn("other", "secret2")).shareCollectionBtFunction(null);
        follow();
        return (ShareCollectionActivity) current;
    }

    /** Types a share code into the add-share-code box of the share collection. */
    public static void addCode(ShareCollectionActivity sc, String code) {
        sc.addShareFunction(null);
        typeOk(code);
    }

    /** The current screen browses the owner's shared "Holiday" folder. */
    public static void assertBrowsesHoliday() {
        if (!(current instanceof SharedBrowseActivity)) throw new AssertionError(screen(current));
        ListView list = (ListView) current.findViewById(R.id.s_browse_list);
        if (!"Day1".equals(entry(list, "Day1").display) || !"Holiday".contentEquals(((SharedBrowseActivity) current).getSupportActionBar().getTitle()))
            throw new AssertionError(screen(current));
    }
}
