/*
 * Loads one listing for the browse screen in the background and turns it into a BrowseVo.
 * doInBackground reads the cache file first when browseCacheFirst is set. Otherwise it checks the
 * FolderBrowseHandler for a setup error and fetches through browse, which picks the server call by
 * browse type. It then caches the raw page and merges it into the shown rows with buildVo. The int
 * result picks the callback in onPostExecute. bv passes from the background step to the UI step,
 * set by buildVo or failVo before every return except RESULT_AUTH.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSDialogAsynTask;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.GetEntriesRequest;
import net.obmevia.aws.api.entity.GetEntriesResponse;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.RecentUploadFilesHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.vo.BrowseVo;

/**
 * Lists what bto asks for (a folder page, a search, a virtual list) into a BrowseVo. With
 * browseCacheFirst a cached page is returned (isCachData) when there is one; a listing from the
 * cloud is cached. With list (the rows shown so far) the new page is appended to it, for "browse
 * more". Folder listings also show their files still waiting in the upload queue. The outcome goes
 * to onSuccessRtn, onFailRtn, onFailAuth (login or token refused) or onConnectFail.
 */
public class BrowseToTask extends AWSDialogAsynTask {
	/**
	 * onPostExecute sends OK to onSuccessRtn, AUTH to onFailAuth and CONNECT to onConnectFail;
	 * FAIL, and any other value, goes to onFailRtn.
	 */
	private static final int RESULT_OK = 1;
	private static final int RESULT_FAIL = 0;
	private static final int RESULT_AUTH = -1;
	private static final int RESULT_CONNECT = -2;

	protected Context ctx;
	protected BrowseToObject bto;
	/**
	 * The rows already on screen; null is allowed and then the result holds only the new page.
	 */
	private List<FsInfo> list;
	private boolean browseCacheFirst;
	private String ownerId;
	private String privilege;
	private BrowseVo bv;

	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> list) {
		this(ctx, bto, list, false, null, null);
	}

	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> list, boolean browseCacheFirst) {
		this(ctx, bto, list, browseCacheFirst, null, null);
	}

	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> list, String ownerId, String privilege) {
		this(ctx, bto, list, false, ownerId, privilege);
	}

	/**
	 * Every constructor ends here; ownerId and privilege are used only to build the
	 * FolderBrowseHandler.
	 */
	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> list, boolean browseCacheFirst, String ownerId,
			String privilege) {
		super(ctx);
		this.ctx = ctx;
		this.bto = bto;
		this.list = list;
		this.browseCacheFirst = browseCacheFirst;
		this.ownerId = ownerId;
		this.privilege = privilege;
	}

	public void setDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Progress 0 and 100 bracket the work; the finally block sends 100 on every return and on
		// an exception.
		publishProgress(0);
		try {
			// A missing or unreadable cache falls through to the server.
			if (browseCacheFirst && readCache()) {
				return RESULT_OK;
			}
			FolderBrowseHandler fbHandler = new FolderBrowseHandler(ctx, bto.getApicfg(), ownerId, privilege);
			// Login failures skip failVo, since onFailAuth takes no BrowseVo. Any other non-empty
			// errMsg becomes a plain failure carrying that text.
			if (fbHandler.errMsg.equals("err.login.fail") || fbHandler.errMsg.equals("err.login.reject")) {
				return RESULT_AUTH;
			} else if (fbHandler.errMsg.equals("err.connect")) {
				return failVo(fbHandler.errMsg, RESULT_CONNECT);
			} else if (fbHandler.errMsg.length() > 0) {
				return failVo(fbHandler.errMsg, RESULT_FAIL);
			}
			// browse gets the config of getApiCfg("0"), while the handler was built with bto's
			// config. Only RecentUpload and the shared and collaboration lists use this one.
			FolderBrowseReturn fbRtn = browse(fbHandler, ASUSWebstorage.getApiCfg("0"));
			// A null page, which includes the exceptions caught in browse and getEntries, counts
			// as a connection failure; status 2 counts as an auth failure.
			if (fbRtn == null) {
				return failVo("err.connect", RESULT_CONNECT);
			} else if (fbRtn.getStatus() == 2) {
				return RESULT_AUTH;
			} else if (fbRtn.getStatus() != 0) {
				return failVo("status:" + fbRtn.getStatus(), RESULT_FAIL);
			}
			// Written before buildVo, so the cache holds only the server page, not the earlier
			// rows or the upload-queue rows.
			writeCache(fbRtn);
			buildVo(fbRtn.getFsInfos(), fbRtn.getParentId(), fbRtn.getFolderName(), fbRtn.getTotal());
			return RESULT_OK;
		} finally {
			publishProgress(100);
		}
	}

	private FolderBrowseReturn browse(FolderBrowseHandler fbHandler, ApiConfig apicfg) {
		int page = bto.getBrowsePage();
		int pageSize = bto.getPageSize();
		// The search and recent-upload calls only learn time versus other order and descending
		// versus other direction.
		boolean byTime = bto.getSortBy() == BrowseToObject.SortBy.Time;
		boolean desc = bto.getSortDirection() == BrowseToObject.SortDirection.Desc;
		switch (bto.getBrowseType()) {
		case Search:
			boolean fullText = "1".equals(bto.getSearch().getSrhopt());
			// The full search runs when choiceall is not "0", a choice is set, or ext is not "-";
			// otherwise the quick search runs.
			if (!"0".equals(bto.getSearch().getChoiceall()) || bto.getSearch().getChoice() != null
					|| !"-".equals(bto.getSearch().getExt())) {
				return fbHandler.searchFileDir(fullText, bto.getSearch().getName(), bto.getSearch().getMark(),
						bto.getSearch().getExt(), null, pageSize, bto.getSearchOffset(), byTime, desc);
			}
			return fbHandler.quickSearchFileDir(fullText, bto.getSearch().getName(), bto.getSearch().getMark(), null,
					pageSize, bto.getSearchOffset(), byTime, desc);
		case SavedSearch:
			return fbHandler.getSavedSearchList(false);
		case RecentChanges:
		// All three recent kinds make the same server call with the same arguments.
		case RecentMusic:
		case RecentPhotos:
			return fbHandler.getRecentChanges(pageSize, page, true);
		case RecentUpload:
			return new RecentUploadFilesHandler(ctx, apicfg).getRecentUploads(pageSize,
					bto.getSortDirection().getInt());
		case AllShares:
			return getEntries(apicfg, "shared", page, pageSize);
		case CollDataBrowse:
			return getEntries(apicfg, "collaboration", page, pageSize);
		case ShareCollection:
			FolderBrowseReturn fbRtn = null;
			try {
				// The folder id comes from the bound service; any failure here, including no
				// service bound, returns null and so a connection failure.
				fbRtn = fbHandler.browseFolder(String.valueOf(ASUSWebstorage.awsInterface.getShareCollectionFolderId()),
						page, pageSize, bto.getSortBy().getInt(), bto.getSortDirection().getInt());
			} catch (Exception e) {
				return null;
			}
			if (fbRtn != null) {
				// Each row's type is overwritten with ShareCollection.
				for (FsInfo fi : fbRtn.getFsInfos()) {
					fi.entryType = FsInfo.EntryType.ShareCollection;
				}
			}
			return fbRtn;
		default:
			return fbHandler.browseFolder(bto.getBrowseId(), page, pageSize, bto.getSortBy().getInt(),
					bto.getSortDirection().getInt());
		}
	}

	/**
	 * The cross-folder lists (shares, collaborations) of the given kind.
	 */
	private FolderBrowseReturn getEntries(ApiConfig apicfg, String kind, int page, int pageSize) {
		try {
			InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/",
					apicfg.isPrivate);
			GetEntriesResponse response = api.getEntries(
					new GetEntriesRequest(apicfg.userid, apicfg.getToken(), kind, page, pageSize));
			List<FsInfo> fsInfos = new ArrayList<FsInfo>();
			// Each entry keeps its owner in collOwnerId; the parent id and folder name of the
			// result are left empty.
			for (BaseEntry entry : response.getEntries()) {
				FsInfo fi = new FsInfo(entry);
				fi.collOwnerId = entry.getOwner();
				fsInfos.add(fi);
			}
			FolderBrowseReturn fbRtn = new FolderBrowseReturn(fsInfos, "", "", response.getTotalCount());
			fbRtn.setStatus(response.getStatus());
			return fbRtn;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gives the fail callbacks a BrowseVo carrying only the error text and passes the result code
	 * through.
	 */
	private int failVo(String errMsg, int result) {
		bv = new BrowseVo(bto);
		bv.setErrMsg(errMsg);
		return result;
	}

	/**
	 * The result: the rows so far (without the search bar and "more" rows), the queued uploads of
	 * the folder on its first page, this page, and a "more" row when the list has further pages.
	 */
	private void buildVo(List<FsInfo> pageItems, String parentId, String folderName, int total) {
		bv = new BrowseVo(bto);
		List<FsInfo> items = new ArrayList<FsInfo>();
		if (list != null) {
			for (FsInfo fi : list) {
				// Earlier BrowseMore and SearchBar rows are dropped, so the new page follows the
				// real rows and at most one more row ends the list.
				if (fi.entryType != FsInfo.EntryType.BrowseMore && fi.entryType != FsInfo.EntryType.SearchBar) {
					items.add(fi);
				}
			}
		}
		// Queue rows are added only on page 1 of a plain folder browse, so later pages do not
		// repeat them.
		if (bto.getBrowseType() == BrowseType.Browse && bto.getBrowsePage() == 1) {
			addUploadQueueItems(items);
		}
		items.addAll(pageItems);
		boolean paged = bto.getBrowseType() == BrowseType.Browse || bto.getBrowseType() == BrowseType.Search;
		// A more row is added when the offset plus this page's size is below total. For example,
		// offset 0 with 50 items and total 120 adds one. An empty page never adds one.
		if (paged && bto.isPageEnable()
				&& (bto.getSearchOffset() + pageItems.size()) < total && !pageItems.isEmpty()) {
			items.add(new FsInfo(FsInfo.EntryType.BrowseMore));
		}
		bv.setFsInfos(items);
		bv.setBrowseTotal(total);
		bv.setParentFolderId(parentId);
		if (folderName != null && folderName.length() > 0) {
			bv.setBrowseFolderName(folderName);
		}
	}

	private void addUploadQueueItems(List<FsInfo> items) {
		ApiConfig apicfg = bto.getApicfg();
		long folderId;
		// The home root id maps to folder 0; any other id that is not a number yields no queue
		// rows.
		if (bto.getBrowseId().equals("system." + apicfg.packageDisplay + ".home.root")) {
			folderId = 0;
		} else {
			try {
				folderId = Long.parseLong(bto.getBrowseId());
			} catch (NumberFormatException e) {
				return;
			}
		}
		for (UploadItem ui : UploadQueueHelper.getAllUploadNoReadyQueueByFolderId(ctx, apicfg.userid, folderId)) {
			FsInfo fi = new FsInfo(FsInfo.EntryType.File, ui.uploadFileName);
			// The id is the negated queue index; for example idx 7 gives "-7".
			fi.id = String.valueOf(-ui.idx);
			fi.fsize = ui.size;
			fi.isUploadQItem = true;
			fi.isReadOnly = true;
			fi.icon = Res.drawable.icon_uploading;
			items.add(fi);
		}
	}

	private boolean readCache() {
		File cache = bto.getCacheFile();
		if (!cache.exists()) {
			return false;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(cache));
			@SuppressWarnings("unchecked")
			List<FsInfo> pageItems = (List<FsInfo>) in.readObject();
			String parentId = (String) in.readObject();
			String folderName = (String) in.readObject();
			buildVo(pageItems, parentId, folderName, in.readInt());
			bv.setCachData(true);
			return true;
		} catch (Exception e) {
			cache.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private void writeCache(FolderBrowseReturn fbRtn) {
		File cache = bto.getCacheFile();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(cache));
			// Copied into an ArrayList, which is serializable whatever list type the handler
			// returned.
			out.writeObject(new ArrayList<FsInfo>(fbRtn.getFsInfos()));
			out.writeObject(fbRtn.getParentId());
			out.writeObject(fbRtn.getFolderName());
			out.writeInt(fbRtn.getTotal());
		} catch (Exception e) {
			// A failed write deletes the partial file, so a later readCache finds no cache and
			// goes to the server.
			cache.delete();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		dismissDialog();
		if (result == RESULT_OK) {
			onSuccessRtn(bv);
		} else if (result == RESULT_AUTH) {
			onFailAuth();
		} else if (result == RESULT_CONNECT) {
			onConnectFail();
		} else {
			onFailRtn(bv);
		}
	}

	protected void onSuccessRtn(BrowseVo bv) {
	}

	protected void onFailRtn(BrowseVo bv) {
	}

	protected void onFailAuth() {
	}

	/**
	 * The server could not be reached; shown as a failed listing unless overridden.
	 */
	protected void onConnectFail() {
		// bv here was set by failVo with the connection error text.
		onFailRtn(bv);
	}
}
