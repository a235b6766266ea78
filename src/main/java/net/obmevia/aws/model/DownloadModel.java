package net.obmevia.aws.model;

import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads one file from a web relay URL into the save folder. The data goes to
 * "name + temporary extension" first and is renamed when complete. A Fail result means the relay
 * could not deliver, so the caller may try the next relay; every other result is final.
 * Subclasses follow the transfer through the protected hooks.
 */
public class DownloadModel {
    private static final String TAG = "DownloadModel";
    private static final int BUFFER_SIZE = 8192;

    private final String tmpExt;
    private final String savePath;
    private final int autoRename;
    private final int notifyOpenFile;
    private volatile boolean isCancel = false;
    private volatile HttpGet request;

    /**
     * @param autoRename     1: keep an existing file and save as "name(1).ext"; 0: overwrite it
     * @param notifyOpenFile 1: post the "downloaded, tap to open" notice when done
     */
    public DownloadModel(String tmpExt, String savePath, int autoRename, int notifyOpenFile) {
        this.tmpExt = tmpExt;
        this.savePath = savePath;
        this.autoRename = autoRename;
        this.notifyOpenFile = notifyOpenFile;
    }

    /**
     * @param idx         download queue row, handed back to successSaveFile
     * @param size        expected size, or -1 when unknown
     * @param skipIfExist answer FileExist without downloading when the file is already there
     * @param limitBytes  larger files give OverLimit; 0 or -1 for no limit
     */
    public DownloadStatus download(long idx, String url, String name, long size, boolean skipIfExist, long limitBytes) {
        File folder = new File(savePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, name);
        if (skipIfExist && target.exists()) {
            return DownloadStatus.FileExist;
        }
        if (url == null) {
            return DownloadStatus.Fail;
        }
        File tmp = new File(folder, name + tmpExt);
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpClient client = ((ASUSWebstorage) ASUSWebstorage.applicationContext).getAndroidHttpClient();
            request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.e(TAG, "HTTP " + response.getStatusLine().getStatusCode() + " for " + name);
                request.abort();
                return DownloadStatus.Fail;
            }
            HttpEntity entity = response.getEntity();
            long total = entity.getContentLength();
            if (total >= 0 && total != size) {
                saveFileSize(total);
            }
            if (limitBytes > 0 && total > limitBytes) {
                request.abort();
                return DownloadStatus.OverLimit;
            }
            in = entity.getContent();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[BUFFER_SIZE];
            long done = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (isCancel) {
                    return DownloadStatus.Cancel;
                }
                out.write(buffer, 0, read);
                done += read;
                if (limitBytes > 0 && done > limitBytes) {
                    return DownloadStatus.OverLimit;
                }
                if (total > 0 && (int) (done * 100 / total) != lastPercent) {
                    lastPercent = (int) (done * 100 / total);
                    reportProgress(lastPercent);
                }
            }
            out.close();
            out = null;
            File saved = (autoRename == 1) ? getFreeFile(target) : target;
            if (saved.exists()) {
                saved.delete();
            }
            if (!tmp.renameTo(saved)) {
                return DownloadStatus.Fail;
            }
            successSaveFile(idx, saved);
            if (notifyOpenFile == 1 && ASUSWebstorage.downloadInterface != null) {
                try {
                    ASUSWebstorage.downloadInterface.notifyfileopen(saved.getAbsolutePath());
                } catch (RemoteException e) {
                }
            }
            return DownloadStatus.Success;
        } catch (Exception e) {
            Log.e(TAG, "download " + name + ": " + e.getMessage());
            return isCancel ? DownloadStatus.Cancel : DownloadStatus.Fail;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            if (tmp.exists()) {
                tmp.delete();
            }
            request = null;
        }
    }

    public void cancelDownload() {
        isCancel = true;
        HttpGet running = request;
        if (running != null) {
            running.abort();
        }
    }

    private File getFreeFile(File target) {
        String name = target.getName();
        int dot = name.lastIndexOf('.');
        String base = (dot > 0) ? name.substring(0, dot) : name;
        String ext = (dot > 0) ? name.substring(dot) : "";
        File file = target;
        for (int i = 1; file.exists(); i++) {
            file = new File(target.getParentFile(), base + "(" + i + ")" + ext);
        }
        return file;
    }

    protected void reportProgress(int progress) {
    }

    protected void saveFileSize(long fileSize) {
    }

    protected void successSaveFile(long idx, File file) {
    }

    /**
     * getInt is the value kept in download_queue.status: 0 done, 999 failed, -2 paused.
     */
    public static enum DownloadStatus {
        Success(0), Fail(999), Cancel(-2), FileExist(1), OverLimit(2);

        private final int key_id;

        private DownloadStatus(int keyId) {
            this.key_id = keyId;
        }

        public int getInt() {
            return this.key_id;
        }
    }
}
