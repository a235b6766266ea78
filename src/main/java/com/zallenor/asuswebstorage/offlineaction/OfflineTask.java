/*
 * Runs queued offline items one at a time on a single background thread. addTask appends to
 * taskList and starts a thread only when none is running, and run takes items under the same lock,
 * clearing isRunning when it finds the list empty. For each item, when offline preview is on in
 * the account config, run writes the item's data to shared preferences, merges the starred entries
 * from the server into the offline file list, and then calls addDownloadTask. addDownloadTask
 * picks the stored files still to fetch and hands them to OfflineDownloadTask as one batch.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;

/**
 * Worker of OfflineFileListService. Each queued item (STARTAG from the first run, or the last item
 * saved by an interrupted run) brings the offline_file_list table up to date with the starred
 * files on the server; then the files not yet stored locally are handed to OfflineDownloadTask.
 */
public class OfflineTask implements Runnable {
	private static final String TAG = "OfflineTask";
	/** fsItemId of the item that asks for a full starred-file sync. */
	public static final String STARTAG = "offline_start_tag";

	private Context context;
	private OfflineDownloadTask downloadTask;
	private final List<OfflineItem> taskList = new ArrayList<OfflineItem>();
	private boolean isRunning = false;

	public OfflineTask(Context context, OfflineDownloadTask downloadTask) {
		this.context = context;
		this.downloadTask = downloadTask;
	}

	/**
	 * The isRunning check shares one monitor with run's empty check, so an item added just as the
	 * thread finishes is either taken by that thread or starts a new one.
	 */
	public synchronized void addTask(OfflineItem item) {
		taskList.add(item);
		if (!isRunning) {
			isRunning = true;
			new Thread(this).start();
		}
	}

	/**
	 * Drops only items not yet taken from taskList; an item the thread has already taken is not
	 * interrupted by this call.
	 */
	public synchronized void stop() {
		taskList.clear();
		downloadTask.stop();
	}

	public synchronized boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		while (true) {
			OfflineItem item;
			synchronized (this) {
				if (taskList.isEmpty()) {
					isRunning = false;
					return;
				}
				item = taskList.remove(0);
			}
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
			// Without a config, or with offlinePreview other than 1, the item is dropped and not
			// queued again.
			if (apicfg == null || apicfg.offlinePreview != 1) {
				continue;
			}
			item.setDataToNowSharedPreferenced(context);
			syncStarredItems(apicfg);
			addDownloadTask();
		}
	}

	private void syncStarredItems(ApiConfig apicfg) {
		OfflineSearchTaskModel model = OfflineSearchTaskAction.doOfflineSearchTaskAction(context, apicfg);
		// On any failed search the table is left as it was, and run still calls addDownloadTask
		// for the rows already stored.
		if (model.getState() != OfflineSearchTaskModel.STATE_SUCCESS) {
			Log.e(TAG, "search state " + model.getState());
			return;
		}
		ArrayList<FsInfo> result = model.getSearchResult();
		OfflineTaskExtAct.offlineItemIsDelAct(context, apicfg, result);
		OfflineTaskExtAct.offlineItmeRecoverAct(context, apicfg, result);

		// The user's known ids go into a set, so each search entry is checked in constant time.
		// Only File entries whose id is not yet known are inserted, so folders and a repeated
		// search add no rows.
		HashSet<String> knownIds = new HashSet<String>();
		ArrayList<OfflineItem> known = OfflineFileListHelper.getAlignStarMarkOfflineList(context, apicfg.userid);
		if (known != null) {
			for (OfflineItem it : known) {
				knownIds.add(it.fsItemId);
			}
		}
		for (FsInfo fi : result) {
			if (fi.entryType == FsInfo.EntryType.File && !knownIds.contains(fi.id)) {
				OfflineFileListHelper.insertOfflineItem(context, toOfflineItem(apicfg, fi));
			}
		}
	}

	/**
	 * Queues the starred files that are not downloaded yet and not over the size limit, unless a
	 * download run is going on or the wifi-only setting forbids it now.
	 */
	public void addDownloadTask() {
		// The config is read again here, so a call that does not come from run checks the same
		// preconditions.
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg == null || apicfg.userid == null || apicfg.offlinePreview != 1) {
			return;
		}
		boolean wifiOnly = context.getSharedPreferences("aws", 0).getBoolean("wifi_limit", false);
		// Downloading is allowed only with internet, and, if wifi_limit is set, only on wifi. For
		// example, wifi_limit true on mobile data gives false. The flag is stored on downloadTask
		// even when nothing is queued after this.
		downloadTask.setDownload(ASUSWebstorage.haveInternet() && !(wifiOnly && !AWSFunction.isWifiConnect(context)));
		// A download run already going on is left alone; the files it lacks are queued on a later
		// call.
		if (!downloadTask.isDownload() || downloadTask.isRunning()) {
			return;
		}
		ArrayList<OfflineItem> items = OfflineFileListHelper.getAlignStarMarkOfflineList(context, apicfg.userid);
		if (items == null) {
			return;
		}
		String filter = ASUSWebstorage.accSetting == null ? null : ASUSWebstorage.accSetting.filefilter;
		List<OfflineItem> dwList = new ArrayList<OfflineItem>();
		for (OfflineItem it : items) {
			// A null or blank filter accepts every type. Otherwise the mediaType number must occur
			// anywhere in the filter text, so filter "13" accepts mediaType 1, 3 and 13.
			boolean typeOk = filter == null || filter.trim().length() == 0
					|| filter.indexOf(String.valueOf(it.mediaType)) > -1;
			// Skips rows whose original was deleted and rows already downloaded or over the size
			// limit; every other download status is queued again.
			if (it.isOriginalDeleted == 0 && it.downloadStatus != OfflineItem.DOWNLOAD_SUCCESS
					&& it.downloadStatus != OfflineItem.DOWNLOAD_OVER_LIMIT && typeOk) {
				dwList.add(it);
			}
		}
		if (!dwList.isEmpty()) {
			// The current config is given to the download task before the batch is added and
			// started.
			downloadTask.updateApiConfig(apicfg);
			downloadTask.addOnceDownloadTask(new OfflineOnceDownloadTask(dwList));
			downloadTask.start();
		}
	}

	private OfflineItem toOfflineItem(ApiConfig apicfg, FsInfo fi) {
		// The local path is root/id/display name, with root the app's external "offline" dir, or
		// the internal files dir's "offline" when the external dir is null.
		File root = context.getExternalFilesDir("offline");
		if (root == null) {
			root = new File(context.getFilesDir(), "offline");
		}
		String path = new File(new File(root, fi.id), fi.display).getAbsolutePath();
		long modifyTime = 0;
		try {
			// A missing or non-numeric last write time gives a modify time of 0.
			modifyTime = Long.parseLong(fi.attribute.getLastwritetime());
		} catch (Exception e) {
			modifyTime = 0;
		}
		return new OfflineItem(fi.id, apicfg.userid, fi.display, path, fi.parent, fi.entryType.value(), modifyTime,
				0, 1, toInt(fi.isbackup), ASUSWebstorage.getFileFilterNo(fi), System.currentTimeMillis(),
				OfflineItem.TYPE_ADD, toInt(fi.ispublic), fi.isgroupaware, toInt(fi.isowner), null, fi.contributor,
				OfflineItem.DOWNLOAD_PREPARE_TO_QUEUE);
	}

	/**
	 * A null or non-numeric flag becomes 0; for example null, "" and "true" all give 0.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
