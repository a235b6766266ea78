/*
 * Activity that turns parallel arrays from its intent extras into upload queue entries, starts
 * uploading, and closes at once inside onCreate. Index i across fileSize, path, uploadFolder,
 * userId and fileName describes one file, and only entries whose userId matches config "0" are
 * queued. doUploadTask uses the same serviceBinding handshake as the receivers: it calls
 * startUpload on the bound service, or binds the service so that mConnection starts the upload
 * once connected.
 */
package net.obmevia.utility.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.AWSServiceInterface;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class PhotoAutoUploadAddAction extends Activity{
	private final String tag = "PhotoAutoUploadAddAction";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(tag, "create");
		Bundle b = this.getIntent().getExtras();
		if(b!=null){
			// The loop indexes every array by the positions of fileSize, so each of them must be
			// at least that long.
			long[] fileSize = (long[])b.getLongArray("fileSize");
			String[] folderName = (String[])b.getStringArray("folderName");
			String[] path = (String[])b.getStringArray("path");
			String[] uploadFolder = (String[])b.getStringArray("uploadFolder");
			String[] userId = (String[])b.getStringArray("userId");
			String[] fileName = (String[])b.getStringArray("fileName");
			
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
				
			Log.e(tag, ""+fileSize.length);
			// With no config "0" the loop body never runs and nothing is queued.
			for(int i=0; apicfg != null && i<fileSize.length; i++){
					Log.e(tag, userId[i]+", "+apicfg.userid);
					if(userId[i].equals(apicfg.userid)){
						UploadItem ui = new UploadItem();
		        		ui.path = path[i];
		        		ui.uploadFileName = fileName[i];
		        		ui.size = fileSize[i];
		        		// Same uptype value as PhotoAutoUploadReceiver.addTask uses for its queue
		        		// entries.
		        		ui.uptype = 6;
		        		ui.userid = ASUSWebstorage.getApiCfg("0").userid;
		        		// Each uploadFolder string must parse as a long; a non-numeric value
		        		// throws NumberFormatException before the item is inserted.
		        		ui.uploadFolder = Long.parseLong(uploadFolder[i]);
		        		ui.delAfterUpload = 0;

		        		UploadQueueHelper.insertUploadItem(this, ui);
		        		Log.e(tag, "insert: "+fileName[i]+", "+uploadFolder[i]);
					}
			}
			// Upload is triggered once, after all inserts, rather than once per file.
			if (apicfg != null) doUploadTask();
		}else{
			Log.e(tag, "bundle null!");
		}
		// Finishing in onCreate with a zero transition means no screen or animation is shown.
		finish();
		overridePendingTransition(0,0);
	}
	
	private void doUploadTask(){
		synchronized(ASUSWebstorage.serviceLock){
			while(ASUSWebstorage.serviceBinding){
				try {
					ASUSWebstorage.serviceLock.wait();
				} catch (InterruptedException e) {
					
				}
			}
			ASUSWebstorage.serviceBinding = true;
			
			// Binding uses the application context so the connection outlives this activity, which
			// finishes right away; setPackage makes the intent explicit.
			if(ASUSWebstorage.awsInterface == null){
				Intent i = new Intent(this.getApplicationContext(), AWSService.class);
				i.setPackage(this.getApplicationContext().getPackageName());

				try {
					this.getApplicationContext().bindService(i, mConnection, Context.BIND_AUTO_CREATE);			
				} catch (Exception e) {
					
				}				
			}else{
				try {
						ASUSWebstorage.awsInterface.startUpload(false);	
				} catch (RemoteException e) {
					e.printStackTrace();
				}					
			}
			
			// Clears the flag and wakes one waiter; the outer monitor is reentrant, so this nested
			// block does not deadlock.
			synchronized(ASUSWebstorage.serviceLock){
				ASUSWebstorage.serviceBinding = false;
				ASUSWebstorage.serviceLock.notify();
			}
		}
		
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
	    // Called when the connection with the service is established
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	// The cast holds only when the service returns its own Stub object, which sets the
	    	// shared interface that other components use.
	    	ASUSWebstorage.awsInterface = (AWSServiceInterface.Stub) service; 
	    	Log.d("ASUSWebstorage", "ASUSWebstorage.awsInterface.connected");
	        try {
				ASUSWebstorage.awsInterface.startUpload(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
	
	    // Called when the connection with the service disconnects unexpectedly
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    }
	};
}
