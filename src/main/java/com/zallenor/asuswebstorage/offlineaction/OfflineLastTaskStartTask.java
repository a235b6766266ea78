/*
 * On a background thread, waits for the bound offline service interface, refreshes its API config,
 * then resubmits the item last saved to the "aws" preferences through getLastOfflineItem.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.os.RemoteException;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;

public class OfflineLastTaskStartTask implements Runnable {

	private Context context;
	private ApiConfig apicfg;

	public OfflineLastTaskStartTask(Context context, ApiConfig apicfg) {
		this.context = context;
		this.apicfg = apicfg;
	}

	public void start() {
		Thread t = new Thread(this);
		t.start();
	}
	// AIDL need to wait for service connect
	@Override
	public void run() {
		// Busy-waits with an empty body until the service connection sets offlineInterface.
		while (ASUSWebstorage.offlineInterface == null) {
		}
		try {
			ASUSWebstorage.offlineInterface.updateApiConfig();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}

		OfflineItem item = new OfflineItem();
		// With no saved fsItemId, the item keeps the default fields from the no-arg constructor.
		item = item.getLastOfflineItem(context);
		if(item != null) {
			try {
				ASUSWebstorage.offlineInterface.addInfoToTaskList(item);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
