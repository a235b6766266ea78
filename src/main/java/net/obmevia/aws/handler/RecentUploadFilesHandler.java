/*
 * Fetches the account's latest uploads and returns them as FsInfo entries wrapped in a
 * FolderBrowseReturn. The two-argument constructor first validates the API config, retrying on
 * connection errors and switching to the stored config "0" when the account is usable. Problems
 * are reported through the errMsg string rather than by throwing. The class also maps file names
 * to MIME-like types and list icons, and turns FileType selections into " or "-joined extension
 * query strings and a full-text search kind. path and pathId are plain state exposed through
 * accessors.
 */
package net.obmevia.aws.handler;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.GetLatestUploadsResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetLatestUploadsHelper;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;

/**
 * 提供檔案清單的最近上傳項目
 */
public class RecentUploadFilesHandler {
    final private static String TAG = RecentUploadFilesHandler.class.getSimpleName();
    /**
     * Empty means no error. Otherwise it holds a key such as "err.login.fail", or ">>" followed by
     * an exception message from getRecentUploads.
     */
    public String               errMsg = "";

    private Context             ctx = null;
    private ApiConfig           apicfg = null;
    public int naviTotal = -1;
    /**
     * Null until the first getRecentUploads call, which replaces it with a new list.
     */
    public List<FsInfo> fsInfos = null;

    private String _path = null;
    private String _pathId = null;

    /**
     * Leaves ctx and apicfg null and skips validation.
     */
    public RecentUploadFilesHandler() {
    }

    public List<FsInfo> getFsInfos() {
        return fsInfos;
    }

    public void setFsInfos(List<FsInfo> fsInfos) {
        this.fsInfos = fsInfos;
    }

    public void setPath(String path) {
        this._path = path;
    }

    public String getPath() {
        return this._path;
    }

    public void setPathId(String pathId) {
        this._pathId = pathId;
    }

    public String getPathId() {
        return this._pathId;
    }

    /**
     * @param ctx
     * @param apicfg
     */
    public RecentUploadFilesHandler(Context ctx, ApiConfig apicfg) {
        this.errMsg = "";
        this.ctx = ctx;
        this.apicfg = apicfg;
        // Validation starts with a retry count of 0, so construction ends with errMsg and apicfg
        // already set by its outcome.
        validateApicfg(ctx, apicfg, 0);
    }

    /**
     * @param ctx
     * @param apicfg
     * @param rtyCnt
     *            retry count. max: 3 times
     */
    public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt) {
        // OK clears errMsg and FREEZE sets the freeze key; both then switch apicfg to the stored
        // config "0". NG sets the fail key, and Err retries. Any other status leaves errMsg and
        // apicfg unchanged.
        LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
        if (aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE) {
            if (aaastat == LoginHandler.AAAStatus.FREEZE) {
                this.errMsg = "err.login.freeze";//帳號已經被凍結
            } else {
                this.errMsg = "";
            }
            this.apicfg = ASUSWebstorage.getApiCfg("0");
        } else if (aaastat == LoginHandler.AAAStatus.NG) {
            this.errMsg = "err.login.fail";//認證未通過
        } else if (aaastat == LoginHandler.AAAStatus.Err) {
            // Trace from rtyCnt 0 with repeated Err: 0 becomes 1 and recurses, 1 becomes 2 and
            // recurses, 2 becomes 3 and errMsg is set to "err.connect". That makes at most three
            // validations per call.
            rtyCnt++;
            if (rtyCnt >= 3) {
                this.errMsg = "err.connect";//連線失敗
            } else {
                validateApicfg(ctx, apicfg, rtyCnt);
            }
        }
    }

    public FolderBrowseReturn getRecentUploads(int top, int sortdirection) {
        fsInfos = new LinkedList<FsInfo>();

        // Every request uses this fixed target-root string together with the caller's top and
        // sortdirection.
        String targetroot = "0,-3,-5";
        BaseHelper apihelper = new GetLatestUploadsHelper(top, targetroot, sortdirection);
        GetLatestUploadsResponse response;
        try {
            // On failure errMsg gets ">>" plus the message and null is returned, with fsInfos left
            // as the empty new list. Callers must check for null.
            response = (GetLatestUploadsResponse) apihelper.process(apicfg);
        } catch (Exception e) {
            errMsg = ">>" + e.getMessage();
            e.printStackTrace();
            return null;
        }
        for (BaseEntry fi : response.getLLastestUploadsList()) {
            FsInfo ifi = new FsInfo(fi);
            fsInfos.add(ifi);
        }

        // Path fields are passed as empty strings, and top is passed on as given.
        FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", top);
        return fbr;
    }

    /**
     * A folder ("1") always gets the folder icon; otherwise the icon follows the type from
     * parseFileType. For example, "report.xlsx" gives "application/vnd.ms-excel" and the excel
     * icon, "a.rar" gives "application/zip" and the zip icon, and "index.html" gives "code" and
     * the code icon.
     */
    private int getBrowseRawIcon(String disp, String isFolder) {
        String tp = "";
        int rtn;
        if ("1".equals(isFolder)) {
            rtn = Res.drawable.icon_list_folder;
        } else {
            tp = parseFileType(disp);
            if (tp.startsWith("audio/")) {
                rtn = Res.drawable.icon_list_music;
            } else
                if (tp.startsWith("video/")) {
                rtn = Res.drawable.icon_list_video;
            } else
                    if (tp.startsWith("image/")) {
                rtn = Res.drawable.icon_list_photo;
            } else
                        if ("application/pdf".equals(tp)) {
                rtn = Res.drawable.icon_list_pdf;
            } else
                            if ("application/msword".equals(tp)) {
                rtn = Res.drawable.icon_list_doc;
            } else
                                if ("application/vnd.ms-excel".equals(tp)) {
                rtn = Res.drawable.icon_list_excel;
            } else
                                    if ("application/vnd.ms-powerpoint".equals(tp)) {
                rtn = Res.drawable.icon_list_ppt;
            } else
                                        if ("text/*".equals(tp)) {
                rtn = Res.drawable.icon_list_txt;
            } else
                                            if ("application/zip".equals(tp)) {
                rtn = Res.drawable.icon_list_zip;
            } else
                                                if ("application/epub+zip".equals(tp)) {
                rtn = Res.drawable.icon_list_epub;
            } else
                                                    if ("code".equals(tp)) {
                rtn = Res.drawable.icon_list_code;
            } else {
                rtn = Res.drawable.icon_list_other;
            }
        }
        return rtn;
    }

    public String parseFileType(String end) {
        end = end.substring(end.lastIndexOf(".") + 1, end.length()).toLowerCase();
        String type = "";
        if (end.equals("mp3")) {
            type = "audio/mp3";
        } else
            if (end.equals("m4a") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav") || end.equals("amr") || end.equals("3gpp")) {
            type = "audio/*";
        } else
                if (end.equals("avi") || end.equals("mp4") || end.equals("mpeg") || end.equals("mpg") || end.equals("m4v") || end.equals("mov") || end.equals("mkv") || end.equals("vob") || end.equals("vcd") || end.equals("svcd") || end.equals("rm") || end.equals("rmvb") || end.equals("divx")
                           || end.equals("wmv") || end.equals("3gp") || end.equals("3gpp") || end.equals("flv")) {
            type = "video/*";
        } else
                    if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else
                        if (end.equals("pdf")) {
            type = "application/pdf";
        } else
                            if (end.equals("doc") || end.equals("docx") || end.equals("rtf")) {
            type = "application/msword";
        } else
                                if (end.equals("xls") || end.equals("xlsx") || end.equals("xlsm")) {
            type = "application/vnd.ms-excel";
        } else
                                    if (end.equals("ppt") || end.equals("pptx")) {
            type = "application/vnd.ms-powerpoint";
        } else
                                        if (end.equals("txt") || end.equals("odt") || end.equals("ods") || end.equals("odp")) {
            type = "text/*";
        } else
                                            if (end.equals("zip") || end.equals("rar")) {
            type = "application/zip";
        } else if (end.equals("epub")) {
            type = "application/epub+zip";
        } else
                                                if (end.equals("htm") || end.equals("html") || end.equals("xml") || end.equals("js") || end.equals("css") || end.equals("java") || end.equals("aidl") || end.equals("vb") || end.equals("c") || end.equals("h")) {
            type = "code";
        } else {
            type = "*/*";
        }

        return type;
    }

    /**
     * 搜尋型態
     *
     */
    public enum SearchType {
        /**
         * 全文件搜尋 (FullText)
         */
        FULL_TEXT,
        /**
         * 資料庫搜尋
         */
        SQL
    }

    /**
     * Returns the space-separated " or " extension list for one type; ALL joins all four lists in
     * document, picture, video, music order. For example, DOC gives "pdf or doc or docx or html or
     * htm or txt".
     */
    private String FileType2Ext(FileType ft) {
        String rtn = "";
        switch (ft) {
        case ALL:
            rtn = DOC_EX + OR + PIC_EX + OR + VID_EX + OR + MUS_EX;
            break;
        case DOC:
            rtn = DOC_EX;
            break;
        case PIC:
            rtn = PIC_EX;
            break;
        case VIDEO:
            rtn = VID_EX;
            break;
        case MUSIC:
            rtn = MUS_EX;
            break;
        }
        return rtn;
    }

    /**
     * A null or empty array gives "". Otherwise the per-type lists are joined with OR, keeping any
     * duplicates. For example, {PIC, VIDEO} gives "jpeg or jpg or bmp or png or flv or 3gp".
     */
    private String makeExtStr(FileType[] ft) {
        StringBuffer sb = new StringBuffer();
        if (ft != null && ft.length > 0) {
            sb.append(FileType2Ext(ft[0]));
            for (int i = 1; i < ft.length; i++) {
                sb.append(OR).append(FileType2Ext(ft[i]));
            }
        }
        return sb.toString();
    }

    /**
     * 取得搜尋種類：含 ALL 則為 ALL，否則為 FILE
     *
     * @param fts
     */
    private FulltextQueryRequest.Kind getKind(FileType[] fts) {
        FulltextQueryRequest.Kind rtn = FulltextQueryRequest.Kind.FILE;
        for (FileType ft : fts) {
            if (ft == FileType.ALL) {
                rtn = FulltextQueryRequest.Kind.ALL;
                break;
            }
        }
        return rtn;
    }

    /**
     * ALL expands to every extension list in FileType2Ext and makes getKind return Kind.ALL.
     */
    public enum FileType {
        ALL, DOC, PIC, VIDEO, MUSIC;
    }

    /**
     * Includes the surrounding spaces, so joined lists read like "pdf or doc".
     */
    private final String OR = " or ";
    final String DOC_EX = "pdf or doc or docx or html or htm or txt";
    final String PIC_EX = "jpeg or jpg or bmp or png";
    final String VID_EX = "flv or 3gp";
    final String MUS_EX = "aac or ac3 or aiff or ape or flac or mp2 or mp3 or ogg or wav or wma";
}
