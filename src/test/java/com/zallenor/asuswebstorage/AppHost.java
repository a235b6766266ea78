package com.zallenor.asuswebstorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import com.zallenor.homebox.R;
import net.obmevia.aws.view.common.GuideActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obmevia.aws.view.common.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.CloudServer;

/** The host's part under Robolectric: the stand-in server, the bound services and the screens the app starts. */
public class AppHost {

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

    private static View find(View v, String text) {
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
}
