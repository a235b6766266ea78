/*
 * An Android bound service that works through a per-user download queue, kept by
 * DownloadQueueHelper, on one background thread. Clients bind and add items or start, pause and
 * restart the queue through the AIDL stub. startDownloadThread only spawns the Downloader when an
 * ApiConfig with a user id is loaded and the queue has a top item. The Downloader takes the top
 * item again and again, fetches it through a DownloadModel across the web relays, writes the
 * item's status and size back to the queue and broadcasts percent updates, then posts a summary
 * notification once the queue is empty. The static fields nowDownloadItem, isDownLoading and
 * downloadCnt are shared by the worker thread, the binder calls and the main-thread handler.
 */
package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zallenor.homebox.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.view.navigate.DownloadQueueActivity;
import net.obmevia.utility.MyHttpClient;

import org.apache.http.client.methods.HttpGet;

public class DownloadService extends Service {

	private static final String LOG_TAG = "Downloader";
	/**
	 * Extension passed as the first argument to every DownloadModel the worker creates.
	 */
	public static final String dlTmpExtentName = ".awsdltmp";
	private Intent m_broadcast_intent = null;
	private NotificationManager nm;
	private OfflineTimer offlineTimer;
	/**
	 * Set again in onCreate; every queue, broadcast and notification call goes through this
	 * context.
	 */
	private Context ctx=this;
	private final int offlineTimeInterval = 3600;
	/**
	 * Message ids handled by mHandler; only the succeeded and failed ids lead to any work there.
	 */
	private static final int MSG_DOWNLOAD_SUCCEEDED = 0;
	private static final int MSG_DOWNLOAD_FAILED = 1;
	private static final int MSG_REPORT_PROGRESS = 2;
	private static final int MSG_REPORT_VERIFYING = 3;

	/**
	 * Id of the ongoing "downloading" notification, cancelled in onDestroy, queueEmpty and
	 * clearNotification; the summary uses a different id, so it stays.
	 */
	private static final int Download_NOTIFY_ID = 9999;
	private final DecimalFormat mPercentFormat = new DecimalFormat("0 %");
	private boolean mSuppressErrorMessages;
	private final static String TAG = "DownloadService";
	private boolean isUpdateApiCfg = false;
	/**
	 * Counts indexed as success, fail, pause, matching the arguments of notifyFileDownload;
	 * reloaded from the database when the thread starts and when the queue empties, and raised by
	 * the worker between reloads.
	 */
	public static int[] downloadCnt = { 0, 0, 0 };

	@Override
	public void onCreate() {
		super.onCreate();
		initApiCfg();
		ctx=this;
		mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (nm == null)
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Every Notification.Builder below uses channel "aws", so it must exist before anything is
		// posted.
		nm.createNotificationChannel(new NotificationChannel("aws", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

		// Resumes downloading when the service is recreated, but only for a logged-in user whose
		// queue still has an item.
		if (!isDownLoading && (mDownloadThread == null || mDownloadThread.isInterrupted())&&apicfg!=null&&apicfg.userid!=null&&apicfg.userid.trim().length()>0
				&&DownloadQueueHelper.getTopDownloadQueueItem(ctx.getApplicationContext(), apicfg.userid)!=null)
			startDownloadThread();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws when the receiver is not registered, so any exception here
			// is ignored.
			unregisterReceiver(mBrocastRecv);
		} catch (Exception e) {
		}
		nm.cancel(Download_NOTIFY_ID);

		// Clearing the flag ends the worker's while loop once the current item's download returns.
		isDownLoading = false;
	}
	private void initApiCfg(){
		// Reloads only until a config with a token has been loaded once; logout resets
		// isUpdateApiCfg so the next call loads again.
		if(!isUpdateApiCfg&&(apicfg==null||apicfg.getToken()==null))
		{
			updateApicfg();
		}
	}
	private void updateApicfg() {
		// isUpdateApiCfg records whether the loaded config came with a token.
		apicfg = ASUSWebstorage.getApiCfg("0");
		if(apicfg!=null&&apicfg.getToken()!=null)
			isUpdateApiCfg = true;
		else
			isUpdateApiCfg = false;
	}

	/**
	 * Sends status 1 for success and 0 otherwise.
	 */
	private void BroadcastRecentChangeOfflineProcessFinish(boolean isSuccess){
		Intent intent = new Intent();
		intent.setAction(RECENTCHANGEOFFLINEUPDATE);
		intent.putExtra("status", isSuccess?1:0);
		ctx.sendBroadcast(intent);
	}


	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	public static final String DOWNLOADSERVICE = ASUSWebstorage.servicePackageName + ".DownloadService";
	public static final String DOWNLOADPERCENTUPDATE = ASUSWebstorage.servicePackageName + ".DownloadPercentUpdate";
	public static final String RECENTCHANGEOFFLINEUPDATE = ASUSWebstorage.servicePackageName + ".RecentchangeOfflineUpdate";
	private final DownloadServiceInterface.Stub mBinder = new DownloadServiceInterface.Stub() {

		public boolean addDownloadItemList(List<DownloadItem> diList) {
			// Always reports true; the helper's result is not checked.
			DownloadQueueHelper.insertDownloadItems(ctx.getApplicationContext(), diList);
			return true;
		}

		public boolean addDownloadItem(DownloadItem di) {
			DownloadQueueHelper.insertDownloadItem(ctx.getApplicationContext(), di);
			return true;
		}

		public void startDownload() {
			if (!isDownLoading) {
				startDownloadThread();
			}
		}


		// pauseDownloadThread sees toRestart and calls startDownloadThread again, which resets the
		// flag.
		public void restartDownload() {
			toRestart = true;
			pauseDownloadThread();
		}

		public void pauseDownload() {
			pauseDownloadThread();
		}

		 // Dropping apicfg makes the next startDownloadThread reload it; the running worker keeps
		 // its own reference but leaves its loop because isDownLoading is false.
		 public boolean logout() throws RemoteException {
			 apicfg = null;
			 isUpdateApiCfg = false;
			 clearNotification();
			 isDownLoading = false;
			 if (mDownloadThread != null)
				 mDownloadThread.interrupt();
			 return true;
		}

		public void startOffline()
		{

		}

		@Override
		public void resetService() throws RemoteException {
			// Runs the teardown steps of onDestroy: the receiver is unregistered if possible, the
			// progress notification is cancelled and isDownLoading is cleared.
			onDestroy();

		}

		@Override
		public void clearNotification() throws RemoteException {
			nm.cancel(Download_NOTIFY_ID);
		}

		@Override
		public void notifyfileopen(String filepath) throws RemoteException {
			notifyFileOpen(filepath);
		}
	};

	public static DownloadItem nowDownloadItem = null;
	/**
	 * Volatile because the worker thread polls it in its loop while the binder and main threads
	 * clear it.
	 */
	public static volatile boolean isDownLoading = false;
	public static boolean isOfflineProcessing = false;
	private boolean isDownloadThread;
	private ApiConfig apicfg = null;
	/**
	 * Called from the worker when no item is left, and from startDownloadThread when the thread
	 * can't start. It posts the success, fail and pause summary, then interrupts and forgets the
	 * download thread.
	 */
	private void queueEmpty() {
		isDownLoading = false;
		nm.cancel(Download_NOTIFY_ID);
		downloadCnt = DownloadQueueHelper.getAllStatusCnt(ctx.getApplicationContext(),apicfg.userid);
		notifyFileDownload(downloadCnt[0], downloadCnt[1], downloadCnt[2]);

		if (mDownloadThread != null) {
			mDownloadThread.interrupt();
			mDownloadThread = null;
		}

	}
	/**
	 * Handler-driven timer: each tick posts runMethod and, unless oneTime, posts itself again
	 * intervalMs later.
	 */
	public class OfflineTimer {
		private Runnable runMethod;
		private Handler handler;
		private boolean enabled = false;
		private int intervalMs;
		private boolean oneTime = false;

		public OfflineTimer(Handler handler, Runnable runMethod, int intervalMs) {
			this.handler = handler;
			this.runMethod = runMethod;
			this.intervalMs = intervalMs;
		}

		public OfflineTimer(Handler handler, Runnable runMethod, int intervalMs, boolean oneTime) {
			this(handler, runMethod, intervalMs);
			this.oneTime = oneTime;
		}

		public void start() {
			if (!enabled) {
				// An interval of 0 or less is logged, and the timer stays disabled.
				if (intervalMs < 1) {
					Log.e("timer start", "Invalid interval:" + intervalMs);
					return;
				}
				enabled = true;
				handler.post(timer_tick);
			}
		}

		public void stop() {
			if (enabled) {
				enabled = false;
				// Both callbacks are removed so that neither a pending tick nor a queued run fires
				// after stop.
				handler.removeCallbacks(runMethod);
				handler.removeCallbacks(timer_tick);
			}
		}

		public boolean isEnabled() {
			return enabled;
		}

		private Runnable timer_tick = new Runnable() {
			public void run() {
				// A tick that was already queued when stop ran sees enabled false and does
				// nothing.
				if (enabled) {
					handler.post(runMethod);

					if (oneTime) {
						enabled = false;
					} else {
						handler.postDelayed(timer_tick, intervalMs);
					}
				}
			}
		};

	}

	/**
	 * A throwaway Notification supplies icon, ticker and time to the Builder; its number and flags
	 * are still zero, so the result is not auto-cancelled. Tapping it opens startActivity with
	 * from_notifi set.
	 */
	public void updateNotification(int idIcon, CharSequence text, java.lang.Class startActivity) {
		CharSequence contentTitle = ctx.getString(R.string.queue_download_name);

		Notification note = new Notification(idIcon, text, System.currentTimeMillis());
		Intent it = new Intent(ctx, startActivity);
		it.putExtra("from_notifi", true);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, it, PendingIntent.FLAG_IMMUTABLE);
		note = new Notification.Builder(ctx, "aws").setSmallIcon(note.icon).setTicker(note.tickerText).setWhen(note.when)
			.setNumber(note.number).setAutoCancel((note.flags & Notification.FLAG_AUTO_CANCEL) != 0)
			.setContentTitle(contentTitle).setContentText(text).setContentIntent(contentIntent).build();
		nm.notify(Download_NOTIFY_ID, note);
	}

	private Thread mDownloadThread;
	/**
	 * Created with no Looper argument, so it runs on the thread that built the service; the worker
	 * posts results here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REPORT_VERIFYING:
				break;
			case MSG_DOWNLOAD_SUCCEEDED:
				onDownloadSucceeded();
				break;
			case MSG_DOWNLOAD_FAILED:
				// Only acts while the failed item is still the current one.
				if (msg.obj == nowDownloadItem)
					onDownloadFailed("Fail");
				break;
			case MSG_REPORT_PROGRESS:
				break;
			default:
				throw new IllegalArgumentException("Unknown message id " + msg.what);
			}
		}
	};

	/**
	 * Checks whether the file at the given path already exists.
	 * 
	 * @return true if the file exists, false if a download is required
	 */
	public static boolean ensureDownloaded(Activity activity, String absMainFiles, String mainPackages, String versionCodes,
			String dataPath, String packageName) {
		File checkFile = new File(dataPath);

		if (checkFile.exists()) {
			Log.i(LOG_TAG, "Versions match, no need to download.");
		}
		return checkFile.exists();
	}


	/**
	 * Delete the given directory and all files contained within it.
	 * 
	 * @param path
	 *            The full path to the directory to be deleted.
	 * @return false if the directory could not be completely deleted, true
	 *         otherwise.
	 */
	public static boolean deleteData(String path) {
		// Passes true so that the directory itself is removed after its contents.
		return deleteTree(new File(path), true);
	}

	/**
	 * Helper function to recursively delete a given file tree
	 */
	private static boolean deleteTree(File base, boolean topLevelCall) {
		boolean success = true;
		if (base.isDirectory()) {
			File[] files = base.listFiles();
			// listFiles returns null on an I/O error; the tree is then left as it is and false is
			// returned.
			if (files == null)
				return false;
			for (File f : files) {
				// Failures are combined with &= so that siblings are still tried after one fails,
				// while the result stays false.
				success &= deleteTree(f, true);
			}
		}

		if (topLevelCall) {
			// Deleting a directory only succeeds after the loop has emptied it.
			success &= base.delete();
		}

		return success;
	}

	private boolean toRestart = false;
	/**
	 * Time of the last progress broadcast, used by onReportProgress to send at most one per
	 * second.
	 */
	private long preProgressTime = System.currentTimeMillis();
	private DownloadModel downloadmodel;
	private void startDownloadThread() {

		toRestart = false;
		if (apicfg == null)
			updateApicfg();
		// Starts only when nothing is running, the thread is absent or interrupted, a user id is
		// known and the queue has a top item.
		if (!isDownLoading && (mDownloadThread == null || mDownloadThread.isInterrupted())&&apicfg!=null&&apicfg.userid!=null
				&&ctx.getApplicationContext()!=null
				&&DownloadQueueHelper.getTopDownloadQueueItem(ctx.getApplicationContext(), apicfg.userid)!=null) {
			
			// The config is loaded again even when one is already present, so each run uses the
			// stored relay state.
			apicfg = ASUSWebstorage.getApiCfg("0");
			isDownLoading = true;
			mSuppressErrorMessages = false;
			updateNotification(R.drawable.ic_downloading, ctx.getString(R.string.dialog_downloading), DownloadQueueActivity.class);
			mDownloadThread = new Thread(new Downloader(apicfg), "Downloader");
			mDownloadThread.setPriority(Thread.NORM_PRIORITY - 1); // below
																	// normal
			downloadCnt = DownloadQueueHelper.getAllStatusCnt(ctx.getApplicationContext(),apicfg.userid);
			mDownloadThread.start();
		} else {
			// With no user nothing happens; with a user, any other failed condition, including an
			// empty queue or a download already running, goes to queueEmpty.
			if (apicfg == null || apicfg.userid == null) {

			} else
				queueEmpty();
		}
	}

	private void pauseDownloadThread() {
		// The current item, the model and the thread may be absent when no download is active.
		// Status -2 marks the item as paused in the queue.
		DownloadItem curItem = nowDownloadItem;
		if (curItem != null) {
			DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), curItem.idx, -2);
			// Percent 0 resets the item's progress in listeners; this uses nowDownloadItem, which
			// is cleared only below.
			BroadcastPercentUploaded(curItem.idx, 0);
		}
		DownloadModel curModel = downloadmodel;
		if (curModel != null)
			curModel.cancelDownload();
		downloadmodel = null;
		nowDownloadItem = null;
		if (mDownloadThread != null)
			mDownloadThread.interrupt();
		mDownloadThread = null;
		isDownLoading = false;
		// Set by restartDownload, this starts a fresh thread on the queue's new top item.
		if (toRestart)
			startDownloadThread();
	}

	private void onDownloadSucceeded() {
		Log.i(LOG_TAG, "Download succeeded");
	}

	/**
	 * Marks the current item with status 999, broadcasts -999 and then 0 for it, and drops the
	 * model.
	 */
	private void onDownloadFailed(String reason) {
		Log.e(LOG_TAG, "Download stopped: " + reason);
		int index = reason.indexOf('\n');
		if (index >= 0) {
			reason = reason.substring(0, index);
		}

		if (nowDownloadItem != null && nowDownloadItem.idx > 0)
			DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), nowDownloadItem.idx, 999);

		if (nowDownloadItem != null && nowDownloadItem.idx > 0)
			BroadcastFailDownloaded(nowDownloadItem.idx);

		if (nowDownloadItem != null && nowDownloadItem.idx > 0)
			BroadcastPercentUploaded(nowDownloadItem.idx, 0);
		if (downloadmodel != null)
			downloadmodel.cancelDownload();
		downloadmodel = null;
		nowDownloadItem = null;
	}

	/**
	 * One intent is reused. The extras are refreshed only when percent is at most 100 and an item
	 * is current, otherwise the previous extras are sent again; the id comes from nowDownloadItem,
	 * not idx.
	 */
	private void BroadcastPercentUploaded(long idx, int percent) {
		if (m_broadcast_intent == null) {
			m_broadcast_intent = new Intent();
			m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
		}

		DownloadItem curItem = nowDownloadItem;
		if (percent <= 100 && curItem != null) {
			m_broadcast_intent.putExtra("percent", percent);
			m_broadcast_intent.putExtra("dlid", curItem.idx);
		}
		ctx.sendBroadcast(m_broadcast_intent);
	}

	private void BroadcastSuccessUploaded(long idx) {
		if (m_broadcast_intent == null) {
			m_broadcast_intent = new Intent();
			m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
		}

		// Percent 100 tells listeners that the download succeeded.
		m_broadcast_intent.putExtra("percent", 100);
		m_broadcast_intent.putExtra("dlid", idx);
		ctx.sendBroadcast(m_broadcast_intent);
	}

	private void BroadcastFailDownloaded(long idx) {
		if (m_broadcast_intent == null) {
			m_broadcast_intent = new Intent();
			m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
		}

		// Percent -999 tells listeners that the download failed.
		m_broadcast_intent.putExtra("percent", -999);
		m_broadcast_intent.putExtra("dlid", idx);
		ctx.sendBroadcast(m_broadcast_intent);
	}

	private void onReportProgress(long idx, int progress) {

		// The worker passes model progress times 100, so this restores it: reportProgress(42)
		// arrives as 4200 and gives 42.
		int percent = progress / 100;
		long nowTime = System.currentTimeMillis();
		
		// Throttles to one broadcast per second, except that 100 is always sent.
		if(nowTime-preProgressTime>1000||percent==100)
		{
			preProgressTime = nowTime;
			BroadcastPercentUploaded(idx, percent);
		}
	}

	/**
	 * 0x8000 is 32768 bytes.
	 */
	private final static int CHUNK_SIZE = 0x8000; // Bytes to read in one pass
													// (32k)

	/**
	 * This is where the file download is done.
	 * 
	 */
	private class Downloader implements Runnable {
		private long mTotalExpectedSize;
		private long mDownloadedSize;
		private HttpGet mHttpGet;
		private MyHttpClient mHttpClient;
		byte[] mFileIOBuffer = new byte[CHUNK_SIZE];

		private int mReportedProgress;

		public Downloader(ApiConfig apicfg) {
			// Uses the config captured at thread start, not the service field, which logout may
			// set to null.
			this.apicfg = apicfg;
		}

		private ApiConfig apicfg;

		public void run() {

			while (isDownLoading) {
				final DownloadItem curItem = DownloadQueueHelper.getTopDownloadQueueItem(ctx.getApplicationContext(), apicfg.userid);
				// Published so that pause, failure handling and the handler's identity check can
				// see the current item.
				nowDownloadItem = curItem;
				if (curItem == null) {
					queueEmpty();
					break;
				}

				// The anonymous subclass hooks progress, file size and completion back into the
				// queue and broadcasts.
				final DownloadModel curModel = downloadmodel = new DownloadModel(dlTmpExtentName, curItem.savepath, curItem.autoRename,curItem.notifyOpenFile) {
					@Override
		            protected void reportProgress(int progress) {
		            	super.reportProgress(progress);
		            	onReportProgress(curItem.idx, progress * 100);
		            }
		            
		            @Override
		            protected void saveFileSize(long fileSize){
		            	super.saveFileSize(fileSize);
		            	// The size is kept on the item and in the queue, so later attempts pass
		            	// the known size to download.
		            	curItem.size=fileSize;
		            	DownloadQueueHelper.setItemSize(ctx.getApplicationContext(), curItem.idx, curItem.size);
		            }
		            
		            @Override
		            protected void successSaveFile(long dlidx, File file){
		            	super.successSaveFile(dlidx, file);
		    			BroadcastSuccessUploaded(dlidx);
		    			mHandler.sendMessage(android.os.Message.obtain(mHandler, MSG_DOWNLOAD_SUCCEEDED));
		    			// The saved name is written with the Success status, since autoRename may
		    			// have changed it.
		    			DownloadQueueHelper.updateItemSavedFileName(ctx.getApplicationContext(), dlidx, file.getName(), DownloadModel.DownloadStatus.Success.getInt());
		    			BroadcastSuccessUploaded(dlidx);
		    			downloadCnt[0]++;
						// Asks the media scanner to index the new file; the completion callback
						// does nothing.
						MediaScannerConnection.scanFile(ctx.getApplicationContext(), new String[] { file.getAbsolutePath() },
								null, new MediaScannerConnection.OnScanCompletedListener() {
									@Override
									public void onScanCompleted(String path, Uri uri) {
									}
								});
		            }
		        };
		        
		        DownloadModel.DownloadStatus dlStatus = DownloadModel.DownloadStatus.Fail;
		        int count = 0;
		        // Tries up to getWebRelaysSize relays, moving to and saving the next one after
		        // each Fail. With 3 relays that all fail, there are 3 attempts and the config is
		        // saved 3 times.
		        while(dlStatus==DownloadModel.DownloadStatus.Fail&&count<apicfg.getWebRelaysSize()){
					dlStatus = curModel.download(curItem.idx, getDirectDownloadUri(apicfg, apicfg.getWebRelay(), curItem), curItem.filename, curItem.size, false, -1);
		        	switch(dlStatus){
		        	case Success:
						releaseDownloadModel();
		        		break;
		        	case Fail:
						apicfg.nextWebRelay();
						ASUSWebstorage.saveApiCfg("0", apicfg);
		        		break;
		        	// Any status other than Success or Fail marks the item 999 and posts the
		        	// failure with curItem. The loop then stops because dlStatus is no longer
		        	// Fail.
		        	default:
		    			if (nowDownloadItem != null && curItem.idx > 0){
		    				DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), curItem.idx, 999);
		    				BroadcastFailDownloaded(curItem.idx);
		    				downloadCnt[1]++;
		    			}
		    			mHandler.sendMessage(android.os.Message.obtain(mHandler, MSG_DOWNLOAD_FAILED, curItem));
		        		break;
		        	}
		        	count++;
		        }
		        // No relay delivered: the item is marked failed, or the loop would take it again.
		        if (dlStatus == DownloadModel.DownloadStatus.Fail && nowDownloadItem != null) {
		        	// Status 999 keeps getTopDownloadQueueItem from returning this item again.
		        	DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), curItem.idx, 999);
		        	BroadcastFailDownloaded(curItem.idx);
		        	downloadCnt[1]++;
		        }
			}
		}
		private String getDirectDownloadUri(ApiConfig apicfg,String apiSvr,DownloadItem di){
			ApiConfig webApicfg = ASUSWebstorage.getApiCfg(String.valueOf(di.areaid));
			String url = null;
			
			if(webApicfg!=null&&apiSvr!=null&&di!=null)
			{
				String useWebRelay = apiSvr;
				url = "https://"+useWebRelay+"/webrelay/directdownload/"+ webApicfg.getToken()+"/?dis="+ApiCookies.sid+"&fi="+di.fileid+"&pv=0";
			}
			return url;
		}
		
		/**
		 * Runs after a success; clearing nowDownloadItem means a late failure message for this
		 * item is ignored by the handler.
		 */
		private void releaseDownloadModel(){
			DownloadModel curModel = downloadmodel;
			if (curModel != null) {
				curModel.cancelDownload();
				downloadmodel = null;
				nowDownloadItem = null;
			}
		}
	}

	
	/**
	 * Posts a tap-to-open notification for a finished file, keyed by the File's hash code, so each
	 * path gets its own entry.
	 */
	public void notifyFileOpen(String filepath){
		File openFile = new File(filepath);
		CharSequence contentTitle = ctx.getString(R.string.queue_download_name);
		CharSequence contentText = openFile.getName();
		final long when = System.currentTimeMillis();
		Notification note = new Notification(R.drawable.download_done, contentText, when);
		
		note.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = null;
		// Nothing is posted when the path is empty or the file doesn't exist.
		if(filepath!=null&&!filepath.equals("")&&openFile!=null&&openFile.exists())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			MimeTypeMap mMimeTypeMap = MimeTypeMap.getSingleton();
			String fileName = openFile.getName().trim();
			int iPos = fileName.lastIndexOf(".");
			// Takes the text after the last dot; a name with no dot gives lastIndexOf -1, so the
			// whole name is used.
			String fileExName = fileName.substring(iPos + 1);
			Uri uri = Uri.fromFile(openFile);
			String mimetype = null;
			// Only these lowercase Excel extensions are mapped by hand; others, such as "XLSX", go
			// to MimeTypeMap.
			if (  fileExName.equals("xls") || fileExName.equals("xlsx")|| fileExName.equals("xlsm")){
                mimetype = "application/vnd.ms-excel";
			}else
				mimetype = mMimeTypeMap.getMimeTypeFromExtension(fileExName);
			
			// When no MIME type is found, contentIntent stays null and tapping the notification
			// opens nothing.
			if (mimetype != null && mimetype.length() > 0) {
				intent.setDataAndType(uri, mimetype);
			    intent.putExtra("from_notifi", true);
				contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			}
			note = new Notification.Builder(ctx, "aws").setSmallIcon(note.icon).setTicker(note.tickerText).setWhen(note.when)
				.setNumber(note.number).setAutoCancel((note.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				.setContentTitle(contentTitle).setContentText(openFile.getName()).setContentIntent(contentIntent).build();
			// The same path always gives the same hash, so a second notice for a file replaces the
			// first.
			int icount = (int)openFile.hashCode();
			nm.notify(icount, note);
		}
		
	}
	/**
	 * Posts the end-of-queue summary as "label:success label:fail label:pause", with the success
	 * count as the number.
	 */
	public void notifyFileDownload(int successCnt, int failCnt, int pauseCnt) {
		CharSequence contentTitle = ctx.getString(R.string.queue_download_name);
		CharSequence contentText = ctx.getString(R.string.cloud_status_0)+":"+successCnt+" "+
				ctx.getString(R.string.cloud_status_999)+":"+failCnt+" "+
				ctx.getString(R.string.queue_stop)+":"+pauseCnt;
		final long when = System.currentTimeMillis();
		Notification note = new Notification(R.drawable.download_done, contentText, when);
		note.flags = Notification.FLAG_AUTO_CANCEL;
		note.number=successCnt;
		
		Intent intent = new Intent(this, DownloadQueueActivity.class);
		intent.putExtra("from_notifi", true);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		note = new Notification.Builder(ctx, "aws").setSmallIcon(note.icon).setTicker(note.tickerText).setWhen(note.when)
			.setNumber(note.number).setAutoCancel((note.flags & Notification.FLAG_AUTO_CANCEL) != 0)
			.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		// Uses the drawable id as the notification id, so cancelling Download_NOTIFY_ID leaves
		// this summary in place.
		nm.notify(R.drawable.download_done, note);
	}
	private BroadcastReceiver mBrocastRecv;
	private IntentFilter mNetworkStateChangedFilter;

}
