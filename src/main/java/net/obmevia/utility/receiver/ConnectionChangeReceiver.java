/*
 * Reacts to a connectivity broadcast in three stages. On a home-box device it tracks the local IP
 * in the shared nowIP field and starts a reconnect when an address first appears or changes. Next,
 * while holding the serviceBinding flag, it stops an active upload pass and asks the bound upload
 * service to start again. Last, it asks the offline service, if one is bound, to queue offline
 * downloads. serviceBinding works as a hand-made mutex: callers wait on serviceLock until it is
 * false, set it true, then clear it and notify when done.
 */
package net.obmevia.utility.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.brireria.webstorage.util.NetworkUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.HomeCloudConnectTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.HomeCloudConnChangeHandler;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Held around homeReConnect, which notifies on it when no credentials are stored, so a thread
	 * waiting on this monitor is woken in that case.
	 */
	public static final Object homeConnLock = new Object();
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("ConnectionChange", "connect change");
		Log.d("Receive", getClass().getName() + "-----start");

		if(Res.isHomeBox(context)){
			if(ASUSWebstorage.haveInternet()){
				NetworkUtil.IP ip = NetworkUtil.getLocalIpAddress();
				NetworkUtil.IP nowIp = ASUSWebstorage.nowIP;
				if(nowIp==null || (!StringUtil.isEmpty(ip.ipAddress) && !StringUtil.isEmpty(nowIp.ipAddress) && !ip.ipAddress.equals(nowIp.ipAddress))){
					ASUSWebstorage.nowIP = ip;
					synchronized (homeConnLock) {
						homeReConnect(context);
					}	
				}
			}else{
				// Clearing nowIP while offline makes the next online broadcast take the
				// nowIP==null branch and reconnect.
				ASUSWebstorage.nowIP = null;
			}
		}
		
		// if upload queue is uploading, reset its state and restart uploading.
		synchronized(ASUSWebstorage.serviceLock){
			// Block until no other component holds the serviceBinding flag; an interrupt is
			// swallowed and the loop just checks again.
			while(ASUSWebstorage.serviceBinding){
				try {
					ASUSWebstorage.serviceLock.wait();
				} catch (InterruptedException e) {
					
				}
			}
			ASUSWebstorage.serviceBinding = true;
			
			if(ASUSWebstorage.awsInterface != null ){
				try {	
					Log.e("ConnectionChangeReceiver", "connect change");						
					if(AWSService.isUploading){
						AWSService.isUploading = false; // if isUploading is not set false, wait for task finish.
						
						SharedPreferences sp = context.getSharedPreferences("aws", Context.MODE_PRIVATE);
						// Looks up the next queued item for the user of config "0", using the
						// stored wifi_limit preference as a filter.
						UploadItem ui = UploadQueueHelper.getTopUploadQueueItem(
								context, 
								ASUSWebstorage.getApiCfg("0").userid, 
								sp.getBoolean("wifi_limit", false));
						// network change is flagged only when no upload item is pending.
						AWSService.isNetworkChange = ui==null; 
						
						synchronized(ASUSWebstorage.uploadTaskLock){
							// uploadTaskLock is the monitor an upload task waits on, so notify
							// here wakes that task to recheck isUploading.
							if(AWSService.uploadTasker != null){
								
								Log.e("ConnectChangeReceiver", "task not null, do release and stop task.");
								if(!AWSService.isUploading){				
									Log.e("ConnectChangeReceiver", "task cancel and isUploading variable is false.");
									// wake task to go to next check and then task is not cancel because isUploading=false
									// task then will cancel self.
									ASUSWebstorage.uploadTaskLock.notify();
									ASUSWebstorage.uploadTasking = false;									
								}			
							}else{
								Log.e("ConnectChangeReceiver", "task null, do release.");
								
								//because task is null and no task running. we should clear uploading status if not do.
								ASUSWebstorage.uploadTaskLock.notify();
								ASUSWebstorage.uploadTasking = false;
								AWSService.isUploading = false;
							}							
						}
						
						// then start upload with next upload item if any.
						ASUSWebstorage.awsInterface.startUpload(false);		
					}			
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}		
			}
			
			// Re-entering serviceLock is allowed because Java monitors are reentrant; notify wakes
			// one waiter, which sees serviceBinding false once this block exits.
			synchronized(ASUSWebstorage.serviceLock){
				ASUSWebstorage.serviceBinding = false;
				ASUSWebstorage.serviceLock.notify();
			}
		}

		// restart offline downloads when the network changes.
		if(ASUSWebstorage.offlineInterface != null ){
			try {	
				// Runs outside serviceLock, so the offline restart does not wait for the upload
				// handshake.
				ASUSWebstorage.offlineInterface.addOfflineDonwloadTask();
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * Called with homeConnLock held. Starts an asynchronous connect task only when config "0" has
	 * a non-empty userid and orgPwd, with a change handler as its login listener. Otherwise it
	 * notifies homeConnLock, which is legal here because the caller owns that monitor.
	 */
	private void homeReConnect(Context ctx) {
		Log.e("ConnectionChange", "HomeCloud reconnect");
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg!=null && apicfg.userid!=null && apicfg.userid.length()>0
				&& apicfg.orgPwd!=null && apicfg.orgPwd.length()>0) {
			Log.e("ConnectionChange", "HomeCloud reconnect start");
			HomeCloudConnectTask task = new HomeCloudConnectTask(ctx, apicfg, apicfg.userid, apicfg.orgPwd, 0);
			HomeCloudConnChangeHandler hccHandler = new HomeCloudConnChangeHandler(ctx ,apicfg);
			task.setHomeLoginListener(hccHandler);
			task.execute(null, (Void[])null);
		} else {
			try {
				homeConnLock.notify();
			} catch (Exception e) {

			}
		}
	}
}
