/*
 * Runs a bound service that keeps local copies of files. onCreate builds one OfflineDownloadTask
 * and an OfflineTask that shares it, and the binder's five calls hand work and queries to those
 * two objects. onDestroy and the binder's logout both stop the offline task.
 */
package com.zallenor.asuswebstorage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zallenor.asuswebstorage.offlineaction.OfflineDownloadTask;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.offlineaction.OfflineTask;

/**
 * Keeps local copies of the starred files (offline_file_list). Bound through
 * OfflineServiceInterface; the work is done by OfflineTask and OfflineDownloadTask.
 */
public class OfflineFileListService extends Service {
	private OfflineDownloadTask downloadTask;
	private OfflineTask offlineTask;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both tasks are built here, and downloadTask must exist first because it is passed into
		// OfflineTask. updateApiConfig later re-reads the same "0" config into it.
		downloadTask = new OfflineDownloadTask(getApplicationContext(), ASUSWebstorage.getApiCfg("0"));
		offlineTask = new OfflineTask(getApplicationContext(), downloadTask);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		offlineTask.stop();
		super.onDestroy();
	}

	private final OfflineServiceInterface.Stub mBinder = new OfflineServiceInterface.Stub() {

		@Override
		public void updateApiConfig() {
			downloadTask.updateApiConfig(ASUSWebstorage.getApiCfg("0"));
		}

		@Override
		public void addInfoToTaskList(OfflineItem item) {
			// A null item, which the Stub produces when the Proxy sent a presence flag of 0, is
			// dropped without adding anything.
			if (item != null) {
				offlineTask.addTask(item);
			}
		}

		@Override
		public void addOfflineDonwloadTask() {
			offlineTask.addDownloadTask();
		}

		@Override
		public boolean isWorking() {
			// Reports busy if either task is running, for example while the download task finishes
			// after the offline task has stopped.
			return offlineTask.isRunning() || downloadTask.isRunning();
		}

		@Override
		public void logout() {
			offlineTask.stop();
		}
	};
}
