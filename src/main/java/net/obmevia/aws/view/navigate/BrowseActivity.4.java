package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.AWSToast;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.codec.Base64;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener {

	public BrowseToObject bto;

	private int copyEXCount;

	/**
	 * Refresh the icons of the visible ListView rows
	 * 
	 * @param lv
	 *            the list view to refresh
	 */
	private void displayList(AbsListView lv) {

		int start = lv.getFirstVisiblePosition();
		int c = lv.getChildCount();
		for (int i = 0; i < c; i++) {
			BrowserViewHolder _bvh;

			View view_ = lv.getChildAt(i);
			if (view_.getTag() == null)
				continue;
			if (!(view_.getTag() instanceof BrowserViewHolder))
				continue;
			_bvh = (BrowserViewHolder) view_.getTag();

			ImageView ivIcon = (ImageView) view_.findViewById(Res.id.iconid);
			ImageView ivIconstar = (ImageView) view_.findViewById(Res.id.iconstar);
			// Only rows whose position falls inside the adapter list are refreshed.
			if (ba != null && ba.list != null && start + i < ba.list.size()) {
				int item = start + i;
				FsInfo fi = (FsInfo) ba.list.get(item);
				try {
					// Rows already showing the uploaded icon are not looked up again on later
					// refreshes.
					if (fi.isUploadQItem && fi.icon != Res.drawable.icon_uploadok) {
						// Upload-queue entries sit in the list under the negated queue id, so the
						// id is negated back for the lookup. Status 0 marks the row as uploaded, a
						// positive status marks it as failed, and a negative status leaves the
						// icon as it is. A non-numeric id throws, which leaves the icon unchanged.
						UploadItem ui = UploadQueueHelper.getUploadQueueItem(this, -1 * Long.valueOf(fi.id));
						if (ui != null) {
							if (ui.status == 0) {
								fi.icon = Res.drawable.icon_uploadok;
							} else if (ui.status > 0) {
								fi.icon = Res.drawable.icon_uploaderr;
							}
						}

						_bvh.icon.setImageResource(fi.icon);
					}
				} catch (Exception e1) {
				}

				if (fi.icon == Res.drawable.icon_list_photo) {
					try {
						String snapshot = ba.getThumbnailUrl(apicfg, Long.valueOf(_bvh.getFid()), 1);
						_bvh.icon.setTag(("icon" + _bvh.getFid()));
						ImageLoader.getInstance().displayImage(snapshot, _bvh.icon);
					} catch (Exception e) {

					}
				} else if (fi.icon == Res.drawable.icon_list_video) {
					try {
						// The token is the Base64 of "fi=<fid>,pv=1" (for file 123,
						// "fi=123,pv=1"). It is URL-decoded before it goes into the snapshot path.
						String token_fs_pid = Base64.encodeToBase64String("fi=" + _bvh.getFid() + "," + "pv=1");
						String snapshot = "https://" + apicfg.getWebRelay() + "/webrelay/getvideosnapshot/" + apicfg.getToken() + "/" + URLDecoder.decode(token_fs_pid)
								+ ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
						_bvh.icon.setTag(("icon" + _bvh.getFid()));
						ImageLoader.getInstance().displayImage(snapshot, _bvh.icon);
					} catch (Exception e) {
					}
				} else if (fi != null && fi.entryType != EntryType.SearchBar && (_bvh.icon != null)) {
					if (fi.entryType == EntryType.ShareCollection) {
						_bvh.icon.setImageResource(Res.drawable.icon_list_folder);
					} else {

						_bvh.icon.setImageResource(fi.icon);
					}
				}

				// This runs after the branches above, so a folder always ends up with the folder
				// icon, whatever fi.icon holds.
				if (fi.entryType == EntryType.Folder) {
					_bvh.icon.setImageResource(Res.drawable.icon_list_folder);
				}

			}
		}
	}

	/***
	 * On List item selected, display the checked mark
	 * *
	 */
	private void setChecked(BrowserViewHolder bvh) {
		// The selection lives in the adapter's hm, keyed by list position. A second tap on the
		// same row removes it again.
		FsInfo fi = (FsInfo) ba.list.get(bvh.getIndexOfList());
		// Only files and folders can be selected. Any other kind just triggers a redraw.
		if (fi.entryType == EntryType.File || fi.entryType == EntryType.Folder) {
			if (((BrowseAdapter) ba).hm == null) {
				((BrowseAdapter) ba).hm = new HashMap<Integer, FsInfo>();
			}
			if (((BrowseAdapter) ba).hm.get(bvh.getIndexOfList()) == null) {
				((BrowseAdapter) ba).hm.put(bvh.getIndexOfList(), fi);
			} else {
				((BrowseAdapter) ba).hm.remove(bvh.getIndexOfList());
			}
		}
		ba.notifyDataSetChanged();
		if (findViewById(Res.id.selectmodeoption) != null) {
			findViewById(Res.id.selectmodeoption).setVisibility(View.VISIBLE);
			// Select-mode actions are enabled only while at least one item is selected.
			if (((BrowseAdapter) ba).hm == null || ((BrowseAdapter) ba).hm.size() == 0)
				enableSelectMode(false);
			else
				enableSelectMode(true);
		}

	}

	public void moveToFunction(ArrayList<String> inputFids,int resultCode) {
		Intent it = new Intent();
		it.setClass(this, SelectMoveToActivity.class);

		it.putExtra("windowtitle", getString(Res.string.window_choose_move_to_location));
		it.putExtra("rulesave", getString(Res.string.btn_move));
		it.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
		it.putExtra("currentTargetFolderDisplay", getString(Res.string.navigate_root_my_syncfolder));
		it.putExtra("exe_folders", inputFids);		
		startActivityForResult(it, resultCode);

	}

	/**
	 * move to contextmenu callback
	 * 
	 * @param v
	 *            View
	 */
	public void moveto(View v) {
		ArrayList<String> inputfids = null;
		// Only folders are collected. If no folder is selected the list stays null, and the picker
		// receives a null exe_folders extra.
		for (Integer key : ((BrowseAdapter) ba).hm.keySet()) {
			FsInfo fi = (FsInfo) ((BrowseAdapter) ba).hm.get(key);
			if (fi.entryType == EntryType.Folder) {
				if (inputfids == null)
					inputfids = new ArrayList<String>();
				inputfids.add(fi.id);
			}
		}
		moveToFunction(inputfids,900);

	}

	/**
	 * download contextmenu callback
	 * 
	 * @param v
	 *            View
	 */

	public void downloadAll(View v) {
		ArrayList<FsInfo> FiList = new ArrayList<FsInfo>();
		for (Integer key : ((BrowseAdapter) ba).hm.keySet()) {
			FsInfo fi = (FsInfo) ((BrowseAdapter) ba).hm.get(key);
			FiList.add(fi);
		}
		downloadFiles(FiList);
	}

	/**
	 * copy contextmenu callback
	 * 
	 * @param v
	 *            View
	 */

	public void copyAll(View v) {
		ArrayList<String> fileId = new ArrayList<String>();

		boolean isFolderCheck = false;

		boolean isCheckInfected = false;

		// A selected folder or infected item blocks the whole copy. Both warnings can show
		// together, and then nothing is copied.
		for (Integer key : ((BrowseAdapter) ba).hm.keySet()) {
			FsInfo fi = (FsInfo) ((BrowseAdapter) ba).hm.get(key);
			boolean isFile = false;

			if (fi.entryType == EntryType.File) {
				isFile = true;
			} else if (fi.entryType == EntryType.Folder && !isFolderCheck) {
				isFolderCheck = true;
			}

			if ("1".equals(fi.isinfected)) {
				isFile = false;
				isCheckInfected = true;
			}

			if (isFile) {
				fileId.add(fi.id);
			}

		}

		int integer = 0;

		if (isFolderCheck) {
			integer++;
		}

		if (isCheckInfected) {
			integer++;
		}

		if (integer > 0)
			copyEXCount = 0;

		if (isFolderCheck) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(Res.string.dialog_warning);
			dialog.setMessage(Res.string.copy_item_folder);
			dialog.setPositiveButton(Res.string.Btn_confirm, null);

			dialog.show();
		}

		if (isCheckInfected) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(Res.string.dialog_warning);
			dialog.setMessage(Res.string.data_infected_cannot_copy);
			dialog.setPositiveButton(Res.string.Btn_confirm, null);

			dialog.show();
		}

		if (isFolderCheck || isCheckInfected) {
			return;
		}

		// Passing -1 for both counts makes them equal, so the folder picker opens at once.
		copyFile(fileId, bto.getCollOwnerId(), -1, -1);
	}

	public void quickMenu(View v) {
		BrowserViewHolder bvh = (BrowserViewHolder) v.getTag();
		// In select mode a tap only toggles files. Folders and other kinds are ignored here.
		if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
			String kind = bvh.getKind();
			if (kind.equals(FsInfo.EntryType.File.getString())) {
				setChecked(bvh);
			}
		} else {
			FsInfo fi = (FsInfo) ba.list.get(bvh.getIndexOfList());
			// Read-only rows open nothing, except that upload-queue items open the upload queue.
			if (fi.isReadOnly) {
				if (fi.isUploadQItem) {
					startActivity(new Intent().setClass(this, UploadQueueActivity.class));
				}
			} else if (fi.entryType == EntryType.Folder) {
				// Long.parseLong throws on a non-numeric folder id. The account's quick upload
				// folder gets its own menu.
				if (ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder == Long.parseLong(fi.id))
					showDefaultUploadFolderContextMenu(bvh.getIndexOfList());
				else
					showFolderContextMenu(bvh.getIndexOfList());
			} else if (fi.entryType == EntryType.File && fi.entryType != EntryType.NUll && fi.entryType != EntryType.Separate && fi.entryType != EntryType.Process) {
				// Infected files skip the download-queue check and always get the plain file menu.
				if (fi.isinfected != null && fi.isinfected.equals("1")) {
					showFileContextMenu(bvh.getIndexOfList());
				} else {
					DownloadItem DI = DownloadQueueHelper.getDownloadQueueItemByFileId(this, apicfg.userid, Long.valueOf(fi.id));
					// A download that has any status other than Success sends the user to the
					// download queue instead of opening a menu.
					if (DI != null && DI.status != DownloadModel.DownloadStatus.Success.getInt()) {
						startActivity(new Intent().setClass(this, DownloadQueueActivity.class));
					} else {
						// 524288000 bytes is 500 × 1024 × 1024, or 500 MiB. Files of that size or
						// larger get the over-cache menu instead of the normal file menu.
						if (fi.fsize >= 524288000) {
							showOverCacheFileContextMenu(bvh.getIndexOfList());
						} else {
							showFileContextMenu(bvh.getIndexOfList());
						}
					}
				}
			}
		}
	}

	/**
	 * Files Copy to specific path; opens the target folder picker only when
	 * copyCount equals alertCount
	 * 
	 * @param fileId
	 *            Files IDs
	 */

	public void copyFile(ArrayList<String> fileId, String owner, int copyCount, int alertCount) {

		// If the counts differ, nothing happens.
		if (copyCount == alertCount) {
			Bundle b = new Bundle();
			b.putString("currentTargetFolder", apicfg.MySyncFolderId);
			b.putString("currentTargetFolderDisplay", getString(Res.string.navigate_root_my_syncfolder));
			b.putStringArrayList("fileid", fileId);
			b.putString("provide_user_id", owner);

			// The collaboration edit screens always send is_group_aware as true. Other screens
			// take the value from bto.
			if (this instanceof CollaborationEditByOthersBrowseActivity || this instanceof CollaborationEditBrowseActivity) {
				b.putBoolean("is_group_aware", true);
			} else {
				b.putBoolean("is_group_aware", bto.isGroupAware());
			}

			Intent it = new Intent(this, SelectCopyFolderActivity.class);
			it.putExtras(b);
			startActivityForResult(it, 901);
		}
	}

	/* 下載單個檔案 */
	protected void downloadFile(Context context, FsInfo FI) {

		// This reads the config stored under "0", not the activity's apicfg field. Nothing happens
		// unless enableDownloadAndOpen is 1.
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg != null && apicfg.enableDownloadAndOpen == 1) {

			String file_ext = "";
			String filename = FI.display;
			int last_index = filename.lastIndexOf(".");

			// Only a dot after the first character starts an extension. So ".profile" or "notes"
			// give an empty extension, and the cache name then ends in a dot.
			if (last_index > 0) {
				file_ext = filename.substring(last_index + 1);
				file_ext = file_ext.toLowerCase();
			}

			// 依照檔案的id與最後上傳的時間來檢查快取是否存在
			File cacheFile = null;
			long filetime = 0;
			try {
				filetime = Long.valueOf(FI.attribute.getLastwritetime()) * 1000;
			} catch (Exception e) {
			}
			// The cache name is id.time.ext, with the last write time converted from seconds to
			// milliseconds. For example, id 42, a write time of 1700000000 and "Doc.PDF" give
			// "42.1700000000000.pdf". If the time can't be parsed it stays 0.
			cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(), FI.id + "." + filetime + "." + file_ext);
			// The cached copy is used only when its length equals fsize and its modified time
			// equals that write time. Otherwise the file is fetched from the server when online.
			if (cacheFile.length() == FI.fsize && cacheFile.lastModified() == filetime) {
				downloadOfflineFile(context, FI, cacheFile.getAbsolutePath());
			} else {
				// check for getting data from server or not
				if (ASUSWebstorage.haveInternet()) {
					Intent it = new Intent();
					it.putExtra("fi.display", FI.display);
					it.putExtra("fi.id", Long.valueOf(FI.id));
					it.putExtra("fi.si", FI.fsize);
					it.putExtra("fi.fileUploadTime", Long.valueOf(FI.fileUploadTime));
					it.putExtra("fi.privacyrisk", FI.isprivacyrisk);
					it.setClass(context, FolderActivity.class);
					startActivity(it);
				} else {
					AWSToast.makeText(context.getApplicationContext(), Res.string.dialog_na_server_fail, 1).show();
				}
			}
		}
	}

	/* 下載多個檔案 */
	protected void downloadFiles(ArrayList<FsInfo> FIList) {

		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg != null && apicfg.enableDownloadAndOpen == 1) {
			File cacheFile = null;

			boolean isDownload = false;

			ArrayList<String> multi_fi_display = new ArrayList<String>();
			ArrayList<Long> multi_fi_id = new ArrayList<Long>();
			ArrayList<Long> multi_fi_si = new ArrayList<Long>();
			ArrayList<Long> multi_fi_fileUploadTime = new ArrayList<Long>();
			ArrayList<Boolean> multi_fi_privacyrisk = new ArrayList<Boolean>();

			ArrayList<String> multi_folder_display = new ArrayList<String>();
			ArrayList<Long> multi_folder_id = new ArrayList<Long>();
			ArrayList<Boolean> multi_folder_privacyrisk = new ArrayList<Boolean>();

			// Files already in the cache are opened right away, one activity each, while the loop
			// is still gathering the rest. Entries that are neither a file nor a folder are
			// skipped.
			for (int i = 0; i < FIList.size(); i++) {
				if (FIList.get(i).entryType == FsInfo.EntryType.File) {

					String file_ext = "";
					String filename = FIList.get(i).display;
					int last_index = filename.lastIndexOf(".");

					if (last_index > 0) {
						file_ext = filename.substring(last_index + 1);
						file_ext = file_ext.toLowerCase();
					}

					// 依照檔案的id與最後上傳的時間來檢查快取是否存在
					long filetime = 0;

					try {
						filetime = Long.valueOf(FIList.get(i).attribute.getLastwritetime()) * 1000;
					} catch (Exception e) {

					}

					cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(), FIList.get(i).id + "." + filetime + "." + file_ext);

					if (cacheFile.length() == FIList.get(i).fsize && cacheFile.lastModified() == filetime) {
						downloadOfflineFile(this, FIList.get(i), cacheFile.getAbsolutePath());
					} else {
						// check for getting data from server or not
						if (ASUSWebstorage.haveInternet()) {
							isDownload = true;
							multi_fi_display.add(FIList.get(i).display);
							multi_fi_id.add(Long.valueOf(FIList.get(i).id));
							multi_fi_si.add(Long.valueOf(FIList.get(i).fsize));
							multi_fi_fileUploadTime.add(Long.valueOf(FIList.get(i).fileUploadTime));
							multi_fi_privacyrisk.add(FIList.get(i).isprivacyrisk);
						} else {
							// Losing the connection stops the loop and clears isDownload, so
							// nothing collected so far is sent. Cached files opened earlier in the
							// loop stay open.
							isDownload = false;
							AWSToast.makeText(BrowseActivity.this, Res.string.dialog_na_server_fail, 1).show();
							break;
						}
					}
				} else if (FIList.get(i).entryType == FsInfo.EntryType.Folder) {
					if (ASUSWebstorage.haveInternet()) {
						isDownload = true;
						multi_folder_display.add(FIList.get(i).display);
						multi_folder_id.add(Long.valueOf(Long.parseLong(FIList.get(i).id)));
						multi_folder_privacyrisk.add(FIList.get(i).isprivacyrisk);
					} else {
						isDownload = false;
						AWSToast.makeText(BrowseActivity.this, Res.string.dialog_na_server_fail, 1).show();
						break;
					}

				}
			}

			if (isDownload) {
				Intent it = new Intent();
				it.putExtra("all_download", true);

				if (!multi_fi_display.isEmpty()) {
					String[] fi_display = new String[multi_fi_display.size()];
					multi_fi_display.toArray(fi_display);
					long[] fi_id = new long[multi_fi_id.size()];
					long[] fi_si = new long[multi_fi_si.size()];
					long[] fi_fileUploadTime = new long[multi_fi_fileUploadTime.size()];
					boolean[] fi_privacyrisk = new boolean[multi_fi_privacyrisk.size()];

					// The arrays are parallel: index i in each array describes the same file.
					for (int i = 0; i < multi_fi_id.size(); i++) {
						fi_id[i] = multi_fi_id.get(i);
						fi_si[i] = multi_fi_si.get(i);
						fi_fileUploadTime[i] = multi_fi_fileUploadTime.get(i);
						fi_privacyrisk[i] = multi_fi_privacyrisk.get(i);
					}
					it.putExtra("fi.display", fi_display);
					it.putExtra("fi.id", fi_id);
					it.putExtra("fi.si", fi_si);
					it.putExtra("fi.fileUploadTime", fi_fileUploadTime);
					it.putExtra("fi.privacyrisk", fi_privacyrisk);
				}

				if (!multi_folder_display.isEmpty()) {

					String[] folder_display = new String[multi_folder_display.size()];
					multi_folder_display.toArray(folder_display);
					long[] folder_id = new long[multi_folder_id.size()];
					boolean[] folder_privacyrisk = new boolean[multi_folder_privacyrisk.size()];

					for (int i = 0; i < folder_id.length; i++) {
						folder_id[i] = multi_folder_id.get(i);
						folder_privacyrisk[i] = multi_folder_privacyrisk.get(i);
					}

					it.putExtra("folder.display", folder_display);
					it.putExtra("folder.id", folder_id);
					it.putExtra("folder.privacyrisk", folder_privacyrisk);
				}

				it.setClass(this, FolderActivity.class);
				startActivity(it);
			}
		}
	}

	/* 開啟下載的離線檔案 */
	protected void downloadOfflineFile(Context context, FsInfo FI, String localpath) {
		Intent it = new Intent();
		it.putExtra("fi.display", FI.display);
		it.putExtra("fi.id", Long.valueOf(FI.id));
		it.putExtra("fi.si", FI.fsize);
		// offlineFile carries the local path. No upload time is sent in this case.
		it.putExtra("offlineFile", localpath);
		it.setClass(context, FolderActivity.class);
		startActivity(it);
	}

	/****
	 * Longclick Context Menu for folder item
	 */

	protected void showFolderContextMenu(int it) {
		final FsInfo fi = (FsInfo) ba.list.get(it);
		String[] content = getResources().getStringArray(Res.array.folder_marked_long_click);

		TypedArray contenticon = getResources().obtainTypedArray(Res.array.folder_marked_long_click_icon);
		AWSBaseContextMenuDialogCreater contextmenuDialog = new AWSBaseContextMenuDialogCreater(BrowseActivity.this, apicfg, ba, it, 3);
		contextmenuDialog.setContextMenuListener(this);
		AlertDialog ad = contextmenuDialog.getAlertDialog(null, content, contenticon);
		ad.show();
	}

	protected void showDefaultUploadFolderContextMenu(int it) {
		final FsInfo fi = (FsInfo) ba.list.get(it);
		String[] content = getResources().getStringArray(Res.array.default_uploadfolder_marked_long_click);

		TypedArray contenticon = getResources().obtainTypedArray(Res.array.default_uploadfolder_marked_long_click_icon);
		AWSBaseContextMenuDialogCreater contextmenuDialog = new AWSBaseContextMenuDialogCreater(BrowseActivity.this, apicfg, ba, it, 2);
		contextmenuDialog.setContextMenuListener(this);

		AlertDialog ad = contextmenuDialog.getAlertDialog(null, content, contenticon, true, true, true, false);
		ad.show();
	}

}
