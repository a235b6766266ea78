package net.obmevia.aws.handler;

import android.os.Environment;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.io.File;

/**
 * The app's folders on external storage. All but the SD root lie under the app cache folder
 * (ASUSWebstorage.cacheRoot, made in Application.onCreate) and are created on first use. The roots
 * for captured photos, audio and notes are null while external storage is not mounted.
 */
public class ExternalStorageHandler {

    public static String getSdRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getBrowseCacheRoot() {
        return getCacheFolder("browse");
    }

    public static String getRecentChangeOfflineRoot() {
        return getCacheFolder("recentchange");
    }

    public static String getOpenCacheRoot() {
        return isMounted() ? getCacheFolder("open") : null;
    }

    public static String getAdoRoot() {
        return isMounted() ? getCacheFolder("audio") : null;
    }

    public static String getNotRoot() {
        return isMounted() ? getCacheFolder("note") : null;
    }

    private static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String getCacheFolder(String name) {
        File folder = new File(ASUSWebstorage.cacheRoot, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
