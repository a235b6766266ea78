package net.obmevia.aws.handler;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.BrowseFolderRequest;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.Criteria;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FulltextSearchHelper;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.FindPropfindModel;

/**
 * Cloud listings: a folder, the recent changes, searches and the saved searches.
 * Construction validates the login; a non-empty errMsg ("err.login.fail", "err.login.reject",
 * "err.login.freeze", "err.connect") means no listing should be asked for. A listing call returns
 * null on a connection failure (errMsg then starts with ">>"), otherwise a FolderBrowseReturn
 * carrying the server status.
 */
public class FolderBrowseHandler {
    private static final String TAG = FolderBrowseHandler.class.getSimpleName();
    public String errMsg = "";

    private Context ctx;
    private ApiConfig apicfg;
    private String ownerId;

    public FolderBrowseHandler(Context ctx, ApiConfig apicfg) {
        this(ctx, apicfg, null, null);
    }

    /**
     * @param ownerId owner of the collaboration folder being browsed (null for one's own space);
     *                it is kept on every listed entry as collOwnerId
     * @param privilege the current user's privilege there; rights per entry are checked by the
     *                  screens with CheckPrivilege
     */
    public FolderBrowseHandler(Context ctx, ApiConfig apicfg, String ownerId, String privilege) {
        this.ctx = ctx;
        this.apicfg = apicfg;
        this.ownerId = ownerId;
        validateApicfg(apicfg, 0);
    }

    private void validateApicfg(ApiConfig apicfg, int rtyCnt) {
        LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
        if (aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE) {
            this.errMsg = (aaastat == LoginHandler.AAAStatus.FREEZE) ? "err.login.freeze" : "";
            this.apicfg = ASUSWebstorage.getApiCfg("0");
        } else if (aaastat == LoginHandler.AAAStatus.NG) {
            this.errMsg = "err.login.fail";
        } else if (aaastat == LoginHandler.AAAStatus.Err) {
            rtyCnt++;
            if (rtyCnt >= 3) {
                this.errMsg = "err.connect";
            } else {
                validateApicfg(apicfg, rtyCnt);
            }
        } else {
            // OTP, captcha, unconfirmed mail and the like need an interactive login
            this.errMsg = "err.login.reject";
        }
    }

    public FolderBrowseReturn browseFolder(String folderId, int page, int pageSize, int sortBy, int sortDirection) {
        try {
            BrowseFolderResponse response = getInfoRelayApi().browseFolder(new BrowseFolderRequest(
                    apicfg.userid, apicfg.getToken(), folderId, page, pageSize, sortBy, sortDirection));
            FolderBrowseReturn fbr = new FolderBrowseReturn(toFsInfos(response.getEntries()),
                    response.getParent(), response.getDisplay(), response.getTotalCount());
            fbr.setStatus(response.getStatus());
            return fbr;
        } catch (Exception e) {
            Log.e(TAG, "browseFolder " + folderId + ": " + e.getMessage());
            errMsg = ">>" + e.getMessage();
            return null;
        }
    }

    /**
     * @param withSeparate put a date row before each day's entries
     */
    public FolderBrowseReturn getRecentChanges(int pageSize, int page, boolean withSeparate) {
        try {
            GetLatestChangeFilesResponse response = getInfoRelayApi().getLatestChangeFiles(
                    new GetLatestChangeFilesRequest(apicfg.userid, apicfg.getToken(), pageSize, page));
            List<FsInfo> fsInfos = toFsInfos(response.getEntries());
            FolderBrowseReturn fbr = new FolderBrowseReturn(withSeparate ? addSeparators(fsInfos) : fsInfos,
                    "", "", fsInfos.size());
            fbr.setStatus(response.getStatus());
            return fbr;
        } catch (Exception e) {
            Log.e(TAG, "getRecentChanges: " + e.getMessage());
            errMsg = ">>" + e.getMessage();
            return null;
        }
    }

    /**
     * Saved searches are the entries of the folder "savedSearch" beside "shareCollection" (under
     * "navigate" in the system root -23); the display of each is the text form of its Search.
     */
    public FolderBrowseReturn getSavedSearchList(boolean withSeparate) {
        FindPropfindModel finder = new FindPropfindModel(ctx, apicfg);
        String navigateId = finder.propfind("-23", "navigate", "system.folder");
        String folderId = (navigateId == null) ? null : finder.propfind(navigateId, "savedSearch", "system.folder");
        if (folderId == null) {
            return new FolderBrowseReturn(new LinkedList<FsInfo>(), "", "", 0);
        }
        FolderBrowseReturn fbr = browseFolder(folderId, 1, ASUSWebstorage.fbPageSize, 1, 0);
        if (fbr != null) {
            for (FsInfo fi : fbr.fsInfos) {
                fi.entryType = FsInfo.EntryType.SavedSearch;
            }
            if (withSeparate) {
                fbr.fsInfos = addSeparators(fbr.fsInfos);
            }
        }
        return fbr;
    }

    /**
     * @param isFullText search the file contents too, not only the names
     * @param name       key word ("-" or empty: any)
     * @param mark       "1": starred entries only
     * @param ext        extensions joined by " or ", e.g. "pdf or doc" ("-" or null: any)
     * @param inFolderId search only below this folder (null: the whole account)
     */
    public FolderBrowseReturn searchFileDir(boolean isFullText, String name, String mark, String ext, String inFolderId,
            int pageSize, int offset, boolean orderByTime, boolean orderDescending) {
        ArrayList<Criteria> criterias = new ArrayList<Criteria>();
        addCriteria(criterias, "keyword", name);
        addCriteria(criterias, "ext", ext);
        addCriteria(criterias, "marked", mark);
        addCriteria(criterias, "folder", inFolderId);
        criterias.add(new Criteria("fulltext", isFullText ? "1" : "0"));
        FulltextSearchHelper helper = new FulltextSearchHelper(pageSize, offset, criterias,
                orderByTime ? "lastwritetime" : "display", orderDescending ? 1 : 0, "", "");
        try {
            FulltextQueryResponse response = (FulltextQueryResponse) helper.process(apicfg);
            FolderBrowseReturn fbr = new FolderBrowseReturn(toFsInfos(response.getEntries()), "", "",
                    response.getTotalCount());
            fbr.setStatus(response.getStatus());
            return fbr;
        } catch (APIException e) {
            FolderBrowseReturn fbr = new FolderBrowseReturn(new LinkedList<FsInfo>(), "", "", 0);
            fbr.setStatus(e.status);
            return fbr;
        } catch (Exception e) {
            Log.e(TAG, "search " + name + ": " + e.getMessage());
            errMsg = ">>" + e.getMessage();
            return null;
        }
    }

    public FolderBrowseReturn quickSearchFileDir(boolean isFullText, String name, String mark, String inFolderId,
            int pageSize, int offset, boolean orderByTime, boolean orderDescending) {
        return searchFileDir(isFullText, name, mark, null, inFolderId, pageSize, offset, orderByTime, orderDescending);
    }

    private void addCriteria(List<Criteria> criterias, String field, String value) {
        if (value != null && value.trim().length() > 0 && !"-".equals(value.trim())) {
            criterias.add(new Criteria(field, value.trim()));
        }
    }

    private List<FsInfo> toFsInfos(List<BaseEntry> entries) {
        List<FsInfo> fsInfos = new LinkedList<FsInfo>();
        if (entries != null) {
            for (BaseEntry entry : entries) {
                FsInfo fi = new FsInfo(entry);
                fi.area = Integer.parseInt(apicfg.areaid);
                fi.collOwnerId = ownerId;
                fsInfos.add(fi);
            }
        }
        return fsInfos;
    }

    /**
     * Entries come newest first; a Separate row with the date goes before the first entry of each
     * day (by last write time).
     */
    private List<FsInfo> addSeparators(List<FsInfo> fsInfos) {
        List<FsInfo> rtn = new LinkedList<FsInfo>();
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String lastDay = null;
        for (FsInfo fi : fsInfos) {
            try {
                String day = df.format(new Date(Long.parseLong(fi.attribute.getLastwritetime()) * 1000));
                if (!day.equals(lastDay)) {
                    rtn.add(new FsInfo(FsInfo.EntryType.Separate, day));
                    lastDay = day;
                }
            } catch (Exception e) {
                // no usable time: the entry stays under the previous date row
            }
            rtn.add(fi);
        }
        return rtn;
    }

    private InfoRelayApi getInfoRelayApi() {
        return new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
    }
}
