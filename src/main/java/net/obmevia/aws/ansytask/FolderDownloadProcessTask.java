/*
 * Hands downloads to the download service on a background thread. The first constructor takes a
 * ready list. The second takes folders and a target path, and starts with an empty list that
 * collectFolder fills by walking each folder page by page, recursing into sub folders.
 * doInBackground passes the whole list to the download interface and starts downloads only when
 * startDownload is set. onPostExecute gives the same list to onGetAllDownloadList even after a
 * failure, so it may hold only part of a walk.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.os.RemoteException;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.homebox.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.DownloadItem;

/**
 * Puts files into the download queue and starts DownloadService. Given folders are walked on the
 * server, each file saved under the same sub folders below path; entries the user may not read
 * (ownerId/privilege of a collaboration) are left out. onGetAllDownloadList gets the queued items.
 */
public class FolderDownloadProcessTask extends AWSBaseAsynTask {
	private int area;
	private List<DownloadItem> downloadList;
	/**
	 * Only the first constructor sets this, so folder walks keep the default of true and always
	 * start the download.
	 */
	private boolean startDownload = true;
	private FsInfo[] folders;
	private String path;
	private String ownerId;
	private String privilege;

	public FolderDownloadProcessTask(Context context, int area, ApiConfig apicfg, List<DownloadItem> downloadList,
			boolean startDownload, String ownerId, String privilege) {
		super(context, apicfg);
		this.area = area;
		this.downloadList = downloadList;
		this.startDownload = startDownload;
		this.ownerId = ownerId;
		this.privilege = privilege;
	}

	public FolderDownloadProcessTask(Context context, int area, ApiConfig apicfg, FsInfo[] folders, String path,
			String ownerId, String privilege) {
		super(context, apicfg);
		this.area = area;
		this.folders = folders;
		this.path = path;
		this.ownerId = ownerId;
		this.privilege = privilege;
		this.downloadList = new LinkedList<DownloadItem>();
	}

	public void setIfDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		try {
			if (folders != null) {
				FolderBrowseHandler fbHandler = new FolderBrowseHandler(context, apicfg, ownerId, privilege);
				// A non-empty errMsg right after construction ends the task with 0 before any
				// folder is walked.
				if (fbHandler.errMsg.length() > 0) {
					return 0;
				}
				for (FsInfo folder : folders) {
					// Each top folder becomes a sub folder, named by its display name, under path.
					// One failed walk ends the task with 0.
					if (!collectFolder(fbHandler, folder.id, new File(path, folder.display).getAbsolutePath())) {
						return 0;
					}
				}
			}
			// An empty list counts as success without calling the service. A non-empty list with
			// no service bound returns 0.
			if (downloadList.isEmpty() || ASUSWebstorage.downloadInterface == null) {
				return downloadList.isEmpty() ? 1 : 0;
			}
			ASUSWebstorage.downloadInterface.addDownloadItemList(downloadList);
			if (startDownload) {
				ASUSWebstorage.downloadInterface.startDownload();
			}
			return 1;
		} catch (RemoteException e) {
			return 0;
		} finally {
			publishProgress(100);
		}
	}

	private boolean collectFolder(FolderBrowseHandler fbHandler, String folderId, String savePath) {
		// count covers every entry seen across pages, skipped ones included. Paging stops when
		// count reaches the server's total or a page comes back empty. For example, with pages of
		// 100 and a total of 250, the walk ends after page 3.
		int page = 1;
		int count = 0;
		FolderBrowseReturn fbRtn;
		do {
			fbRtn = fbHandler.browseFolder(folderId, page, ASUSWebstorage.fbPageSize, 1, 0);
			if (fbRtn == null || fbRtn.getStatus() != 0) {
				return false;
			}
			for (FsInfo fi : fbRtn.getFsInfos()) {
				count++;
				if (ownerId != null && !new CheckPrivilege(apicfg.userid, fi.contributor, ownerId, privilege).canRead) {
					continue;
				}
				if (fi.entryType == FsInfo.EntryType.Folder) {
					if (!collectFolder(fbHandler, fi.id, new File(savePath, fi.display).getAbsolutePath())) {
						return false;
					}
				} else if (fi.entryType == FsInfo.EntryType.File) {
					DownloadItem di = new DownloadItem(apicfg.userid, area, Long.parseLong(fi.id), savePath, fi.display,
							fi.fsize, fi.fileUploadTime);
					// Files flagged as a privacy risk are still queued, with that status set on
					// the item.
					if (fi.isprivacyrisk) {
						di.status = DownloadItem.PRIVACY_RISK;
					}
					downloadList.add(di);
				}
			}
			page++;
		} while (!fbRtn.getFsInfos().isEmpty() && count < fbRtn.getTotal());
		return true;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result != 1) {
			AWSToast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		}
		onGetAllDownloadList(downloadList);
	}

	/**
	 * Called with the items handed to the download queue (possibly none).
	 */
	protected void onGetAllDownloadList(List<DownloadItem> downloadItem) {
	}
}
