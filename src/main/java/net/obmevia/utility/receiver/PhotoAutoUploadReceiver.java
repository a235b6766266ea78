/*
 * On its broadcast, makes sure the shared media-id list exists, keeps the application context, and
 * passes the stored user id to photoAutoUpload when it is non-empty. addTask queues one media
 * file: it builds an UploadItem, skips it if the queue already holds it, then, holding the
 * photoReceivering flag, checks the shared id list, records the id and triggers uploading.
 * doUploadTask uses the serviceLock handshake to start the upload or bind the service.
 * readFromMediaStore returns the newest row of a MediaStore URI as a Media.
 */
package net.obmevia.utility.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.brireria.webstorage.util.ApicfgUtil;
import com.brireria.webstorage.util.StringUtil;
import com.brireria.webstoragesync.jobs.observer.Media;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.AWSServiceInterface;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class PhotoAutoUploadReceiver extends BroadcastReceiver {
	private final String tag = "PhotoAutoUploadReceiver";
	/**
	 * Set at the end of addTask to the path passed in, whether or not that file was queued.
	 */
	public static String lastMediaFile = null;
	private Context context;
	private final int observerTime = 10*60*1000;// 10 min
	private AWSServiceInterface.Stub serviceBinder;
	/**
	 * Holds the result of bindService; it stays false when bindService throws.
	 */
	private boolean bBind = false;
	private String TAG = "PhotoAutoUploadReceiver";
	
	public PhotoAutoUploadReceiver (){
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Receive", getClass().getName() + "-----start");
		
		// The shared list starts empty, so media ids seen by addTask accumulate across broadcasts.
		if(ASUSWebstorage.medias==null)
			ASUSWebstorage.medias=new ArrayList<Long>();
		// The application context is stored because the receiver's own context is short-lived and
		// doUploadTask binds a service with it later.
		this.context = context.getApplicationContext();
		String userid = ApicfgUtil.getUserId(context);
		if(!StringUtil.isEmpty(userid)){
			ASUSWebstorage.photoAutoUpload(context, userid);
		}
	}
	
	private Media readFromMediaStore(Context ctx, Uri uri) {
		final String[] columns = { MediaStore.MediaColumns._ID,
				MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.MIME_TYPE };
		// Sorting by DATE_ADDED descending makes the first row the most recently added item.
		final String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
		
		Cursor cursor = ctx.getContentResolver().query(uri, columns, null,
				null, orderBy);
		Media m = null;
		if (cursor != null) {
			// Only the first row is read; an empty cursor returns null, and the cursor is closed
			// in both cases.
			if (cursor.moveToNext()) {
				final int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				final String path = cursor.getString(dataIdx);

				final int mimeIdx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
				final long id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
				final String mimeType = cursor.getString(mimeIdx);
				
				m = new Media(id, new File(path), mimeType);
			}
			cursor.close();
		}else Log.d("PhotoAutoUploadReceiver", "readFromMediaStore, cursor==null");
		return m;
	}
	
	private void addTask(String path, long folderId, long id,AccSetting accSetting){
		Log.d(TAG,"addTask function execute");
		// Takes the text after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; it is only
		// logged.
		String fn = path.substring(path.lastIndexOf("/")+1);
		Log.d(TAG,"addTask " + fn + " / " + folderId);
		File f = new File(path);
		UploadItem ui = new UploadItem();
		ui.path = f.getAbsolutePath();
		ui.uploadFileName = f.getName();
		// File.length() returns 0 for a file that does not exist, so a missing path is queued with
		// size 0.
		ui.size = f.length();
		ui.uptype = 6;
		// Requires config "0" to be non-null here.
		ui.userid = ASUSWebstorage.getApiCfg("0").userid;
		ui.uploadFolder = folderId;
		ui.delAfterUpload = 0;
		
		Log.d("TAG", "upload task insert start");
		// The first duplicate check is against the queue database; the id list below is a second
		// check by media id.
		if(!UploadQueueHelper.getIfUploadItemExist(context, ui)) {
			Log.e("PhotoAutoUploadReceiver", ui.uploadFileName);
			
			synchronized(ASUSWebstorage.photoReceiverLock){
				// photoReceivering is a flag guarded by photoReceiverLock, so only one addTask
				// caller at a time checks and updates the id list.
				while(ASUSWebstorage.photoReceivering){
					try {
						ASUSWebstorage.photoReceiverLock.wait();			
					} catch (InterruptedException e) {
			    		
			    	}
				}
				ASUSWebstorage.photoReceivering = true;
					// skip media already queued
					boolean isAdd = true;
					// Linear scan of the shared list; a match means this media id was already
					// queued.
					for(int i = 0;i<ASUSWebstorage.medias.size();i++){
						if(ASUSWebstorage.medias.get(i).longValue()==id){
							isAdd = false;
							break;
						}
					}

					if(isAdd){
						ASUSWebstorage.medias.add(id);
						Log.e("PhotoAutoUploadReceiver", "insert auto upload: "+ui.uploadFileName);
		        		UploadQueueHelper.insertUploadItem(context, ui);
						// Records the last queued media id on the accSetting object passed in.
						accSetting.photoEndUploadId = id;
						
						// Runs while the photoReceivering flag is held, so other addTask callers
						// wait until the upload start or bind request returns.
						doUploadTask();
						
					}
				// notify comes before the flag is cleared, but the woken waiter cannot run until
				// this monitor is released, by which point the flag is already false.
				synchronized(ASUSWebstorage.photoReceiverLock){
					ASUSWebstorage.photoReceiverLock.notify();
					ASUSWebstorage.photoReceivering = false;	
				}
					
			}
    	}
	
		lastMediaFile = path;
		Log.d(TAG,"addTask function execute end");
	}
	
	private void doUploadTask(){
		synchronized(ASUSWebstorage.serviceLock){
			// Same handshake as ConnectionChangeReceiver: wait for serviceBinding to be false,
			// then claim it.
			while(ASUSWebstorage.serviceBinding){
				try {
					ASUSWebstorage.serviceLock.wait();
				} catch (InterruptedException e) {
					
				}
			}
			ASUSWebstorage.serviceBinding = true;
			
			if(ASUSWebstorage.awsInterface == null){
				Intent i = new Intent(context.getApplicationContext(), AWSService.class);
				i.setPackage(context.getApplicationContext().getPackageName());

				try {
					// If the bind succeeds, mConnection stores the binder and starts the upload
					// asynchronously, after this method has released the flag.
					bBind = context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);			
				} catch (Exception e) {
					if(!bBind){
					}
				}				
			}else{
				try {
						ASUSWebstorage.awsInterface.startUpload(false);	
				} catch (RemoteException e) {
					e.printStackTrace();
				}					
			}
				
			
			// Releases the flag and wakes one waiter on serviceLock.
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
	    	// The cast holds only when the bound service returns its own Stub object.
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
