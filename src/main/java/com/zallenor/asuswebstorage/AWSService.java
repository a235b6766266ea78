/*
 * A background Android service that drains a per-user upload queue stored in SQLite and exposes
 * its controls to other components through an AIDL binder. Binder calls such as startUpload,
 * pauseUpload, restartUpload and logout all go through startUploadTask. That method claims the
 * shared uploadTasking flag under uploadTaskLock and launches a StartUploadTask, which calls
 * nextUpload and itemUpload in a loop until the queue empties, the task is cancelled or
 * isUploading is cleared. Results go out as broadcasts and as one notification id that is reused
 * for every update. Static fields such as isUploading, uploadingItem and uploadCnt are shared by
 * the service, its task and other classes. The service also finds or creates server folders and
 * starts media auto-upload when it is created.
 */
package com.zallenor.asuswebstorage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.brireria.webstoragesync.jobs.observer.PhotosObserver;
import com.zallenor.homebox.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetShareCodeHelper;
import net.obmevia.aws.api.status.APIStatus;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.model.CreateFolderModel;
import net.obmevia.aws.model.FindPropfindModel;
import net.obmevia.aws.model.LoginModel;
import net.obmevia.aws.model.UploadModel;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.navigate.UploadQueueActivity;
import net.obmevia.utility.MD5;

public class AWSService extends Service {
	/**
	 * Preferences file "aws"; its "wifi_limit" flag decides whether the queue may upload without
	 * Wi-Fi.
	 */
	private SharedPreferences mPrefs;
	private static final String TAG = "AWSService";
	
	/**
	 * True only after updateApicfg finds a config with a token; while it is true, initApiCfg skips
	 * the refresh, and logout resets it.
	 */
	private boolean isUpdateApiCfg=false;
	/**
	 * Config for area key "0"; most methods re-fetch it before use, and logout sets it to null.
	 */
	private ApiConfig apicfg=null;
	private NotificationManager nm;
	private Context ctx = this;
	/**
	 * Replaced by a new anonymous subclass on every itemUpload call, so it always belongs to the
	 * item uploaded last.
	 */
	private static UploadModel uploadModel = null;
	
	private PowerManager.WakeLock wakeLock;
	
	private final long MYCOLLECTION_ROOT_ID = 0;
	private boolean waitingToUploadNew = false;
	
	/**
	 * Static so that logout and restart can cancel the running task; onCancelled sets it to null
	 * unless a restart was requested.
	 */
	public static StartUploadTask uploadTasker =null;
	
	
	public static final String UPLOADSERVICE = ASUSWebstorage.servicePackageName + ".UploadService"; //The Intent Service Action Name
	public static final String UPLOADPERCENTUPDATE = ASUSWebstorage.servicePackageName + ".UploadPercentUpdate";
	/**
	 * A drawable id reused as the notification id, so the uploading and finished notifications
	 * replace each other rather than stacking.
	 */
	private static final int NOTIFY_ID = R.drawable.upload_done;
	public static final String broadcastUploadRowKey = "UploadRow";
	public static final String broadcastUploadFolderKey = "UploadFolder";
	public static final String broadcastUploadFileIdKey = "FileId";
	/**
	 * Loop guard for doInBackground; pause paths, logout, onDestroy and queueEmpty clear it to
	 * stop the loop at its next check.
	 */
	public static boolean isUploading = false;
	/**
	 * Set by startUploadTask to whether the network rules allow uploading; the task passes its
	 * negation to the queue query as the Wi-Fi limit.
	 */
	public static boolean isNetFunctionUse = false;
	/**
	 * When true, queueEmpty suppresses one summary notification and then resets it to false.
	 */
	public static boolean isNetworkChange = false;
	/**
	 * The item whose upload is in progress; pause and cancel use it to mark or report that item,
	 * and itemUpload clears it in its finally block.
	 */
	public static UploadItem uploadingItem = null;
	/**
	 * Reset to true on each start; if it turns false, the task loop ends with result 1, as if the
	 * queue were empty.
	 */
	public static boolean isSpaceEnough = true;
	
	/**
	 * Slot 0 counts successes, slot 1 failures and slot 2 stopped items, matching the labels in
	 * queueEmpty; queueEmpty replaces the whole array with fresh database counts.
	 */
	public static int[] uploadCnt = new int[] {0,0,0};
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		ctx = this;
		
		Log.e(TAG,"start service");
		if(nm == null)
			nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Channel "aws" must exist before updateNotification and queueEmpty build notifications on
		// it with Notification.Builder.
		nm.createNotificationChannel(new NotificationChannel("aws", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		ASUSWebstorage asusApp = (ASUSWebstorage)ctx.getApplicationContext();
		apicfg = asusApp.getApiCfg("0");
		//The upload  queue system need to know whether use wifi only , so call this to init  setting.
		mPrefs = getSharedPreferences("aws", 0);
		// Upload resumes on creation only when a user is logged in and the queue has an item
		// allowed under the current Wi-Fi setting.
		if(apicfg != null && apicfg.userid != null)
		{
			boolean isWifiUpload = mPrefs.getBoolean("wifi_limit", false);
			UploadItem ui = UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), apicfg.userid,isWifiUpload);
			if(ui != null)
			{
				Log.e(TAG,"start upload task onCreate");
				startUploadTask(false);
			}
		}
		
		// Media auto-upload setup runs on every creation, whether or not a queued item was found.
		startMediaUploadTimer();

		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"onDestroy start");
		// Only the notification and the isUploading flag are cleared here; a running task notices
		// the flag at its next loop check and exits.
		nm.cancel(NOTIFY_ID); 
		isUploading = false;
		Log.d(TAG, "stop service");
		
	}
	
	/**
	 * Returns true on every path. Work happens only when a user id is set and photo or video
	 * auto-upload is on with a folder id above 0. For example, autoUploadPhoto 1, autoUploadVideo
	 * 0 and folder 12 give 1 > 0 and 12 > 0, so mediaAutoUploadProcess runs.
	 */
	private Boolean startMediaUploadTimer(){

		Log.d(TAG, "startMediaUploadTimer");
		apicfg = ASUSWebstorage.getApiCfg("0");
		
        if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length()<=0)	
        	return true;
        AccSetting st = ASUSWebstorage.getAccSetting(apicfg.userid);
        if(st.autoUploadPhoto+st.autoUploadVideo> 0 && st.photoUploadFolder > 0)
        	mediaAutoUploadProcess(apicfg);
        
        return true;
		
	}
	
	
	
	/**
	 * Copies the _ID of the most recently added image, and of the newest video, into the account
	 * setting object as end markers; isSaveMode true skips both queries. Returns true on every
	 * path.
	 */
	private Boolean initMediaUploadId(boolean isSaveMode){
		apicfg = ASUSWebstorage.getApiCfg("0");
		
        if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length()<=0)	
        	return true;
        AccSetting st = ASUSWebstorage.getAccSetting(apicfg.userid);
        if(st.autoUploadPhoto+st.autoUploadVideo> 0 && st.photoUploadFolder > 0)
        {
        	if(st.autoUploadPhoto > 0 && !isSaveMode)
        	{
        		String[] proj = new String[]{ MediaStore.Images.Media._ID};
		    	String sort = MediaStore.Images.Media.DATE_ADDED +" desc ";
		    	ContentResolver cr = ctx.getContentResolver();
		    	Cursor media_path = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, sort);
		    	// The image marker is overwritten on each call, as long as the query returns at
		    	// least one row.
		    	if(media_path.moveToFirst())
		    		st.photoEndUploadId = media_path.getInt(media_path.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
		    	media_path.close();
        	}
    		
    		if(st.autoUploadVideo > 0 && !isSaveMode)
        	{
        		String[] proj = new String[]{ MediaStore.Video.Media._ID};
		    	String sort = MediaStore.Video.Media.DATE_ADDED +" desc ";
		    	ContentResolver cr = ctx.getContentResolver();
		    	Cursor media_path = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, sort);
		    	if(media_path.moveToFirst())
		    		if(st.videoEndUploadId <= 0)	//initial status
		    			st.videoEndUploadId = media_path.getInt(media_path.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
		    	media_path.close();
        	}
        }
        
        return true;
		
	}
	    
	    
	
	
    
    
    /**
     * Unregisters the observer only on API levels below 14, which is the only case in which
     * startPhotoObserver registers one.
     */
    private void stopMediaUploadTimer()
    {
    	if(ASUSWebstorage.photoObserver != null && Build.VERSION.SDK_INT < 14)
    	{
    		getApplicationContext().getContentResolver().unregisterContentObserver(ASUSWebstorage.photoObserver);
    		ASUSWebstorage.photoObserver = null;
    		
    	}
    	Log.d(TAG, "stopMediaUploadTimer");
    	
    }
	
	
	/**
	 * Reloads the config only while no token is known and no earlier reload found one.
	 */
	private void initApiCfg()
	{
		if(!isUpdateApiCfg && (apicfg == null || apicfg.getToken() == null))
		{
			
			updateApicfg();
		}
	}
	
	private void updateApicfg()
	{
		apicfg = ASUSWebstorage.getApiCfg("0");
		if(apicfg != null && apicfg.getToken() != null)
		{
			isUpdateApiCfg = true;
		}
		else
		{	
			isUpdateApiCfg = false;
		}
	}
	
	/**
	 * Looks up a child folder named fname under pfid with a propfind of type "system.folder" and
	 * reuses its id; otherwise it creates the folder. Returns -99999 when the config has no user
	 * id or relay info, and Long.parseLong throws if the looked-up id is not numeric.
	 */
	private long createfolder(long pfid,String fname,String attr)
	{
		long fid=-99999;
		if(apicfg != null && apicfg.userid != null && apicfg.getInfoRelay() != null)
		{

			FindPropfindModel findpropfind = new FindPropfindModel(ctx,apicfg);
			String _fid = findpropfind.propfind(String.valueOf(pfid),fname,"system.folder");
			if(_fid != null && _fid.trim().length() > 0)
			{
				fid = Long.parseLong(_fid);
			}
			else
			{
				CreateFolderModel createfoldermodel = new CreateFolderModel(ctx,apicfg);
				fid = createfoldermodel.create(pfid, fname, attr);
			}
		}
		return fid;
	}
	
	 @Override
     public IBinder onBind(Intent intent) 
	 {
		 
		 return mBinder;
	
	 }
	 /**
	  * Binder stub handed out by onBind; each remote call forwards to a private method of the
	  * service and runs on the caller's binder thread.
	  */
	 private final AWSServiceInterface.Stub mBinder	= new AWSServiceInterface.Stub() 
	 {
		 
		@Override
		public String getMySyncFolderId() throws RemoteException 
		{
			return getmysyncfolder();
		}
		
		@Override
		public void clearUploadQueue(String userid) throws RemoteException 
		{
			UploadQueueHelper.clearUploadQueue(ctx.getApplicationContext(), userid);
		}
		
		
		@Override
		public long createFolder(long pfid, String fname, String attr)
				throws RemoteException {
			return AWSService.this.createfolder(pfid, fname, attr);
		}

		@Override
		public String login(String userid, String password) throws RemoteException 
		{
			
			// Everything below depends on the enable_account_mgr boolean resource; when it is
			// false, no account work is done and null is returned.
			AccountManager mAccountManager = null;
	        Account acc;
	        String result = null;
	        LoginModel loginMode = new LoginModel(AWSService.this.ctx,AWSService.this.apicfg);
	        AESEncryptor mEncryptor = null;
	        String szPassword = null;
	        szPassword = password.trim().toLowerCase();
			szPassword=MD5.encode(szPassword);
			 
	        boolean enable_account_mgr = AWSService.this.ctx.getApplicationContext().getResources().getBoolean(R.bool.enable_account_mgr);
			ASUSWebstorage.enableAccountMgr = enable_account_mgr;
				
			if(enable_account_mgr)
			{
				mAccountManager = AccountManager.get(AWSService.this.ctx.getApplicationContext());
		        mEncryptor = new AESEncryptor(AWSService.this.ctx.getApplicationContext());
			}
			
			if(enable_account_mgr)
			{
				Account mAccounts[] = mAccountManager.getAccountsByType(AWSService.this.ctx.getApplicationContext().getString(R.string.account_type));
				int status = APIStatus.UNKNOW_ERR;
				if(userid!=null && mAccounts!=null && mAccounts.length > 0)
				{
					// Walks the accounts from last to first and removes every account of this type
					// whose name differs from userid, leaving at most the matching one.
					for (int i = mAccounts.length; i > 0; i--)
	                {
	                    acc = mAccounts[i - 1];
	                    if(acc.name.equals(userid))
		        		{
		        			status = APIStatus.SUCCESS;
		        		}
		        		else
		    			{
		        			mAccountManager.removeAccount(acc, null, null);
		    			}
	                }	
				}
				
				
				if(userid!= null)
				{
					acc = new Account(userid, AWSService.this.ctx.getApplicationContext().getString(R.string.account_type));
					// addAccountExplicitly returns false when the account already exists; in that
					// case the encrypted password is stored with setPassword.
					if (password != null && !mAccountManager.addAccountExplicitly(acc, mEncryptor.encryption(password), null))
	                {
						mAccountManager.setPassword(acc, mEncryptor.encryption(password));
	                }
				
					try
			        {
			        	// blockingGetAuthToken waits for the authenticator, so this call must not
			        	// run on the main thread; the token, or null, becomes the return value.
			        	result = mAccountManager.blockingGetAuthToken(acc, "com.zallenor.homebox.asusservice.aws", true);
			        	if(result!=null && result.trim().length()>0)
			        	{
			        		ASUSWebstorage asusApp = (ASUSWebstorage)ctx.getApplicationContext();
			        		// After a non-empty token, the config is read again for later use by
			        		// the service.
			        		apicfg = asusApp.getApiCfg("0");
										        		
			        		status = APIStatus.SUCCESS;
			        	}
			        }
			        catch (OperationCanceledException e)
			        {
						e.printStackTrace();
					}
			        catch (AuthenticatorException e)
			        {
						e.printStackTrace();
					}
			        catch (IOException e)
			        {
						e.printStackTrace();
					}
			        catch (IllegalArgumentException e) 
	                {
	                    Log.e("aws_account_manager", "getAuthToken error!");
	                }
				}
			}

			return result;
		}

		@Override
		public boolean logout() throws RemoteException 
		{
			Log.e(TAG,"logout");
			AccInfoHelper.removeAccInfo(ASUSWebstorage.applicationContext);
			AWSService.this.apicfg = null;
			isUpdateApiCfg = false;
			// Clears uploadTasking under the lock and wakes one waiter, so that a later
			// startUploadTask can claim the flag again.
			synchronized(ASUSWebstorage.uploadTaskLock)
			{
				ASUSWebstorage.uploadTaskLock.notify();
				ASUSWebstorage.uploadTasking = false;
				isUploading = false;
			}
			try
			{
				if(uploadTasker != null && !uploadTasker.isCancelled())
				{
					uploadTasker.cancel(true);
					uploadTasker = null;
				}
				
				
				if(ASUSWebstorage.offlineInterface != null)
				{
					SharedPreferences sp = ctx.getSharedPreferences("aws", Context.MODE_PRIVATE);
					// The "is_first_offline" flag is written before the offline component's own
					// logout runs.
					sp.edit().putBoolean("is_first_offline", true).commit();
					try
					{
						ASUSWebstorage.offlineInterface.logout();
					}
					catch(Exception e1)
					{
						e1.printStackTrace();
					}
				}	
				
				if(ASUSWebstorage.downloadInterface != null)
				{
					try
					{
						ASUSWebstorage.downloadInterface.logout();
					}
					catch(Exception e2)
					{
						e2.printStackTrace();
					}
				}
					
					
				AccountManager mAccountManager = AccountManager.get(AWSService.this.ctx.getApplicationContext());
				Account mAccounts[] = mAccountManager.getAccountsByType(ASUSWebstorage.applicationContext.getString(R.string.account_type));
				// Removes every account of the app's type, last to first; any failure in this
				// block is logged and logout continues.
				for (int i = mAccounts.length; i > 0; i--) {
					mAccountManager.removeAccount(mAccounts[i - 1], null, null);
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
				
			}
			clearNotification();
			
			Log.e(TAG, "stop start");
			// The service stops itself only after the task, the other components and the accounts
			// have been handled.
			AWSService.this.stopSelf();
			Log.e(TAG, "stop end");
			return true;
		}

		@Override
		public void updateApiConfig() throws RemoteException {
			updateApicfg();
		}

		@Override
		public void startUpload(boolean isNewItem) throws RemoteException 
		{
			startUploadTask(isNewItem);
		}
		@Override
		public void pauseUpload() throws RemoteException 
		{
			pauseUploadTask();
		}
		@Override
		public void clearNotification() throws RemoteException {
			nm.cancel(NOTIFY_ID);		
		}
		@Override
		public void resetService() throws RemoteException 
		{
			// Calls onDestroy directly, which clears state but does not stop the service.
			AWSService.this.onDestroy();
		}
		@Override
		public boolean addUploadItemList(List<UploadItem> uiList)
				throws RemoteException {
			// Inserts each item in list order; returns true whatever the inserts do.
			Iterator<UploadItem> iter = uiList.iterator();
			while(iter.hasNext())
			{
				UploadItem ui = iter.next();
				UploadQueueHelper.insertUploadItem(AWSService.this.ctx.getApplicationContext(), ui);
			}
			return true;
		}
		@Override
		public void restartUpload() throws RemoteException 
		{
			restartUploadTask();
		}
		@Override
		public boolean addUploadItem(UploadItem ui) throws RemoteException {
			UploadQueueHelper.insertUploadItem(AWSService.this.ctx.getApplicationContext(), ui);
			return true;
		}
		@Override
		public String getDefaultShareFolderId() throws RemoteException {
			return getDefaultSharefolder();
		}
		@Override
		public long getShareCollectionFolderId() throws RemoteException {
			return getShareCollectionFolder();
		}
		@Override
		public void startMediaUpload() throws RemoteException {
			startMediaUploadTimer();
			
		}
		@Override
		public void stopMediaUpload() throws RemoteException {
			stopMediaUploadTimer();
		}
		@Override
		public boolean initMediaUpload(boolean isSaveMode) throws RemoteException {
			return initMediaUploadId(isSaveMode);
		}
	 };
	 /**
	  * Validates and saves the config, then returns the cached sync folder id, or finds or creates
	  * "MySyncFolder" under parent id -5 and caches it. Returns null if validation fails, and the
	  * old, possibly empty, value if creation gives no positive id.
	  */
	 private String getmysyncfolder()
	 {
		 String tmp = null;
		 apicfg = ASUSWebstorage.getApiCfg("0");
		 if(LoginHandler.validateApiCfg(apicfg) == LoginHandler.AAAStatus.OK)
		 {
			 ASUSWebstorage.saveApiCfg("0",apicfg);
			 if(apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.length() != 0)
				 return tmp = apicfg.MySyncFolderId;
			 else 
			 {
				 long _fid = createfolder(-5,"MySyncFolder","");
				 if(_fid > 0)
				 {
					 apicfg.MySyncFolderId = String.valueOf(_fid);
					 ASUSWebstorage.saveApiCfg("0",apicfg);
				 }	 
				 return tmp = apicfg.MySyncFolderId;
			 }
		 }
		 else
			 return null;
		 
	 }	
	 /**
	  * Needs the sync folder first, then finds or creates a child folder with the localized share
	  * name. It requests a share code for that folder and returns the folder id whether or not
	  * that request succeeds. Returns null if validation or the sync folder lookup fails.
	  */
	 private String getDefaultSharefolder()
	 {
		 String tmp = null;
		 apicfg = ASUSWebstorage.getApiCfg("0");
		 if(LoginHandler.validateApiCfg(apicfg) == LoginHandler.AAAStatus.OK)
		 {
			 ASUSWebstorage.saveApiCfg("0",apicfg);
			 String mySyncFolderId = getmysyncfolder();
		
			 if(mySyncFolderId == null || mySyncFolderId.length() <=0)
				 return null;
			 long _fid = createfolder(Long.valueOf(mySyncFolderId),getString(R.string.share_with_friends),"");
			 if(_fid > 0)
			 {
				 tmp = String.valueOf(_fid);				
			 
				 //create share
				 GetShareCodeHelper  getShareCodeHelper = new GetShareCodeHelper("0", tmp, true);
	   	         try {
	   	        	apicfg = ASUSWebstorage.getApiCfg("0");
	   	        	 GetShareCodeResponse res = (GetShareCodeResponse)getShareCodeHelper.process(apicfg);
	   	        	 if(res != null)
	   	        	 {
	   	        		res.getStatus();  
	   	        	 }
	   	         } catch (APIException e) {
	   	        	 
	   	         }
			 }
		 }
		 return tmp;
	 }
	 
	 /**
	  * Loads the account settings, creating and saving a default record when none exists. When
	  * shareCollectionFolder is negative, it creates "navigate" under parent -23 and
	  * "shareCollection" inside it, then saves the new id. The stored value is returned, so it
	  * stays negative if any step fails.
	  */
	 private long getShareCollectionFolder()
	 {
		long _fid = -1;
		apicfg = ASUSWebstorage.getApiCfg("0");
 	 	ASUSWebstorage.accSetting = AccSettingHelper.getSetting(ASUSWebstorage.applicationContext, apicfg.userid);
 	 	if(ASUSWebstorage.accSetting == null)
 	 	{
 	 		ASUSWebstorage.accSetting = new AccSetting(AreaApiConfig.apicfgmap.get("0").userid);
 	 		AccSettingHelper.saveSetting(ASUSWebstorage.applicationContext, ASUSWebstorage.accSetting);
 	 	}
 	 	if(ASUSWebstorage.accSetting.shareCollectionFolder < 0)
 	 	{
 	 		if(LoginHandler.validateApiCfg(apicfg) == LoginHandler.AAAStatus.OK)
 	 		{
 	 			ASUSWebstorage.saveApiCfg("0",apicfg);
 	 			_fid = -1;
				 long parent_fid = createfolder(-23,"navigate","");
				 if(parent_fid> 0)
					 _fid = createfolder(parent_fid,"shareCollection","");
				 if(_fid > 0)
				 {
					ASUSWebstorage.accSetting.shareCollectionFolder = _fid;
					//update setting
					AccSettingHelper.saveSetting(ASUSWebstorage.applicationContext, ASUSWebstorage.accSetting); 
				 }
 	 		}
 	 	}
 	 	return ASUSWebstorage.accSetting.shareCollectionFolder;
	
	 }

	/**
	 * tp 0 creates FolderName under root 0; any other tp creates it under the sync folder.
	 * Example: tp 1 with a sync folder "42" gives parent 42, then the child's id; with no sync
	 * folder, -999 is returned and nothing is created.
	 */
	private long initUpload(int tp,String FolderName)
	 {
		 long _ffid =-999;
		 if(tp == 0)
			 _ffid = 0;
		 else
		 {
			 String ffid = getmysyncfolder();
			 if(ffid != null)
				 _ffid = Long.parseLong(ffid);
		 }
		 if(_ffid >=0)
			 _ffid = createfolder(_ffid,FolderName,"");
		 return _ffid;
	 }
	 
	 private void startUploadTask(boolean isNewItem)
	 {
			// Cleared so that a cancel that happens later restarts the task only if
			// restartUploadTask sets the flag again.
			toRestart = false;
			boolean isWifiDownload;
			SharedPreferences sPrefs = ctx.getSharedPreferences("aws", Context.MODE_PRIVATE);
			if(sPrefs.getBoolean("wifi_limit", false))
			{
				isWifiDownload = AWSFunction.isWifiConnect(this);
			}
			else
				isWifiDownload = true;
			isNetFunctionUse = isWifiDownload;
			// With Wi-Fi required but absent, only new items proceed; isNetFunctionUse is then
			// false, so the task asks the queue for items with the Wi-Fi limit applied.
			if(!isWifiDownload && !isNewItem)
				return;
			 
			Log.e(TAG,"start upload");
			if(!isUploading)	
			{
				isUploading = true;
				isSpaceEnough = true;
				apicfg = ASUSWebstorage.getApiCfg("0");
				// Seeds the success count from the database so the notification number continues
				// from earlier successes.
				uploadCnt[0] = UploadQueueHelper.getSuccessCnt(ctx.getApplicationContext(), apicfg.userid);
				// A config that must be fetched again cancels the start and releases the local
				// flag.
				if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg))
					isUploading = false;
				else
				{
					
					// Checking and setting uploadTasking under one lock ensures that only one task
					// is launched across all callers.
					synchronized(ASUSWebstorage.uploadTaskLock)
					{
						if(ASUSWebstorage.uploadTasking)
							isUploading = false;
						else
						{
							ASUSWebstorage.uploadTasking = true;
							uploadTasker = new StartUploadTask(apicfg);	
							uploadTasker.execute(null, (Void[])null);
							
						}
					}
				}
			}
	 }
	 
	 /**
	  * Marks the current item with status -2, which itemUpload's error path checks to skip failure
	  * reporting. The running task is not cancelled here.
	  */
	 private void pauseUploadTask()
	 {
		 if(isUploading && uploadTasker != null && !uploadTasker.isCancelled())
			{
				UploadItem item = uploadingItem;
				if(item != null)
					UploadQueueHelper.updateItemStatus(ctx.getApplicationContext(), item.idx, -2,item.uploadFileName,item.uploadFileId);
				uploadingItem = null;
	 		}
	 }
	 
	 private boolean toRestart = false;
	 
	 /**
	  * Pauses the current item, then cancels the task; onCancelled sees toRestart and calls
	  * startUploadTask, which clears the flag again.
	  */
	 private void restartUploadTask()
	 {
		 toRestart = true;
		 pauseUploadTask();
		 StartUploadTask task = uploadTasker;
		 if(task != null && !task.isCancelled())
			 task.cancel(true);
	 }
	 
	 
	 /**
	  * Upload loop run on a worker thread with its own config reference, which is taken at
	  * construction or set through addApiConfig.
	  */
	 public class StartUploadTask extends  AWSBaseBaseAsynTask
	 {
		 private ApiConfig apicfg;
	 	
		 public StartUploadTask()
		 {
			 Log.e("StartUploadTask","create task");
		 }
		 public StartUploadTask(ApiConfig apicfg)
		 {
			 super();
			 Log.e("StartUploadTask","create task");
			 this.apicfg = apicfg;
		 }
		 
		private boolean rtn = false;
		
		
		public void addApiConfig(ApiConfig apicfg)
		{
			this.apicfg = apicfg;
		}
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			isUploading = true;
			// The loop exits when nextUpload reports an empty queue or an error, when isUploading
			// is cleared, or when the task is cancelled.
			while(isUploading && !isCancelled())
			{
				if(!isSpaceEnough)
				{
					// Clearing isUploading makes the loop condition fail, and rtn true sends the
					// task through queueEmpty.
					isUploading = false;
					rtn = true;
					continue;
				}
				boolean rt = nextUpload(apicfg,true,!isNetFunctionUse);
				if(rt)
				{
					rtn = rt ;
					break;
				}
			}
			// Result 1 means the queue finished and onPostExecute shows the summary; 0 means the
			// loop was stopped by the flag or a cancel.
			return rtn ? 1 : 0;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A file id of 0 in the broadcast tells receivers that the item was interrupted, not
			// finished.
			if(uploadingItem != null)
				broadcastUploadMsg(uploadingItem.idx,uploadingItem.uploadFolder,0);
			uploadingItem = null;
			isUploading = false;
			// The shared flag must be released here, or every later startUploadTask would find it
			// still taken and return.
			synchronized(ASUSWebstorage.uploadTaskLock)
			{
				ASUSWebstorage.uploadTasking = false;
				ASUSWebstorage.uploadTaskLock.notify();
			}
			if(toRestart)
			{
				startUploadTask(false);
			}
			else
			{
				uploadTasker = null;
			}	
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if(progress[0] == 0)
			{
			}
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			int rtval = result;
			if(rtval == 1)
				queueEmpty();
		}
	 }
    
	 /**
	  * Fetches the top item for this user. Status 0 does nothing; no internet sleeps for one
	  * second and lets the loop try again; otherwise the item is uploaded. Returns true only when
	  * the queue is empty or an exception occurs, which ends the task loop.
	  */
	 private boolean nextUpload(ApiConfig apicfg,boolean isInitialCheck,boolean isUseWifiLimit)
	 {
		
		boolean isQueueEnpty = false;
		
		UploadItem ui = null;
		try
		{
			ui = UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), apicfg.userid,isUseWifiLimit);
			Log.e(TAG,"now upload item: " + ui.uploadFileName);
			if(ui != null)
			{
				uploadingItem = ui;
				if(ui.status == 0)	//Exception, stop upload
				{
				}
				else if(!ASUSWebstorage.haveInternet())
				{
					try { Thread.sleep(1000); } catch (InterruptedException e) { }
				}
				else
				{
					boolean b = itemUpload(apicfg,ui,isInitialCheck);
				}	
			}
			else
			{
				uploadingItem = null;
				isQueueEnpty =true;
			}	
		}
		catch(Exception e)
		{
			if(ASUSWebstorage.DEBUG){
				Log.d(TAG, e.toString());
			}
			 isQueueEnpty = true;
		}

		 return isQueueEnpty;
	 }
	 /**
	  * Returns true on every path, and nextUpload does not use the result. Missing config, a
	  * missing item, a negative target folder or no internet return at once without uploading.
	  */
	 private boolean itemUpload(ApiConfig apicfg,UploadItem ui,boolean isInitialCheck)
	 {
		 boolean rtnDone = true;
		 if(apicfg == null || apicfg.userid == null || apicfg.ServiceGateway == null || ui == null || ui.uploadFolder < 0 || !ASUSWebstorage.haveInternet())
		 {
			return rtnDone;
		 }
		 
		uploadModel = new UploadModel(ctx,apicfg)
					{
		    	protected void reportProgress(UploadItem _ui,int progress){
		    		super.reportProgress(_ui, progress);
		    	}
		    	
		    	// On success the item gets status 0 with the server's file id, and that id is
		    	// broadcast.
		    	protected void successUploadFile(UploadItem _ui)
	            {
	            	super.successUploadFile(_ui);
	            	Log.e(TAG, "upload success: " + _ui.uploadFileName + ", " + _ui.status);
	            	UploadQueueHelper.updateItemStatus(ctx, _ui.idx, 0, _ui.uploadFileName, _ui.uploadFileId);
	            	broadcastUploadMsg(_ui.idx, _ui.uploadFolder, _ui.uploadFileId);
	            }
		    	
		    	protected void cancelUploadFile(UploadItem _ui)
		    	{
		    		super.cancelUploadFile(_ui);			
		    		// Cancel status 999 stops the loop and releases the shared flag, so a new task
		    		// can be started.
		    		if(_ui.status == 999)
		    		{
		    			synchronized(ASUSWebstorage.uploadTaskLock)
						{
		    				ASUSWebstorage.uploadTaskLock.notify();
							ASUSWebstorage.uploadTasking = false;
							isUploading = false;
						}
		    		}
		    	}
	    	
		    };
		
		Intent m_broadcast_intent;
		
		try
		{
			int icon = R.drawable.ic_uploading;
			String notify_msg = ctx.getString(R.string.dialog_uploading);
			updateNotification(icon, notify_msg, UploadQueueActivity.class);
			
			boolean createTraceMarker = true;
			// Only upload type 6 uploads without a trace marker.
			if(ui.uptype != 6)
				createTraceMarker = true;
			else
				createTraceMarker = false;
			
			long createdId = uploadModel.upload(ui, createTraceMarker);
			
			// -9999 is broadcast as-is, and the item is marked status 0 with file id -999; any id
			// above 0 adds one to the success count.
			if(createdId == -9999)
			{
				broadcastUploadMsg(ui.idx,ui.uploadFolder,createdId);
				UploadQueueHelper.updateItemStatus(ctx, ui.idx, 0, ui.uploadFileName, -999);
			}
			else if(createdId  > 0) 
			{
				uploadCnt[0]++;
				
			}
	        //broadcast upload progress
			Intent m_broadcast_Intent = new Intent();
			m_broadcast_Intent.setAction(UPLOADPERCENTUPDATE);
			m_broadcast_Intent.putExtra("percent", 100);
			m_broadcast_Intent.putExtra("upid", ui.idx);
			if(ctx != null)
				ctx.sendBroadcast(m_broadcast_Intent);
		}
		catch (APIException e) {
			UploadItem nui = UploadQueueHelper.getUploadQueueItem(this, ui.idx);
			// Status -2 means the item was paused by pauseUploadTask, so its failure is not
			// broadcast or recorded.
			if(nui.status != -2)
			{
				broadcastUploadMsg(ui.idx,ui.uploadFolder,-999);
			
				// 403 with working internet means the session expired. With open id login the user
				// is logged out; otherwise the token is cleared and the config is validated again,
				// and result NG means the password changed, so the user is logged out.
				if(e.status == 403 && ASUSWebstorage.haveInternet())	//session has expired
				{
					
					
					if(ctx.getResources().getBoolean(R.bool.use_open_id)) //if use open id
					{
						stopUploadAndLogout(getResources().getString(R.string.Your_login_session_has_expired));
					}
					else
					{

						this.apicfg = ASUSWebstorage.getApiCfg("0");
						this.apicfg.setToken(null);
						ASUSWebstorage.saveApiCfg("0",this.apicfg);
						LoginHandler.AAAStatus apistatus = LoginHandler.validateApiCfg(apicfg);
						
						//login failed(password has now been changed)
						if(apistatus == LoginHandler.AAAStatus.NG)
						{
							stopUploadAndLogout(getResources().getString(R.string.dialog_pw_has_changed_message));
						}
						else
							this.apicfg = ASUSWebstorage.getApiCfg("0");
					}
					return rtnDone;
				}
				else if(e.status > 0)
				{
					Log.e(TAG, "upload exception status: " +e.status);
					// Server code 214 is stored as status 0, the same status that a success gets;
					// any other positive code is stored as the item status with file id -999.
					if(e.status == 214)
						ui.status = 0;
					else											//the other server error code
						ui.status = e.status;
					UploadQueueHelper.updateItemStatus(ctx, ui.idx, ui.status,ui.uploadFileName,-999);
				}
				m_broadcast_intent = new Intent();
				m_broadcast_intent.setAction(UPLOADPERCENTUPDATE);
				// Percent -1 tells progress listeners that this item failed.
				m_broadcast_intent.putExtra("percent", -1);
				m_broadcast_intent.putExtra("upid", ui.idx);
				if(ctx != null)
					ctx.sendBroadcast(m_broadcast_intent);
			}
		}
		finally
		{
			uploadingItem = null;
		}
		return rtnDone;
	 }
	 
	 
	 
	 /**
	  * Clears the upload state without touching the shared flag, then shows a toast through the
	  * main looper, because this runs on the task's worker thread.
	  */
	 private void stopUploadAndLogout(final String message)
	 {
		 if(uploadingItem != null)
			 broadcastUploadMsg(uploadingItem.idx,uploadingItem.uploadFolder,0);
		 uploadingItem = null;
		 isUploading = false;
		uploadTasker = null;
		 //Toast display message after the uploading be interrupt.
		 Handler handler = new Handler(Looper.getMainLooper());
         handler.post(new Runnable(){
                 public void run() {
                         Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                 }
         });
		
		ASUSWebstorage.logoutAndThenLogin(ctx);
		return;
	 }
	 /**
	  * The file id value carries the outcome: a positive id for success, 0 for an interrupted
	  * item, and -999 or -9999 for failure cases.
	  */
	 private void broadcastUploadMsg(long uQrowid,long uploadFolder,long readfileid)
	 {
		//Broadcast upload result
		Intent mIntent = new Intent(UPLOADSERVICE)  ;    	
		Bundle bundle = new Bundle();
		bundle.putLong(broadcastUploadRowKey, uQrowid);
		bundle.putLong(broadcastUploadFolderKey, uploadFolder);
		bundle.putLong(broadcastUploadFileIdKey, readfileid);
			
		mIntent.putExtras(bundle);
		sendBroadcast(mIntent);
	 }
	 
	 /**
	  * Builds a legacy Notification only to collect its icon, ticker, time, number and flags, then
	  * rebuilds it with Notification.Builder on channel "aws". For the uploading and done icons,
	  * it uses the queue title, auto-cancel and uploadCnt[0] as the number; for example, 3
	  * successes show the number 3.
	  */
	 public void updateNotification(int idIcon,CharSequence text,Class starActivity)
	 {
		 String title = getString(R.string.app_name);

		 Notification note = new Notification(idIcon,text,System.currentTimeMillis());
		 Intent it = new Intent(ctx, starActivity);
		 it.putExtra("from_notifi", true);
		 PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, 
				it, PendingIntent.FLAG_IMMUTABLE);
		 
		 //if uploading, use queue upload instead.
				 
		 if(idIcon == R.drawable.ic_uploading || idIcon == R.drawable.upload_done)
		 {
			 if(uploadCnt != null && uploadCnt.length > 0)	//set notify count
			 {	 
				 title = getString(R.string.queue_upload_name);
				 note.flags = Notification.FLAG_AUTO_CANCEL;
				 note.number = uploadCnt[0];
			 }
		 }
		 note = new Notification.Builder(ctx, "aws").setSmallIcon(note.icon).setTicker(note.tickerText).setWhen(note.when)
		 	.setNumber(note.number).setAutoCancel((note.flags & Notification.FLAG_AUTO_CANCEL) != 0)
		 	.setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
		 nm.notify(NOTIFY_ID, note);
	 
	 }
	 
	/**
	 * Called from onPostExecute when the loop reports an empty queue. It refreshes the counts and
	 * builds a summary such as "label:3 label:1 label:0" from the success, failure and stopped
	 * counts.
	 */
	private void queueEmpty()
	{
		isUploading = false;
		nm.cancel(NOTIFY_ID);
		
		if(apicfg != null && apicfg.userid != null)		
			uploadCnt = UploadQueueHelper.getAllStatusCnt(this.ctx.getApplicationContext(), apicfg.userid);
		
		String successStr,failStr,stopStr;
		successStr = ctx.getString(R.string.cloud_status_0);
		successStr += ":" + uploadCnt[0];
		failStr = ctx.getString(R.string.cloud_status_999);
		failStr += ":" + uploadCnt[1];
		stopStr = ctx.getString(R.string.queue_stop);
		stopStr+= ":" + uploadCnt[2];
		
		String showContent = successStr + " " + failStr + " "  + stopStr;
		
		if(uploadTasker != null && !uploadTasker.isCancelled())
			uploadTasker.cancel(true);
		NotificationManager nmr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.upload_done;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, showContent, when);
		
		if(uploadCnt != null && uploadCnt.length > 0)	//set notif count
			notification.number = uploadCnt[0];
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Context context = ctx;
		Intent notificationIntent = new Intent(context,UploadQueueActivity.class);
		notificationIntent.putExtra("from_notifi", true);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		
		notification = new Notification.Builder(ctx, "aws").setSmallIcon(notification.icon).setTicker(notification.tickerText).setWhen(notification.when)
			.setNumber(notification.number).setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
			.setContentTitle(getString(R.string.queue_upload_name)).setContentText(showContent).setContentIntent(contentIntent).build();
		
		/*
		 * skip the notification after a network change or when nothing was processed
		 */
		if(!isNetworkChange && (uploadCnt[0] + uploadCnt[1]+ uploadCnt[2]) > 0)
		{
			Log.e(TAG, "Show notify");
			nmr.notify(NOTIFY_ID, notification);
		}
		else
			isNetworkChange = false;
		
		// Releasing the flag here lets a later startUploadTask launch a new task.
		synchronized(ASUSWebstorage.uploadTaskLock)
		{
			ASUSWebstorage.uploadTasking = false;
			ASUSWebstorage.uploadTaskLock.notify();
		}
	 }
	 
	 /**
	  * Takes one SCREEN_DIM wake lock at most; releaseWakeLock drops it and sets the field to null
	  * so that a new one can be taken.
	  */
	 public void acquireWakeLock()
		{
			if(wakeLock==null)
			{
				if(ASUSWebstorage.DEBUG)Log.d("acquireWakeLock", "Acquiring wake lock");
	        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
	        wakeLock.acquire();
			}
		}
		public void releaseWakeLock()
		{
			if (wakeLock != null && wakeLock.isHeld())
			{
				wakeLock.release();
				wakeLock = null;
			}
		}
		
		
		/**
		 * Registers a photo observer only on API levels below 14, and only once while the shared
		 * observer is null, then starts photo auto-upload for this user.
		 */
		private void startPhotoObserver(String userid,long fid)
		{
			if (userid == null) {
				return;
			}
			
			if(Build.VERSION.SDK_INT < 14)
			{
				if(ASUSWebstorage.photoObserver == null)
				{
					Log.d(TAG,"startPhotoObserver "+userid+" / "+fid);
					ASUSWebstorage.photoObserver = new PhotosObserver(getApplicationContext(),fid,userid);
					getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
							ASUSWebstorage.photoObserver);
					
					ASUSWebstorage.photoAutoUpload(getApplicationContext(), userid);
					
					Log.d(TAG,"PhotosObserver Started!");
				}
			}
		}
	    /**
	     * Starts a task directly, not through startUploadTask, so neither isUploading nor
	     * uploadTasking is checked or set here.
	     */
	    private class AwakeStartUploadTask extends TimerTask{

			@Override
			public void run() {
				uploadTasker = new StartUploadTask(apicfg);	
				uploadTasker.execute(null, (Void[])null);
			}
			
		}
	     private void mediaAutoUploadProcess(ApiConfig apicfg)
	     {
	    	if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length()<=0)	
	    		return;
			ASUSWebstorage asusApp = (ASUSWebstorage)ctx.getApplicationContext();

			AccSetting st = ASUSWebstorage.getAccSetting(apicfg.userid);

			// The observer is started only for photos; video auto-upload relies only on the queue
			// check below.
			if(st.autoUploadPhoto > 0 && st.photoUploadFolder > 0)
			{
				Log.d(TAG,"mediaAutoUploadProcess");
				startPhotoObserver(apicfg.userid,st.photoUploadFolder);
			}
			
			SharedPreferences sp = ctx.getSharedPreferences("aws", Context.MODE_PRIVATE);
			if(st.autoUploadPhoto+st.autoUploadVideo> 0 && st.photoUploadFolder > 0)
			{
				boolean isWifiUpload = sp.getBoolean("wifi_limit", false);
				UploadItem ui = UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), apicfg.userid,isWifiUpload);
				if(ui != null)
				{
					// The settings are saved and an upload is started only when the queue already
					// has an item allowed under the Wi-Fi setting.
					AccSettingHelper.updateMediaAutoUpload(ctx, st);
					startUploadTask(false);
				}
				
			}
			
	     }
		    
	     /**
	      * Logs out only when the app was logged in through MyCloud and the intent carries a
	      * non-empty "MyCloud" extra. Any exception, such as an intent with no extras, is caught
	      * and the broadcast is dropped.
	      */
	     public class mMyCloudReceiver extends BroadcastReceiver{
	 		@Override
	 		public void onReceive(Context context, Intent intent) {
	 			try{
	 				String logoutMyCloud = intent.getExtras().getString("MyCloud");
 		 			if(ASUSWebstorage.loginByMyCloud && logoutMyCloud !=null && logoutMyCloud.length()>0)
 		 			{
 		 				ASUSWebstorage.logout(getApplicationContext()); 
 		 			}
	 			}catch(Exception e){
	 				e.getStackTrace();
	 			}
	 			
	 		}
	 		
	 	}
	     
	
}
