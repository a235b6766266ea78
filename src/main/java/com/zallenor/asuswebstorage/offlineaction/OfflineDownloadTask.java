/*
 * Downloads queued files on a background thread. Callers add batches with addOnceDownloadTask,
 * then start() runs run() on a new thread that takes batches first in, first out and downloads
 * each item in turn. Each outcome is written back through OfflineFileListHelper as a download
 * status, so failed items return to DOWNLOAD_PREPARE_TO_QUEUE for a later pass. The thread ends by
 * itself once the list is empty. stop() and setDownload(false) are only checked between items, so
 * the file in progress always finishes first.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.model.DownloadModel.DownloadStatus;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;

public class OfflineDownloadTask implements Runnable {
	
	private Context context;
	/**
	 * True from start() until the list runs dry or stop() is called; the loop checks it before
	 * each batch and each item.
	 */
	private boolean isRunning;
	/**
	 * When false, each batch taken off the list stops before its first item, so the remaining
	 * batches are removed without any download.
	 */
	private boolean isDownload;
	private Thread t;
	private ApiConfig apicfg;
	/**
	 * Pending batches, taken from index 0 while addOnceDownloadTask appends at the end.
	 */
	private ArrayList<OfflineOnceDownloadTask> workList;
	
	public OfflineDownloadTask(Context context, ApiConfig apicfg) {
		this.context = context;
		this.apicfg = apicfg;
		isRunning = false;
		workList = new ArrayList<OfflineOnceDownloadTask>();
		isDownload = true;
	}
	
	public void updateApiConfig(ApiConfig apicfg) {
		this.apicfg = apicfg;
	}
	
	public void addOnceDownloadTask(OfflineOnceDownloadTask task) {
		workList.add(task);
	}
	
	public void start() {							
		isRunning = true;	
		t = new Thread(this);
		t.start();
	}
	
	public void stop(){
		isRunning = false;
	}
	
	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		OfflineOnceDownloadTask task;
		OfflineItem offlineItem;				
		while(isRunning) {
			
			if(workList.isEmpty()) {
				isRunning=false;
				break;
			}
			task = workList.remove(0);
			for(int i=0; i<task.getDwList().size(); i++) {
				
				if(!isRunning || !isDownload) {
					break;
				}
				
				offlineItem = task.getDwList().get(i);

				// Parent folder of the local path, the text before the last '/':
				// "/sdcard/aws/a.jpg" gives "/sdcard/aws", which goes to both the DownloadItem and
				// the DownloadModel.
				String path = offlineItem.path.substring(0, offlineItem.path.lastIndexOf("/"));				
				DownloadItem dItem = new DownloadItem(apicfg.userid, Integer.parseInt(apicfg.areaid), Long.parseLong(offlineItem.fsItemId), 
						path, offlineItem.itemName, 0, offlineItem.modifyTime);
				DownloadModel dModel = new DownloadModel(".awsdltmp", path, 0, 0);
				DownloadStatus status = DownloadStatus.Fail;				
				try {
					// The limit is set in megabytes and converted to bytes: a filesizeLimit of 10
					// becomes 10 * 1024 * 1024 = 10485760.
					status = dModel.download(-1L,getDirectDownloadUri(apicfg,dItem),offlineItem.itemName,-1L,true,apicfg.filesizeLimit * 1024L * 1024L);
				} catch (Exception e) {
					status = DownloadStatus.Fail;
					// Any exception counts as a failure, moves the config to the next web relay
					// and saves it under key "0" so the switch persists.
					apicfg.nextWebRelay();
					ASUSWebstorage.saveApiCfg("0", apicfg);
				}

				if(status == DownloadStatus.Success) {
					Log.e("OfflineDownloadTask", " DW success");
					OfflineFileListHelper.updateOfflineItem(context, offlineItem, OfflineItem.DOWNLOAD_SUCCESS);
				}else if(status == DownloadStatus.FileExist) {
					Log.e("OfflineDownloadTask", " DW file exist");
					OfflineFileListHelper.updateOfflineItem(context, offlineItem, OfflineItem.DOWNLOAD_SUCCESS);
				}else if(status == DownloadStatus.OverLimit) {
					Log.e("OfflineDownloadTask", " DW file over limit");
					OfflineFileListHelper.updateOfflineItem(context, offlineItem, OfflineItem.DOWNLOAD_OVER_LIMIT);
				}else { //Fail
					Log.e("OfflineDownloadTask", " DW fail");
					OfflineFileListHelper.updateOfflineItem(context, offlineItem, OfflineItem.DOWNLOAD_PREPARE_TO_QUEUE);
				}
			}
		}
	}
	/**
	 * Builds the relay's direct download URL from the config stored for the item's area id, not
	 * from the apicfg argument. It joins that config's token, the session id from ApiCookies and
	 * the file id, and returns null when no config or relay is known.
	 */
	private String getDirectDownloadUri(ApiConfig apicfg, DownloadItem di) {
		ApiConfig _apicfg = ASUSWebstorage.getApiCfg(String.valueOf(di.areaid));
		
		if(_apicfg!=null && _apicfg.getWebRelay()!=null && di!=null)
            return "http://" + _apicfg.getWebRelay() +"/webrelay/directdownload/"
            		+ _apicfg.getToken()
                    + "/?dis=" + ApiCookies.sid
                    + "&fi=" + di.fileid
                    +"&pv=0";
		else
			return null;
	}
	
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
}
