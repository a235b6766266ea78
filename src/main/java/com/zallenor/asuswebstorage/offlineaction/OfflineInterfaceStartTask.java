/*
 * Waits on a background thread for the bound offline service interface to appear, then asks it to
 * refresh its API config. Only on the first run recorded in the "aws" preferences does it also
 * queue a start marker item.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;

public class OfflineInterfaceStartTask implements Runnable {

	private Context context;
	private ApiConfig apicfg;
	private boolean isStart;

	public OfflineInterfaceStartTask(Context context, ApiConfig apicfg) {
		this.context = context;
		this.apicfg = apicfg;
	}

	public void start() {
		Log.e("OfflineInterfaceStartTask", "thread start");
		isStart = true;
		Thread t = new Thread(this);
		t.start();
	}
	// AIDL need to wait for service connect
	@Override
	public void run() {
		// Spins without sleeping until ASUSWebstorage.offlineInterface is set; the body then runs
		// once and the loop ends.
		while (isStart) {
			if (ASUSWebstorage.offlineInterface == null) {
				continue;
			}
			try {
				ASUSWebstorage.offlineInterface.updateApiConfig();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

			// for first use add tasks
			SharedPreferences sp = context.getSharedPreferences("aws", 0);
			boolean isFirstBrowseFlag = sp.getBoolean("is_first_offline", true);
			if (isFirstBrowseFlag) {
				Log.e("HomeActivity", "do first");
				// The flag is committed before the add, so it stays cleared even if
				// addInfoToTaskList throws.
				sp.edit().putBoolean("is_first_offline", false).commit();
				// Marker item: fsItemId is OfflineTask.STARTAG, type 1, modifyTime -999,
				// lastUpdateTime now, isOwner 1 and downloadStatus -1, which equals
				// DOWNLOAD_IN_QUEUE.
				OfflineItem item = new OfflineItem(OfflineTask.STARTAG,
						apicfg.userid, null, null, null, 1, -999, -1, -1, -1,
						-1, System.currentTimeMillis(), 0, -1, -1,
						1,
						null, null,
						-1);
				try {
					ASUSWebstorage.offlineInterface.addInfoToTaskList(item);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
			isStart = false;
			break;
		}
	}
}
