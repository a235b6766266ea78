/*
 * Mirrors the account's recently changed cloud files into a local offline folder. startSync first
 * revalidates the login through validateApicfg, which may replace the ApiConfig field, then
 * fetches the recent-change list and hands it to compareSync. compareSync queues a download item
 * for each eligible file that is missing locally or whose local length differs from the cloud
 * size, starts the download service, and then deletes local files whose names no longer appear in
 * the cloud list. Eligibility comes from canFileOffline, which combines a size cap with the
 * account's file-type filter through getFileFilterNo.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.os.RemoteException;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.DownloadService;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;

/**
 * 最近變更檔離線同步.
 */
public class RecentChangeOfflineModel {
    private Context ctx;
    /**
     * Replaced by validateApicfg on an OK or frozen login, so it must be read after that call
     * rather than relied on from construction.
     */
    private ApiConfig apicfg;
    /**
     * Set by compareSync on each run; getFileList reads this folder and every queued download item
     * is saved into it.
     */
    private File recentChangeDirectory;
    /**
     * Result of the last validateApicfg: empty on OK, a message key on freeze, bad credentials or
     * three connection errors, and null when the status matched none of these.
     */
    private String errMsg;

    /** 文件檔. */
    private static final String TP_DOCS  = " html htm xml xls xlsm ppt doc xlsx pptx docx odt ods odp pdf epub rtf txt";
    /** 圖檔. */
    private static final String TP_IMAGE = " jpg gif png jpeg bmp";
    /** 影片檔. */
    private static final String TP_VIDEO = " avi mp4 mpeg mpg m4v mov mkv vob vcd svcd rm rmvb divx wmv 3gp 3gpp flv";
    /** 聲音檔. */
    private static final String TP_MUSIC = " mp3";

    /**
     * 最近變更檔Sync物件Constructor.
     * @param ctx 執行Context
     * @param apicfg ApiConfig物件
     */
    public RecentChangeOfflineModel(final Context ctx, final ApiConfig apicfg) {
        this.apicfg = apicfg;
        this.ctx    = ctx;
    }

    /**
     * 執行最近變更檔Sync動作.
     * @return 成功/失敗
     */
    public boolean startSync() {
        boolean rtn = false;
        // False is returned and nothing is queued when offline work is disabled, the login check
        // leaves no token, the listing is null or has a status other than 0, or no download
        // interface is bound.
        if (ASUSWebstorage.canDoOffline()) {
            this.validateApicfg(this.ctx, this.apicfg, 0);
            if (this.apicfg != null && this.apicfg.getToken() != null) {
                final FolderBrowseHandler fbHandler = new FolderBrowseHandler(this.ctx, this.apicfg);
                final FolderBrowseReturn fbRtn      = fbHandler.getRecentChanges(20, 1, false);
                if (fbRtn != null && fbRtn.getStatus() == 0) {
                    if (ASUSWebstorage.downloadInterface != null) {
                        rtn = this.compareSync(fbRtn.getFsInfos());
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * 最近變更檔與目前Download Cache中的檔案差異Sync.
     * @param fsInfos 最近變更檔清單
     * @return 成功/失敗
     */
    private boolean compareSync(final List<FsInfo> fsInfos) {
        boolean rtn = false;
        // The folder is created on demand so getFileList and the queued downloads have a target.
        this.recentChangeDirectory = new File(ExternalStorageHandler.getRecentChangeOfflineRoot());
        if (!this.recentChangeDirectory.exists()) {
            this.recentChangeDirectory.mkdirs();
        }
        final Iterator<FsInfo> itms                = fsInfos.iterator();
        // Null when the folder is empty or holds only .nomedia; the checks below treat that as
        // nothing saved locally.
        final Map<String, File> savedFileList      = this.getFileList(this.recentChangeDirectory);
        DownloadItem downloadItem                  = null;
        Map<String, FsInfo> cloudFileMap           = null;
        FsInfo fsInfo                              = null;
        final String savePath                      = this.recentChangeDirectory.getAbsolutePath();
        while (itms.hasNext()) {
            fsInfo = itms.next();
            // Files are matched to local copies by display name and queued only while offline mode
            // is on and canFileOffline accepts them. Example: a local copy of 1000 bytes against a
            // cloud fsize of 1200 is queued again, while equal lengths are skipped.
            if (ASUSWebstorage.offlineObj.canOffline && this.canFileOffline(fsInfo)) {
                if (savedFileList == null
                        || !savedFileList.containsKey(fsInfo.display)
                        || (savedFileList.containsKey(fsInfo.display) && savedFileList.get(fsInfo.display).length() != fsInfo.fsize)) {
                    downloadItem                   = new DownloadItem();
                    downloadItem.userid            = this.apicfg.userid;
                    downloadItem.autoRename        = 0;
                    downloadItem.fileid            = Long.parseLong(fsInfo.id);
                    downloadItem.filename          = fsInfo.display;
                    downloadItem.notifyOpenFile    = 0;
                    downloadItem.savepath          = savePath;
                    downloadItem.size              = fsInfo.fsize;
                    DownloadQueueHelper.insertDownloadItem(this.ctx, downloadItem);
                }
            }
            // Every listed file is recorded here, eligible or not, so ineligible files still keep
            // their local copies from the deletion below; the map stays null when the list is
            // empty.
            if (cloudFileMap == null) {
                cloudFileMap = new HashMap<String, FsInfo>();
            }
            cloudFileMap.put(fsInfo.display, fsInfo);
        }
        // The flag is cleared and success reported once the loop ends, whether or not any item was
        // queued; the download start and cleanup run only if offline mode is still allowed.
        DownloadService.isOfflineProcessing = false;
        rtn = true;
        if (ASUSWebstorage.offlineObj.canOffline && ASUSWebstorage.canDoOffline()) {
            try {
                // A RemoteException from the service call is swallowed, so the cleanup still runs
                // and the result stays true.
                ASUSWebstorage.downloadInterface.startDownload();
            } catch (RemoteException e) {
            }
            if (savedFileList != null && savedFileList.size() > 0) {
                final Iterator<String> savedKeys = savedFileList.keySet().iterator();
                String key  = null;
                File delFile = null;
                while (savedKeys.hasNext()) {
                    key = savedKeys.next();
                    // Local files whose names are absent from the latest cloud list are removed;
                    // an empty cloud list leaves cloudFileMap null, so nothing is deleted.
                    if (cloudFileMap != null && !cloudFileMap.containsKey(key)) {
                        delFile = savedFileList.get(key);
                        if (delFile.exists()) {
                            delFile.delete();
                        }
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * 取得下載快取中的檔案清單.
     * @param directory 參考路徑
     * @return 檔案清單Map物件
     */
    private Map<String, File> getFileList(final File directory) {
        // Builds a name-to-File map of the folder's direct children, skipping .nomedia; it returns
        // null rather than an empty map when nothing else is there or the path is not a directory.
        Map<String, File> fileList = null;
        if (directory.isDirectory()) {
            final String children[] = directory.list();
            for (int i = 0; i < children.length; i++) {
                if (!children[i].equals(".nomedia")) {
                    if (fileList == null) {
                        fileList = new HashMap<String, File>();
                    }
                    fileList.put(children[i], new File(directory, children[i]));
                }
            }
        }
        return fileList;
    }

    /**
     * 驗證ApiConfig.
     * @param ctx     Context
     * @param apicfg  ApiConfig物件
     * @param rtyCnt Retry計數
     */
    public void validateApicfg(final Context ctx, final ApiConfig apicfg, int rtyCnt) {
        // errMsg is reset on every call, including each recursive retry.
        this.errMsg = null;
        final LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
        final String successCode   = "0";
        // OK and FREEZE both reload the config through getApiCfg with code "0", so startSync
        // continues with the refreshed field; NG leaves the field as it was.
        if (aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE ) {
            if (aaastat == LoginHandler.AAAStatus.FREEZE) {
                this.errMsg = "err.login.freeze";
            } else {
                this.errMsg = "";
            }
            this.apicfg = ASUSWebstorage.getApiCfg(successCode);
        } else if (aaastat == LoginHandler.AAAStatus.NG) {
            //帳號密碼有誤
            this.errMsg = "err.login.fail";
        } else if (aaastat == LoginHandler.AAAStatus.Err) {
            // Connection errors retry recursively: starting from 0, the count becomes 1 and then 2
            // with a new attempt each time, and the third error brings it to 3 and sets the
            // message, so at most three validation calls are made.
            rtyCnt++;
            if (rtyCnt >= 3) {
                this.errMsg = "err.connect";
            } else {
                this.validateApicfg(ctx, apicfg, rtyCnt);
            }
        }
    }

    /**
     * 檢查檔案Offline資格.
     * @param fsInfo 檔案資訊
     * @return 是否可轉Offline
     */
    private boolean canFileOffline(final FsInfo fsInfo) {
        boolean rtn = false;
        // 31457280 bytes is 30 × 1024 × 1024, so larger files are never taken offline; without
        // account settings nothing qualifies.
        if (fsInfo.fsize <= 31457280 && ASUSWebstorage.accSetting != null) {
            // A blank filter accepts every file type.
            if (ASUSWebstorage.accSetting.filefilter == null || ASUSWebstorage.accSetting.filefilter.trim().length() == 0) {
                rtn = true;
            } else {
                // The filter is searched as plain text for the type code. Example: with filter
                // "02", a .png maps to 1, which is not found, so it is rejected, while a .pdf maps
                // to 0 and is accepted. An unknown extension searches for "-1".
                if (ASUSWebstorage.accSetting.filefilter.indexOf(String.valueOf(this.getFileFilterNo(fsInfo))) > -1) {
                    rtn = true;
                }
            }
        }
        return rtn;
    }

    /**
     * 取得檔案型態代碼.
     * @param fsInfo 檔案資訊
     * @return 型態代碼
     */
    private int getFileFilterNo(final FsInfo fsInfo) {
        int rtn       = -1;
        // Only the text after the last dot counts, trimmed and lower-cased: "Photo.JPG" gives
        // "jpg" and code 1, "a.tar.gz" gives "gz" and stays -1, and so does a name with no dot.
        final int dotPos = fsInfo.display.lastIndexOf(".");
        if (dotPos > -1) {
            final String fileExt = fsInfo.display.substring(dotPos + 1).trim().toLowerCase();
            if (fileExt.equals("doc") || fileExt.equals("pdf") || fileExt.equals("docx") ||
                    fileExt.equals("html") || fileExt.equals("htm") || fileExt.equals("xml") ||
                    fileExt.equals("rtf") || fileExt.equals("xls")  || fileExt.equals("xlsx") ||
                    fileExt.equals("xlsm") || fileExt.equals("ppt")  || fileExt.equals("pptx") ||
                    fileExt.equals("txt") || fileExt.equals("odt") || fileExt.equals("ods") ||
                    fileExt.equals("odp") || fileExt.equals("epub")) {
                rtn = 0;
            } else if (fileExt.equals("jpg") || fileExt.equals("gif") || fileExt.equals("png") ||
                    fileExt.equals("jpeg") || fileExt.equals("bmp")) {
                rtn = 1;
            } else if (fileExt.equals("avi") || fileExt.equals("mp4")  || fileExt.equals("mpeg") ||
                    fileExt.equals("mpg") || fileExt.equals("m4v") || fileExt.equals("mov") ||
                    fileExt.equals("mkv") || fileExt.equals("vob")  || fileExt.equals("vcd") ||
                    fileExt.equals("svcd") || fileExt.equals("rm") || fileExt.equals("rmvb") ||
                    fileExt.equals("divx") || fileExt.equals("wmv")  || fileExt.equals("3gp") ||
                    fileExt.equals("3gpp") || fileExt.equals("flv")) {
                rtn = 2;
            } else if (fileExt.equals("mp3") || fileExt.equals("m4a") || fileExt.equals("mid") ||
                    fileExt.equals("xmf") || fileExt.equals("ogg")  || fileExt.equals("wav") ||
                    fileExt.equals("amr") || fileExt.equals("3gpp")) {
                rtn = 3;
            }
        }
        return rtn;
    }
}
