package net.obmevia.aws.view.navigate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import brireria.max.homeCloud.sdk1_0.TunnelObject;
import com.brireria.webstorage.util.FileUtil;
import com.brireria.webstorage.util.ImageUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.RecentChangeOfflineCompareTask;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.common.TourWindow;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener {

	private static final String TAG = "BrowseActivity";
	SharedPreferences mPrefs;

	private class MyUploadProgressBroadcastRecv extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final int MAX_PERCENT = 100;
			// A missing "upid" extra gives -999, and the upid > 0 check then drops the broadcast.
			long upid = intent.getLongExtra("upid", -999);
			int percent = intent.getIntExtra("percent", 0);
			if(upid > 0) {
				// A missing "percent" extra reads as 0, so it counts as an upload start and still
				// triggers a refresh.
				if(percent <= 0 || percent == MAX_PERCENT) { // Refresh only when the upload starts or finishes
					boolean needContinue = true;
					UploadItem ui = UploadQueueHelper.getUploadQueueItem(context, upid);
					if(ui == null || (ba== null || bv == null)) {
						needContinue = false;
					}
					else {
						// The list is refreshed only for uploads into the folder now shown. The
						// long folder id is compared as a string against the browsed folder id.
						if(!String.valueOf(ui.uploadFolder).equals(bv.getBrowseFolderId())) {
							needContinue = false;
						}				
					}
					if(needContinue) {
						ba.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private class OfflineBroadcastRecv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			int s = bundle.getInt("status");
			if(s == 1) {
				if(bto != null && bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges  && updateOffline) {
					// The receiver unregisters itself before refreshing, so later status
					// broadcasts cannot start another refresh of the recent changes list.
					unregisterReceiver(offlineBrocastRecv);
					refreshData();
				}
			}
		}
	}


	protected InputFileNameDialog inputFileNameDialog;
	private BrowseToTask browseTask;
	private IntentFilter mUploadFilter,mUploadProgressFilter;
	private MyUploadBroadcastRecv mUploadBrocastRecv;
	private MyUploadProgressBroadcastRecv mUploadProgressBrocastRecv;
	protected long uploadFolder = 0L;
	private int browseType = -1;
	private boolean lBusy = false;
	private OfflineBroadcastRecv offlineBrocastRecv;
	private IntentFilter offlineFilter;
	private boolean updateOffline = false;
	private int nowBrowseType;
	private boolean isSameActivity;
	private int copyEXCount;
	/**
	 * A fixed-width 14 digit timestamp, so string order follows time order.
	 */
	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss"); 
	private TourWindow tourWindow;
	public int isGroupware = 0;
	private boolean isBrowsingMore = false;
	private RecentChangeOfflineCompareTask recentChangeOfflineCompareTask;

	private final int SELECT_PICTURE = 0;
	private static String PhotoPath;
	private FolderBrowseHandler fbHandler;
	public BrowseToObject bto;
	protected boolean useSearch,isCircle,isBulletin;
	public BrowseVo bv;
	protected ListView listView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// copyEXCount starts at -1.
		copyEXCount = -1;
		mPrefs = getSharedPreferences("AWSPrefs", MODE_PRIVATE);

		apicfg = ASUSWebstorage.getApiCfg("0");
		ASUSWebstorage.isFirstTimeToAp = false;
		useSearch = true;
		isCircle = false;
		isSameActivity = false;			
		nowBrowseType = getIntent().getIntExtra("now_browse_type", -511);
		// Search results are browsed without the search option
		if(nowBrowseType == -514)
			useSearch = false;

		setEmptyViewResource(Res.id.s_browse_empty_msg_block);
		// A stale api config or a missing service interface sends the user back to the splash
		// screen. onResume repeats this check.
		if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg) || ASUSWebstorage.awsInterface == null || ASUSWebstorage.downloadInterface == null) {
			ASUSWebstorage.goSplash(this);
		}
		mUploadFilter = new IntentFilter(AWSService.UPLOADSERVICE);
		mUploadBrocastRecv = new MyUploadBroadcastRecv();
		offlineFilter = new IntentFilter(DownloadService.RECENTCHANGEOFFLINEUPDATE);
		offlineBrocastRecv = new OfflineBroadcastRecv();

		browseType = getIntent().getIntExtra("browseType", -1);

		mUploadProgressFilter = new IntentFilter(AWSService.UPLOADPERCENTUPDATE);
		mUploadProgressBrocastRecv = new MyUploadProgressBroadcastRecv();

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setInitContentView();
		setInitBrowseFolder();
		initList();

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// An extra "new_coll_create" of 900 opens collection folder creation once the list has
			// been set up.
			if(bundle.getInt("new_coll_create", -1) == 900) {
				createCollFolderFunction();
			}
		}
		
		demoUpload();
	}
	
    private void demoUpload() {
		final SharedPreferences sp = getSharedPreferences("aws", Context.MODE_PRIVATE);
		if(Res.isDemoApp(this) && !sp.getBoolean("has_upload", false)) {
	
			Handler handler = new Handler();
			// The demo upload runs 3000 ms after creation and only in the demo app.
			handler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					String fileName   = "What is ASUS WebStorage.pdf";
	
					String outputPath = ExternalStorageHandler.getSdRoot()+File.separator+fileName;
					try {
						File f = null;
						// The bundled raw resource is written to the storage root and then queued
						// for upload into the MySyncFolder.
						FileUtil.createFile(outputPath, BrowseActivity.this, new Integer[]{Res.raw.what_aws});
						f = new File(outputPath);			
	
						if(f.exists()) {
							UploadItem item = new UploadItem();
							item.uploadFolder = Long.valueOf(apicfg.MySyncFolderId);
							item.path = f.getAbsolutePath();
							item.uploadFileName = fileName;
							item.size = f.length();
							item.uptype = 3;
							item.userid = ASUSWebstorage.getApiCfg("0").userid;
							item.delAfterUpload = 0;
							UploadQueueHelper.insertUploadItem(getApplicationContext(), item);
							ASUSWebstorage.awsInterface.startUpload(true);
							
							// The flag is set only after the file exists and its item is queued.
							// If any step throws, the flag stays false and the next onCreate tries
							// again.
							sp.edit().putBoolean("has_upload", true).commit();
						}
	
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
	
			}, 3000);
		}
	}


	@Override
	protected void onResume() {

		// The progress receiver is registered before super.onResume(), and the upload receiver is
		// registered after the api config check.
		registerReceiver(mUploadProgressBrocastRecv, mUploadProgressFilter);
		super.onResume();

		System.gc();
		if(Res.isHomeBox(this) && ASUSWebstorage.haveInternet() && !TunnelObject.checkIfHomeCloudLibraryBusy() &&
				TunnelObject.getInst_id() <= 0 && ASUSWebstorage.nowIP != null && !ASUSWebstorage.nowIP.isPrivate) {
			homeCloudReconnect();
		}

		apicfg = ASUSWebstorage.getApiCfg("0");
		if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg) || ASUSWebstorage.awsInterface == null || ASUSWebstorage.downloadInterface == null) {
			ASUSWebstorage.goSplash(this);
		}
		registerReceiver(mUploadBrocastRecv, mUploadFilter);

		switchSpaceDisplay();

		if(ASUSWebstorage.accSetting == null 
				|| ASUSWebstorage.accSetting.packageFeatureList == null
				) {
				// Without account settings or a feature list, this screen cannot run and closes.
				finish();
		}

	}


	@Override
	public void onPause() {
		// These two are registered in every onResume, so each pause must release both to keep the
		// pairs balanced.
		unregisterReceiver(mUploadProgressBrocastRecv);
		unregisterReceiver(mUploadBrocastRecv);
		try {
			// This receiver is not registered in onResume and unregisters itself once it fires.
			// unregisterReceiver throws when the receiver is not registered, so that exception is
			// swallowed here.
			unregisterReceiver(offlineBrocastRecv);
		}
		catch(Exception e) {
		}
		finally {
			super.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drawables are detached from the content view tree once the activity is destroyed.
		ImageUtil.unbindDrawables(findViewById(Res.id.s_browse_inner_content));
		hideKeyBoard();
	}


	/**
	 * Each selection-mode button is toggled only when the current layout contains it.
	 */
	protected void enableSelectMode(boolean isEnable) {
 		if(findViewById(Res.id.removeFilesBt)!=null) {
			Button removeFilesBt = (Button) findViewById(Res.id.removeFilesBt);
			removeFilesBt.setEnabled(isEnable);
		}
 		if(findViewById(Res.id.movetoBt)!=null) {
			Button movetoBt = (Button) findViewById(Res.id.movetoBt);
			movetoBt.setEnabled(isEnable);
		}
 		if(findViewById(Res.id.allDownloadBt)!=null) {
 			findViewById(Res.id.allDownloadBt).setEnabled(isEnable);
		}
 		if(findViewById(Res.id.allCopyBt)!=null) {
 			findViewById(Res.id.allCopyBt).setEnabled(isEnable);
		}
	}


	private void initActionBar() {
		// ba must be a BrowseAdapter here. In select mode the action buttons are enabled only
		// while hm holds at least one selected entry.
		if(((BrowseAdapter)ba).isSelectmode() && findViewById(Res.id.selectmodeoption)!=null) {
			multiSelectFunction();
			if(((BrowseAdapter)ba).hm != null && ((BrowseAdapter)ba).hm.size() != 0) {
				if(findViewById(Res.id.nonMultiSelectFunction)!=null) {
					enableSelectMode(false);
				}
				if(findViewById(Res.id.btn_check_all)!=null) {
					enableSelectMode(true);
				}
				if(findViewById(Res.id.selectmodeoption)!=null) {
					if(((BrowseAdapter)ba).hm != null && ((BrowseAdapter)ba).hm.size() != 0)
						enableSelectMode(true);
					else
						enableSelectMode(false);
				}
			}
			else {
				enableSelectMode(false);
			}
		}
		else if(!((BrowseAdapter)ba).isSelectmode()) {
			if(findViewById(Res.id.nonMultiSelectFunction)!=null) {
				findViewById(Res.id.nonMultiSelectFunction).setVisibility(View.VISIBLE);
			}
			if(findViewById(Res.id.selectmodeoption)!=null) {
				findViewById(Res.id.selectmodeoption).setVisibility(View.GONE);
			}
			if(findViewById(Res.id.btn_check_all)!=null) {
				findViewById(Res.id.btn_check_all).setVisibility(View.GONE);
			}
			if(findViewById(Res.id.selectmodeoption)!=null) {
				findViewById(Res.id.selectmodeoption).setVisibility(View.GONE);
			}

		}
	}





	public void saveSearchFunction(View v) {

	}

	public void switchSelectAll(View v) {
		if(v instanceof CheckBox) { 
			// Unchecking clears the selection. Checking selects everything, and if that leaves
			// nothing selected the box reverts to unchecked.
			if(!((CheckBox) v).isChecked()) {
				if(ba != null && ((BrowseAdapter)ba).hm != null && ((BrowseAdapter)ba).hm.size() > 0) {
					((BrowseAdapter)ba).hm.clear();
				}
			}
			else {
				((BrowseAdapter)ba).selectAll();
				if(((BrowseAdapter)ba).hm == null || ((BrowseAdapter)ba).hm.size() == 0) {
					((CheckBox) v).setChecked(false);
				}
			}
			if(findViewById(Res.id.selectmodeoption)!=null) {
				findViewById(Res.id.selectmodeoption).setVisibility(View.VISIBLE);
				if(((BrowseAdapter)ba).hm != null && ((BrowseAdapter)ba).hm.size() != 0)
					enableSelectMode(true);
				else
					enableSelectMode(false);
			}
			ba.notifyDataSetChanged();
		}
	}	

	@Override
	public void multiSelectFunction() {
		findViewById(Res.id.selectmodeoption).setVisibility(View.VISIBLE);
		if(ba!=null) {
			((BrowseAdapter)ba).setSelectmode(true);
			int start = listView.getFirstVisiblePosition();
			int i;
			// Scan from the first visible row for a file entry
			for(i = start; i < ba.list.size() && ba.list.get(i).entryType != FsInfo.EntryType.File; i += 2) {
			}
			ba.notifyDataSetChanged();
			try {
				// Any exception from moving the list position is ignored, so entering select mode
				// still completes.
				listView.setSelection(i-1);
			}catch(Exception e) {}

			if(findViewById(Res.id.nonMultiSelectFunction)!=null) {
				findViewById(Res.id.nonMultiSelectFunction).setVisibility(View.GONE);
			}
			if(findViewById(Res.id.btn_check_all)!=null) {
				findViewById(Res.id.btn_check_all).setVisibility(View.VISIBLE);
			}
			if(findViewById(Res.id.selectmodeoption)!=null) {
				findViewById(Res.id.selectmodeoption).setVisibility(View.VISIBLE);
				if(((BrowseAdapter)ba).hm != null && ((BrowseAdapter)ba).hm.size() != 0)
					enableSelectMode(true);
				else
					enableSelectMode(false);
			}

		}
		else
			backFunction(null);
	}	

}
