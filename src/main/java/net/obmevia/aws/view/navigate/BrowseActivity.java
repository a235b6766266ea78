/*
 * Drives a cloud folder browser screen. It builds a BrowseToObject describing what to list (a
 * folder, or the recent-changes, recent-uploads or all-shares list), runs it through a
 * BrowseToTask, and renders the returned BrowseVo into a BrowseAdapter on the list view. Each
 * navigation path (tapping a folder, back, the side-menu buttons, refresh, token renewal) replaces
 * bto, cancels any running browseTask and starts a new one, so only the newest request feeds
 * successBrowseDisplay or failBrowseDisplay. Select mode keeps the chosen rows in the adapter's hm
 * map, keyed by list index, which the move, copy, download and remove actions read. Upload
 * broadcasts, registered in onResume and removed in onPause, patch rows in place.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import brireria.max.homeCloud.sdk1_0.HomeCloudLibrary;
import brireria.max.homeCloud.sdk1_0.TunnelObject;
import com.actionbarsherlock.view.Menu;
import com.brireria.webstorage.util.AWSFileType;
import com.brireria.webstorage.util.FileUtil;
import com.brireria.webstorage.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.obmevia.aws.ansytask.AddCreateUploadTask;
import net.obmevia.aws.ansytask.BrowseToCloudTask;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.DownloadAndOpenTask;
import net.obmevia.aws.ansytask.FileMoveTask;
import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.FolderRemoveTask;
import net.obmevia.aws.ansytask.GetEntryInfoTask;
import net.obmevia.aws.ansytask.GetShareCodeTask;
import net.obmevia.aws.ansytask.GoFilePreviewTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.HomeCloudConnectTask;
import net.obmevia.aws.ansytask.MarkTask;
import net.obmevia.aws.ansytask.RecentChangeOfflineCompareTask;
import net.obmevia.aws.ansytask.RequestTokenTask;
import net.obmevia.aws.ansytask.SetDefaultUploadFolderTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.HomeCloudConnChangeHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.ShareEarlyTypeFunctionHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.model.DeleteShareCodeModel;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.AudioActivity;
import net.obmevia.aws.view.capture.FileActivity;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.capture.NoteActivity;
import net.obmevia.aws.view.common.TourWindow;
import net.obmevia.aws.view.common.VideoPlayerView;
import net.obmevia.aws.view.navigate.action.RemoveAction;
import net.obmevia.aws.view.present.MusicActivity;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.action.DirectGoCollMemberAction;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;
import net.obmevia.aws.vo.AclVo;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.utility.AESEncrypt;
import net.obmevia.utility.AndroidContentFileUtils;

/**
 * Extends the sliding-menu base activity and uses its fields directly: ba (the list adapter),
 * apicfg, ownerId, privilege, browseCp, menuResource, orgMenuRes, isMultiMode and moveInfo. It is
 * also the listener for its own context-menu dialogs, which report back through
 * contextMenuActionPerform.
 */
public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener {

	private static final String TAG = "BrowseActivity";
	SharedPreferences mPrefs;

	/**
	 * Redraws the list when an upload into the shown folder starts or ends. It receives
	 * AWSService.UPLOADPERCENTUPDATE while registered between onResume and onPause, and it ignores
	 * intermediate percentages so the adapter is not redrawn on every progress tick.
	 */
	private class MyUploadProgressBroadcastRecv extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final int MAX_PERCENT = 100;
			// A missing "upid" extra yields -999, which fails the upid > 0 test, so such
			// broadcasts are dropped.
			long upid = intent.getLongExtra("upid", -999);
			int percent = intent.getIntExtra("percent", 0);
			if(upid > 0) {
				// Example: percent 37 is skipped, while 0, a negative value or exactly 100 goes on
				// to the folder check.
				if(percent <= 0 || percent == MAX_PERCENT) { // Refresh only when the upload starts or finishes
					boolean needContinue = true;
					// The queue row is fetched only to learn its target folder. A row already gone
					// from the queue gives null and stops the refresh.
					UploadItem ui = UploadQueueHelper.getUploadQueueItem(context, upid);
					if(ui == null || (ba== null || bv == null)) {
						needContinue = false;
					}
					else {
						// uploadFolder is a number and the browsed id is a string, so they are
						// compared as text. Upload folder 12345 matches a browsed id of "12345",
						// and a "system."-prefixed id never matches.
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

	/**
	 * Reloads the recent-changes list when DownloadService.RECENTCHANGEOFFLINEUPDATE reports
	 * status 1. It acts only while updateOffline is true, and every browse started here sets that
	 * flag false. It unregisters itself before refreshing, which is why onPause wraps its own
	 * unregister call in a try block.
	 */
	private class OfflineBroadcastRecv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			// Status values other than 1 are ignored.
			int s = bundle.getInt("status");
			if(s == 1) {
				if(bto != null && bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges  && updateOffline) {
					unregisterReceiver(offlineBrocastRecv);
					refreshData();
				}
			}
		}
	}


	/**
	 * Created in setInitBrowseFolder as an anonymous subclass whose callbacks refresh this screen,
	 * clear the folder cache or open the new-collaboration dialog. The rename, create-folder and
	 * name-before-upload dialogs all go through it, so it must exist before any menu action runs.
	 */
	protected InputFileNameDialog inputFileNameDialog;
	/**
	 * The one browse request this screen treats as current. Every path that starts a new browse
	 * cancels it first, so a slower earlier request cannot fill the list with an older folder's
	 * contents.
	 */
	private BrowseToTask browseTask;
	/**
	 * Both filters are built once in onCreate and paired with their receivers in onResume.
	 */
	private IntentFilter mUploadFilter,mUploadProgressFilter;
	private MyUploadBroadcastRecv mUploadBrocastRecv;
	private MyUploadProgressBroadcastRecv mUploadProgressBrocastRecv;
	/**
	 * Target folder of the next capture, photo pick or folder creation. It is set just before the
	 * intent is launched and read back in onActivityResult. It is 0 when the browsed id is
	 * "system.<packageDisplay>.home.root", and otherwise the browsed folder id parsed as a long.
	 */
	protected long uploadFolder = 0L;
	/**
	 * Comes from the "browseType" intent extra, -1 when absent. setInitBrowseFolder uses it to
	 * open either a folder or one of the AllShares, RecentChanges or RecentUpload lists.
	 */
	private int browseType = -1;
	/**
	 * True from a browse task's first progress update (value 0) until its next progress update.
	 * backProcess ignores back presses while it is set, so a second parent browse cannot start
	 * mid-load.
	 */
	private boolean lBusy = false;
	private OfflineBroadcastRecv offlineBrocastRecv;
	private IntentFilter offlineFilter;
	/**
	 * Gate for OfflineBroadcastRecv. It is set false whenever a new browse begins.
	 */
	private boolean updateOffline = false;
	/**
	 * Comes from the "now_browse_type" extra, -511 when absent. The value -514 turns the search
	 * bar off in onCreate and sets the recent-changes empty message in setInitContentView.
	 */
	private int nowBrowseType;
	/**
	 * Set by mSyncBtFunction and handed to the BrowseToTask built in refreshData. Each of that
	 * task's outcome callbacks resets it.
	 */
	private boolean isSameActivity;
	/**
	 * Set to -1 in onCreate and to 0 by copyAll when it shows a warning.
	 */
	private int copyEXCount;
	/**
	 * A fixed-width 14 digit timestamp, so string order follows time order.
	 * A per-instance formatter, used only from dialog callbacks on this activity.
	 */
	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss"); 
	/**
	 * Tutorial popup. backFunction and closeTour act on it only while its window is showing.
	 */
	private TourWindow tourWindow;
	/**
	 * Forwarded as "isGroupWare" to the capture and upload screens, and stored in every UploadItem
	 * built in onActivityResult.
	 */
	public int isGroupware = 0;
	/**
	 * Keeps the paging handler from starting a second next-page request before the first reports
	 * back. Each callback of that request clears it.
	 */
	private boolean isBrowsingMore = false;
	private RecentChangeOfflineCompareTask recentChangeOfflineCompareTask;

	private final int SELECT_PICTURE = 0;
	/**
	 * Absolute path the camera is told to write to. Because it is static, it outlives this
	 * activity instance while the process lives. onActivityResult uses it for request 0 when the
	 * result carries no data URI, and also uploads from it when the file exists without RESULT_OK.
	 */
	private static String PhotoPath;
	/**
	 * Built in setInitBrowseFolder. Its errMsg decides whether the screen shows a login or
	 * connection error instead of starting the first browse.
	 */
	private FolderBrowseHandler fbHandler;
	/**
	 * Describes what the next or current browse lists: the folder or list type, page, sort and
	 * flags. Navigation replaces it before calling refreshData or starting a task.
	 */
	public BrowseToObject bto;
	/**
	 * useSearch decides, through the setListAdapter override, whether the list keeps its search
	 * bar. isCircle is passed to every BrowseAdapter built here.
	 */
	protected boolean useSearch,isCircle,isBulletin;
	/**
	 * The last successful browse result. It becomes null after a failed first page, and
	 * backProcess then skips the parent browse.
	 */
	public BrowseVo bv;
	/**
	 * Found in setInitContentView and again in initList from the same id.
	 */
	protected ListView listView;


	/**
	 * Order matters here. setInitContentView installs the layout and finds listView,
	 * setInitBrowseFolder needs that list to attach the first adapter and start the initial
	 * browse, and initList then attaches the click, long-click and scroll listeners. The receivers
	 * and filters are created here but registered only in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		copyEXCount = -1;
		mPrefs = getSharedPreferences("AWSPrefs", MODE_PRIVATE);

		// apicfg is inherited. It is re-read in onResume and replaced by renewToken.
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
		// When the config must be fetched again or a service interface is missing, the splash
		// screen is opened, but onCreate still carries on with the setup below.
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
			// The "new_coll_create" extra equal to 900 opens the create-collaboration-folder
			// dialog as soon as the screen is built.
			if(bundle.getInt("new_coll_create", -1) == 900) {
				createCollFolderFunction();
			}
		}
		
		demoUpload();
	}
	
    /**
     * Runs on demo builds only, once per install. 3000 ms after onCreate it writes the bundled
     * Res.raw.what_aws resource to the SD root under a fixed PDF name, queues it for upload into
     * MySyncFolderId and starts the upload service. The "has_upload" flag in the "aws" preferences
     * is written only after the file exists and is queued. If any step throws, the exception is
     * printed and the flag stays false, so the next onCreate tries again.
     */
    private void demoUpload() {
		final SharedPreferences sp = getSharedPreferences("aws", Context.MODE_PRIVATE);
		if(Res.isDemoApp(this) && !sp.getBoolean("has_upload", false)) {
	
			// Created on the main thread in onCreate, so the Runnable runs there after the delay.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					String fileName   = "What is ASUS WebStorage.pdf";
	
					String outputPath = ExternalStorageHandler.getSdRoot()+File.separator+fileName;
					try {
						File f = null;
						FileUtil.createFile(outputPath, BrowseActivity.this, new Integer[]{Res.raw.what_aws});
						f = new File(outputPath);			
	
						if(f.exists()) {
							UploadItem item = new UploadItem();
							// Long.valueOf throws on a null or non-numeric MySyncFolderId. The
							// catch below swallows it, and nothing is queued.
							item.uploadFolder = Long.valueOf(apicfg.MySyncFolderId);
							item.path = f.getAbsolutePath();
							item.uploadFileName = fileName;
							item.size = f.length();
							item.uptype = 3;
							item.userid = ASUSWebstorage.getApiCfg("0").userid;
							item.delAfterUpload = 0;
							UploadQueueHelper.insertUploadItem(getApplicationContext(), item);
							ASUSWebstorage.awsInterface.startUpload(true);
							
							// commit writes synchronously, so the flag is stored before the
							// Runnable ends.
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


	/**
	 * Registers the progress receiver before super.onResume and the completion receiver after it.
	 * onPause removes both, so the list reacts to upload broadcasts only while visible.
	 */
	@Override
	protected void onResume() {

		registerReceiver(mUploadProgressBrocastRecv, mUploadProgressFilter);
		super.onResume();

		System.gc();
		// Restarts the home-cloud tunnel only when all of these hold: a Res.isHomeBox build,
		// internet, an idle tunnel library, no tunnel instance (id 0 or less), and a known current
		// address that is not private.
		if(Res.isHomeBox(this) && ASUSWebstorage.haveInternet() && !TunnelObject.checkIfHomeCloudLibraryBusy() &&
				TunnelObject.getInst_id() <= 0 && ASUSWebstorage.nowIP != null && !ASUSWebstorage.nowIP.isPrivate) {
			homeCloudReconnect();
		}

		// The config is re-read on every resume, so a token renewed while this screen was paused
		// is used by later requests.
		apicfg = ASUSWebstorage.getApiCfg("0");
		if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg) || ASUSWebstorage.awsInterface == null || ASUSWebstorage.downloadInterface == null) {
			ASUSWebstorage.goSplash(this);
		}
		registerReceiver(mUploadBrocastRecv, mUploadFilter);

		// Applies the local settings that hide the backup and collection menu buttons.
		switchSpaceDisplay();

		// Menu code later reads packageFeatureList directly, so the screen closes when the account
		// settings or their feature list are missing.
		if(ASUSWebstorage.accSetting == null 
				|| ASUSWebstorage.accSetting.packageFeatureList == null
				) {
				finish();
		}

	}


	/**
	 * The upload receivers were registered in onResume and are removed unconditionally. The
	 * offline receiver may already be unregistered, or never registered, and unregistering an
	 * unknown receiver throws IllegalArgumentException, hence the empty catch. finally keeps
	 * super.onPause running either way.
	 */
	@Override
	public void onPause() {
		unregisterReceiver(mUploadProgressBrocastRecv);
		unregisterReceiver(mUploadBrocastRecv);
		try {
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
		// Releases the drawables held under the list's content view once the activity is gone.
		ImageUtil.unbindDrawables(findViewById(Res.id.s_browse_inner_content));
		hideKeyBoard();
	}


	/**
	 * Sets the enabled state of the four batch buttons together. Each is looked up separately and
	 * skipped when absent, so a layout may omit any of them.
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


	/**
	 * Brings the bars in line with the adapter's select mode after a mode change. In select mode
	 * it re-enters multiSelectFunction and enables the batch buttons only when hm holds entries.
	 * Outside select mode it shows the normal function bar and hides the check-all box and the
	 * select panel.
	 */
	private void initActionBar() {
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

	/**
	 * Handler of the check-all box. Unticking clears the selection map. Ticking calls selectAll,
	 * and if nothing ended up selected the box is unticked again. Example: selectAll leaves hm
	 * empty, so the box returns to unchecked and the batch buttons are disabled.
	 */
	public void switchSelectAll(View v) {
		if(v instanceof CheckBox) { 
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
			// The batch buttons follow the selection size after either action.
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

	/**
	 * Switches the list into select mode. It scans from the first visible row to the first File
	 * row, then scrolls so the row just before it sits at the top. Example: first visible row 3,
	 * rows 3 and 4 folders, row 5 a file; i ends at 5 and setSelection(4) runs. With no file, i
	 * equals the list size. With a file at row 0, setSelection(-1) runs inside the try. A null
	 * adapter falls back to backFunction.
	 */
	@Override
	public void multiSelectFunction() {
		findViewById(Res.id.selectmodeoption).setVisibility(View.VISIBLE);
		if(ba!=null) {
			((BrowseAdapter)ba).setSelectmode(true);
			int start = listView.getFirstVisiblePosition();
			int i;
			// Scan from the first visible row for a file entry
			for(i = start; i < ba.list.size() && ba.list.get(i).entryType != FsInfo.EntryType.File; i++) {
			}
			// Redrawn before scrolling so the rows already show their check boxes.
			ba.notifyDataSetChanged();
			try {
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
				// The buttons start disabled unless a selection survived from before.
				if(((BrowseAdapter)ba).hm != null && ((BrowseAdapter)ba).hm.size() != 0)
					enableSelectMode(true);
				else
					enableSelectMode(false);
			}

		}
		else
			backFunction(null);
	}	

    /**
     * Renders a successful browse. It stores the result, picks the options menu from the result's
     * group and read-only flags and from browseCp, and sets the empty-view text and title. It then
     * either builds a fresh adapter or, for later pages, swaps the list into the existing one.
     * With resetSelectMode true it also leaves select mode and drops the selection map, since that
     * map is keyed by list index and the list has just been replaced.
     */
    protected void successBrowseDisplay(BrowseVo _bv, boolean resetSelectMode) {
        bv = _bv;
        // The bar's share button shares the folder it is over, so lists that are no folder hide it.
        findViewById(R.id.getShareBt).setVisibility(bv.getBrowseType() == BrowseToObject.BrowseType.Browse ? View.VISIBLE : View.GONE);
        // While isMultiMode is on, the current menu is kept.
        if (!isMultiMode) {
            if (browseCp == null || browseCp.canCreate) {
                menuResource = R.menu.folder_browse_menu;
            } else {
                
                menuResource = R.menu.read_only_folder_menu;
            }
        }
        this.invalidateOptionsMenu();
        // The base class's empty view is preferred. The layout's block is the fallback for finding
        // the second empty-message line.
        View v = getEmptyMsgView();
        if (v == null) {
            v = this.findViewById(R.id.s_browse_empty_msg_block);
        }
        TextView emptyTxt2 = null;
        if (v != null) {

            emptyTxt2 = (TextView) v.findViewById(R.id.s_browse_empty_txt2);
        }

        // Group folders override any menu picked above, even in multi mode. They get the read-only
        // menu when the folder or browseCp forbids creating, and the share-type menu otherwise.
        if (bv.isGroup()) {
            // Collaboration folder
            if (bv.isReadOnly() || (browseCp != null && !browseCp.canCreate)) {
                menuResource = R.menu.read_only_folder_menu;
                orgMenuRes = R.menu.read_only_folder_menu;

            } else {
                menuResource = R.menu.folder_browse_menu_share_type;
            }
           this.invalidateOptionsMenu();
            if (emptyTxt2 != null) {
                emptyTxt2.setText(R.string.collaboration_folder_browse_common_no_item_found);
            }
        } else {


            // A non-group folder needs both a writable result and create permission for the full
            // menu. Failing either one also records the read-only menu as the original menu.
            if (!isMultiMode) {
                if (!bv.isReadOnly() && (browseCp == null || browseCp.canCreate)) {
                    menuResource = R.menu.folder_browse_menu;
                } else {
                    menuResource = R.menu.read_only_folder_menu;
                    orgMenuRes = R.menu.read_only_folder_menu;
                }
            }
           this.invalidateOptionsMenu();
            if (emptyTxt2 != null) {
                emptyTxt2.setText(getString(R.string.mysyncfolder_common_no_item_found));
            }
        }
        


        // A fresh listing never starts with the check-all box ticked.
        if (this.findViewById(R.id.btn_check_all) != null) {
            ((CheckBox) this.findViewById(R.id.btn_check_all)).setChecked(false);
        }

        // Passed to the adapter. Its browse-more event loads the next page, and its quick-menu
        // event opens the row's menu.
        FsInfoArrayAdapter.BrowseEventHandler browseEventHandler = new FsInfoArrayAdapter.BrowseEventHandler() {

            @Override
            public boolean onBrowseMoreEvent() {
                // Only one next-page request runs at a time. A repeated event while one is running
                // is ignored.
                if (!isBrowsingMore) {
                    isBrowsingMore = true;
                    // Builds the request from the shown result with page bv.getBrowsePage() + 1.
                    // Example: with page 2 on screen it requests page 3, using the global page
                    // size and the account's sort settings.
                    bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), bv);
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, bv.getBrowsePage() + 1,
                            ASUSWebstorage.fbPageSize);
                    bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                            BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                    if (browseTask != null && !browseTask.isCancelled()) {
                        browseTask.cancel(true);
                    }
                    updateOffline = false;
                    // load the next page into the current list
                    browseTask = new BrowseToTask(BrowseActivity.this, bto, ba.list, ownerId, privilege) {
                        @Override
                        protected void onProgressUpdate(Integer... values) {
                        }

                        @Override
                        protected void onSuccessRtn(BrowseVo _bv) {
                            super.onSuccessRtn(_bv);
                            isBrowsingMore = false;
                            successBrowseDisplay(_bv, false);
                        }

                        @Override
                        protected void onFailRtn(BrowseVo _bv) {
                            super.onFailRtn(_bv);
                            isBrowsingMore = false;
                            failBrowseDisplay(_bv);
                        }


                        @Override
                        protected void onFailAuth() {
                            isBrowsingMore = false;
                            // An expired token is renewed, and renewToken then reloads from page
                            // 1.
                            renewToken();
                        }
                    };
                    browseTask.execute(null, (Void[]) null);
                }
                // Returns false whether or not a request was started.
                return false;
            }

            @Override
            public void onClickQuickMenu(View v) {
                quickMenu(v);
            }

        };
        // A result served from cache triggers a BrowseToCloudTask for the same bto in the
        // background.
        if (_bv.isCachData()) {
            new BrowseToCloudTask(this, bto, null).execute(null, (Void[]) null);
        }
        // Inside a circle folder the title is the fixed circle heading instead of the folder name.
        if (this.getIntent().getStringExtra("circle_folder_id") != null ){
        if (_bv.getBrowseFolderId().equals(this.getIntent().getStringExtra("circle_folder_id"))) {
            
                this.getSupportActionBar().setTitle(R.string.home_circle_sub);
        } else {
            getSupportActionBar().setTitle(_bv.getBrowseFolderName());
        }
        } else {
            getSupportActionBar().setTitle(_bv.getBrowseFolderName());
        }
       
        // A fresh adapter is built for the first page of a folder, the first window of a search
        // (offset 0), and every list type. A later folder page or search window only swaps the
        // list. Example: page 1 of a folder gets a new adapter, while page 3 reuses the current
        // one.
        if ((_bv.getBrowseType() == BrowseToObject.BrowseType.Browse && _bv.getBrowsePage() == 1)
                || (_bv.getBrowseType() == BrowseToObject.BrowseType.Search && _bv.getSearchOffset() == 0)
                || _bv.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
                || _bv.getBrowseType() == BrowseToObject.BrowseType.RecentUpload
                || _bv.getBrowseType() == BrowseToObject.BrowseType.AllShares) {
            ba = new BrowseAdapter(this, R.layout.s_browse_item, _bv.getFsInfos(), // objects
                    this.apicfg,true,isCircle);
            ((BrowseAdapter) ba).setBto(bto);
            if (ba != null) {
                if (((BrowseAdapter) ba).hm != null) {
                    if(((BrowseAdapter) ba).hm.size() > 0) {
                    ((BrowseAdapter) ba).hm.clear();
                    }
                }
            }
            ba.setEvenHandler(browseEventHandler);
            // The trailing true is ignored by the setListAdapter override below, which uses the
            // useSearch field instead.
            setListAdapter(listView, ba, getEmptyMsgView(), true);
           
        } else {
            ba.list = _bv.getFsInfos();
            ba.notifyDataSetChanged();
        }
        // When the build does not enable first-time use, the flag is cleared in memory and stored
        // as 0. When it does and the flag is still set, only the stored flag is cleared, and only
        // in portrait or on screens below xlarge. An xlarge landscape screen leaves both
        // unchanged.
        if (!getResources().getBoolean(R.bool.isFirstTimeToUse)) {
           
            ASUSWebstorage.isFirstTimeToUse = false;
            OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);  
        } else if (getResources().getBoolean(R.bool.isFirstTimeToUse) && ASUSWebstorage.isFirstTimeToUse) {
            if((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE){
                OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
            }
        }
        // A fresh load leaves select mode. If the adapter is still selecting, the check-all box is
        // shown instead of the normal bar. Either way the selection map is dropped.
        if(resetSelectMode) {
            if (ba != null && !((BrowseAdapter)ba).isSelectmode()) {
                this.chmodeNonMultiSelectMode(false);
            } else {
                if (this.findViewById(R.id.nonMultiSelectFunction) != null){
                    this.findViewById(R.id.nonMultiSelectFunction).setVisibility(View.GONE);
                }
                if (this.findViewById(R.id.btn_check_all) != null){
                    this.findViewById(R.id.btn_check_all).setVisibility(View.VISIBLE);
                }
            }

            ((BrowseAdapter)ba).hm = null;
        }
    }

    /**
     * Runs a second browse of the same bto with setDialog(false) and pushes its result into the
     * existing adapter through setFsInfosList. The adapter, title and selection are left
     * untouched. Each fresh folder browse calls it after successBrowseDisplay. It is not stored in
     * browseTask, so later navigation does not cancel it.
     */
    protected void successByInitCacheBrowse() {
        BrowseToTask task = new BrowseToTask(this, bto, null, false, ownerId, privilege) {
            @Override
            protected void onSuccessRtn(BrowseVo _bv) {
                super.onSuccessRtn(_bv);
                if (ba != null) {
                    ((BrowseAdapter) ba).setFsInfosList(_bv.getFsInfos());
                    ba.notifyDataSetChanged();
                }
            }
        };
        task.setDialog(false);
        task.execute(null, (Void[]) null);
    }

    /**
     * Acts only on folder browses at page 1 that carry an error message or report zero entries. It
     * then clears bv, shows an empty adapter and offers a reload dialog. Example: a failing page 3
     * leaves the pages already shown in place, and a failed search or list browse changes nothing
     * here.
     */
    private void failBrowseDisplay(BrowseVo _bv) {
        if (_bv.getBrowseType() == BrowseToObject.BrowseType.Browse)
            if ((_bv.getErrMsg().length() > 0 || _bv.getBrowseTotal() == 0) && _bv.getBrowsePage() == 1) {
                bv = null;
               
                    ba = new BrowseAdapter(this, R.layout.s_browse_item, new LinkedList<FsInfo>(), // objects
                            this.apicfg, true, isCircle);
                    ((BrowseAdapter) ba).setBto(bto);
                
                setListAdapter(listView, ba, getEmptyMsgView(), true);
                // A dialog cannot be attached to a finishing activity's window, so none is shown
                // then.
                if (!isFinishing()) {
                    new AlertDialog.Builder(BrowseActivity.this)
        			.setMessage(R.string.dialogue_not_connection)
        			.setPositiveButton(R.string.btn_reload, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					// Reload goes through refreshData, which restarts the same bto from
        					// page 1.
        					refreshData(null);
        				}
        			})
        			.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {}
        			}).show();
                }
            }
    }

   
   /**
    * Called from inputFileNameDialog.processFinish. It does nothing here, and being public and
    * non-final it can be overridden by subclasses.
    */
   public void renameFinish() {
	   
	   
   }

   
   /**
    * Back is handled entirely here and never passed to the superclass, so the activity does not
    * close by default. The null view tells backProcess that a key was pressed, so at a root it
    * finishes instead of opening the sliding menu.
    */
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//handle back button to finish activity
			this.backFunction(null);
			return false;
		default:return super.onKeyDown(keyCode, event);
		}
	}

  
	/**
	 * A long press on back skips folder navigation and closes the screen directly.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//handle long press back to finish activity
			this.finish();
			return false;
		default:return super.onKeyLongPress(keyCode, event);
		}
	}

	
	
	/**
	 * Leaves select mode. A refresh passes true, which skips the superclass reset and only logs;
	 * other callers pass false to run that reset. In both cases the select panel is hidden, the
	 * selection map cleared and dropped, select mode turned off and the list redrawn, and
	 * initActionBar restores the normal bar.
	 */
	public void chmodeNonMultiSelectMode(boolean isFromFresh) {
		if(!isFromFresh) {
        	super.chmodeNonMultiSelectMode();  
        }
		else
		{
			Log.e("BrowseActivity", "Action!!!");
		}
		 
		 if (this.findViewById(R.id.selectmodeoption) != null)
	     findViewById(R.id.selectmodeoption).setVisibility(View.GONE);
		 
		   if (ba != null) {
               if (((BrowseAdapter) ba).hm != null) {
            	   ((BrowseAdapter) ba).hm.clear(); //Clear select Hashmap
            	   ((BrowseAdapter) ba).hm = null;
               }
           
               ((BrowseAdapter) ba).setSelectmode(false);
               ba.notifyDataSetChanged();
               initActionBar();
           }	
	}

	/**
	* Handles back: leaves select mode, closes the tour, or goes up a folder.
	*/
	@Override
	public void backFunction(View v) {
		// Select mode is checked first, so the first back press only ends the selection.
		if (ba != null &&((BrowseAdapter)ba).isSelectmode()) {
			this.chmodeNonMultiSelectMode(false);
		}
		else if (tourWindow != null && tourWindow.mPopupWindow != null && tourWindow.mPopupWindow.isShowing()) {
			// While the tour is showing, the first-use flag is cleared at once. Leaving the folder
			// waits for the dialog's OK, which dismisses the tour and then runs backProcess; any
			// exception there is swallowed.
			ASUSWebstorage.isFirstTimeToUse = false;
			OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
			new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(R.string.enable_tutorials)
            .setIcon(1)
            .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                	try
                	{
                		tourWindow.mPopupWindow.dismiss();
                		backProcess(v);
                	}
                	catch(Exception ex)
                	{
                		
                	}
                }
            })
            .show();
			
		} 
		else {
			backProcess(v);
		}
	}

	
	/**
	 * Used by the side-menu actions. It dismisses a showing tour and then shows the tutorials
	 * notice, whose OK does nothing. An exception while dismissing is swallowed, and the notice is
	 * then not shown.
	 */
	private void closeTour() {
		if (tourWindow != null && tourWindow.mPopupWindow != null && tourWindow.mPopupWindow.isShowing()) {
			try
        	{
        		tourWindow.mPopupWindow.dismiss();
        		new AlertDialog.Builder(this)
        		.setTitle(R.string.app_name)
        		.setMessage(R.string.enable_tutorials)
        		.setIcon(1)
        		.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

        			public void onClick(DialogInterface dialog, int whichButton) {
        			
        			}
        		})
        		.show();
        	}
        	catch(Exception ex)
        	{
        		
        	}
		}
	}

	
	/**
	* Moves up to the parent folder, or finishes when there is none.
	*/
	protected void backProcess(View v) {
        // Goes up only when no browse is loading and the parent id is non-empty and neither "-5"
        // nor "-999". The parent id is then parsed. A negative value other than -3 means there is
        // no folder to show: a key press finishes, and a view click opens the sliding menu. -3, 0
        // and positive ids are browsed. Example: "12" browses folder 12, while "-7" finishes. A
        // non-numeric id makes Long.valueOf throw, and the catch finishes the activity.
        if (!lBusy && bv != null && bv.getParentFolderId() != null && bv.getParentFolderId().length() > 0 && 
           !bv.getParentFolderId().equals("-5") && !bv.getParentFolderId().equals("-999")) {
            try {
                long longParentId = Long.valueOf(bv.getParentFolderId());
                if (longParentId < 0 && longParentId != -3) {
                	
                    
                    if (v == null) {    	
                    	this.finish();
                    }
                    else {
                    	this.getSlidingMenu().showMenu();	
                    }
                	                   
                } else {
                    // The parent entry inherits the current bto's backup and read-only flags,
                    // because the server result is not known yet.
                    FsInfo fsInfo = new FsInfo();
                    fsInfo.id = bv.getParentFolderId();
                    fsInfo.display = bv.getParentFolderName();
                    fsInfo.isbackup = bto.isBackup() ? "1" : "0";
                    fsInfo.isReadOnly = bto.isReadOnly();
                    bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fsInfo);
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                    bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                            BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                    bto.setSortDirection(BrowseToObject.SortDirection
                            .getType(ASUSWebstorage.accSetting.browseSortByDesc));
                    // Cancelled before being replaced, so only this parent browse can update the
                    // list.
                    if (browseTask != null && !browseTask.isCancelled()) {
                        browseTask.cancel(true);
                    }
                    updateOffline = false;
                    // browse to the parent folder
                    browseTask = new BrowseToTask(this, bto, null, true,ownerId, privilege) {
                        @Override
                        protected void onProgressUpdate(Integer... values) {
                            // Progress 0 marks the start of loading. The title and a placeholder
                            // adapter on the shared processList appear, and lBusy blocks further
                            // back presses. Any later progress value releases it.
                            if (values[0] == 0) {
                                getSupportActionBar().setTitle(BrowseActivity.this.bto.getBrowseName());
                            
                                ba = new BrowseAdapter(BrowseActivity.this, R.layout.s_browse_item, 
                                        ASUSWebstorage.processList, BrowseActivity.this.apicfg,true,isCircle); // objects
                                ((BrowseAdapter) ba).setBto(BrowseActivity.this.bto);
                                setListAdapter(listView, ba, getEmptyMsgView(),
                                        true);
                                
                                lBusy = true;
                            } else {
                                lBusy = false;
                            }
                        }

                        @Override
                        protected void onSuccessRtn(BrowseVo _bv) {
                            super.onSuccessRtn(_bv);
                            // The up arrow stays hidden at the sync root and at the ids "0", "-3"
                            // and "-5".
                            if (!BrowseActivity.this.bto.getBrowseId().equals(BrowseActivity.this.apicfg.MySyncFolderId) && !BrowseActivity.this.bto.getBrowseId().equals("0") && !BrowseActivity.this.bto.getBrowseId().equals("-3") && !BrowseActivity.this.bto.getBrowseId().equals("-5")){
                            	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            } else {
                                	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            }
                            successBrowseDisplay(_bv, true);
                            successByInitCacheBrowse();
                        }

                        @Override
                        protected void onFailRtn(BrowseVo _bv) {
                            super.onFailRtn(_bv);
                            failBrowseDisplay(_bv);
                        }

                        @Override
                        protected void onFailAuth() {
                            renewToken();
                        }
                    };
                    browseTask.execute(null, (Void[]) null);
                }

            } catch (Exception ex) {
            	
                this.finish();
            }
          }
               else {
            	   // With no parent to go to, the first-use tutorial flag is cleared. Only a key
            	   // press closes the screen; a button press does nothing.
            	   if (getResources().getBoolean(R.bool.isFirstTimeToUse) && ASUSWebstorage.isFirstTimeToUse) {
                	   ASUSWebstorage.isFirstTimeToUse = false;
       					OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);   	
                   }	
            	   if (v == null) {                		
                       this.finish();
                    }    
                }
	}

	/**
	 * 更新LIST 畫面
	 */
	public void refreshData() {

		// Reloads the current bto from page 1. Select mode is left with isFromFresh true, a
		// placeholder adapter on processList is shown at once, the latest config is written into
		// bto, and a new task replaces browseTask. With no bto nothing is reloaded. Every
		// navigation button, renewToken, and each remove or move completion ends here.
		chmodeNonMultiSelectMode(true);

		if (ba != null && ((BrowseAdapter) ba).hm != null) {
			((BrowseAdapter) ba).hm.clear();
			((BrowseAdapter) ba).hm = null;
		}

		if (bto != null) {
			// The adapter and the request both get the latest config, so a renewed token is used.
			apicfg = ASUSWebstorage.getApiCfg("0");
			ba = new BrowseAdapter(this, Res.layout.s_browse_item,
					ASUSWebstorage.processList, apicfg, true, isCircle);
			((BrowseAdapter) ba).setBto(bto);
			this.setListAdapter(listView, ba, this.getEmptyMsgView(), true);
			bto.setApicfg(apicfg);
			// The page is reset so that a refresh after paging starts from the top.
			bto.setBrowsePage(1);

			if (this.browseTask != null && !this.browseTask.isCancelled())
				this.browseTask.cancel(true);
			this.updateOffline = false;
			this.browseTask = new BrowseToTask(this, bto, null, isSameActivity,
					ownerId, privilege) {
				@Override
				protected void onProgressUpdate(Integer... values) {
					// Start of loading, handled as in backProcess, with two additions: the circle
					// title, and a progress bar set to indeterminate until an outcome callback
					// clears it.
					if (values[0] == 0) {
						if (BrowseActivity.this.getIntent()
								.getStringExtra("circle_folder_id") != null
								&& BrowseActivity.this.bto.getBrowseId()
										.equals(BrowseActivity.this.getIntent()
												.getStringExtra(
														"circle_folder_id")))
							getSupportActionBar().setTitle(
									R.string.home_circle_sub);
						else
							getSupportActionBar().setTitle(
									BrowseActivity.this.bto.getBrowseName());

						BrowseActivity.this.ba = new BrowseAdapter(BrowseActivity.this,
								Res.layout.s_browse_item,
								ASUSWebstorage.processList, BrowseActivity.this.apicfg, true,
								BrowseActivity.this.isCircle);
						((BrowseAdapter) BrowseActivity.this.ba).setBto(BrowseActivity.this.bto);
						setListAdapter(BrowseActivity.this.listView, BrowseActivity.this.ba, BrowseActivity.this
								.getEmptyMsgView());

						setSupportProgress(Window.PROGRESS_END);
						setSupportProgressBarIndeterminate(true);
						BrowseActivity.this.lBusy = true;
					} else {
						BrowseActivity.this.lBusy = false;
					}
				}

				@Override
				protected void onSuccessRtn(BrowseVo _bv) {
					super.onSuccessRtn(_bv);
					// isSameActivity is one-shot; each outcome resets it.
					BrowseActivity.this.isSameActivity = false;
					successBrowseDisplay(_bv, true);
					setSupportProgressBarIndeterminate(false);

				}

				@Override
				protected void onFailRtn(BrowseVo _bv) {
					super.onFailRtn(_bv);
					BrowseActivity.this.isSameActivity = false;
					failBrowseDisplay(_bv);
					setSupportProgressBarIndeterminate(false);

				}

				@Override
				protected void onFailAuth() {
					BrowseActivity.this.isSameActivity = false;
					renewToken();
					setSupportProgressBarIndeterminate(false);
				}

				@Override
				protected void onConnectFail() {

					// On a Res.isHomeBox build with internet, a failed connection restarts the
					// tunnel. The task then cancels itself, leaving the placeholder list on
					// screen.
					if (Res.isHomeBox(BrowseActivity.this)
							&& ASUSWebstorage.haveInternet())
						homeCloudReconnect();
					this.cancel(true);
				}
			};

			// The select panel is hidden before the task starts.
			if (findViewById(Res.id.selectmodeoption) != null)
				findViewById(Res.id.selectmodeoption).setVisibility(View.GONE);
			this.browseTask.execute(null, (Void[]) null);
		}

	}

	/**
	 * A music entry opens the music player on the folder's music entries, a video entry the video
	 * player; both play the web relay's address of the file. Other files return false.
	 */
	private boolean playFromRelay(FsInfo fi) {
		// The relay address is built from the config and the file id alone, so playback needs no
		// download first.
		String url = PreviewPagerViewAdapter.relayUrl(apicfg, fi.id);
		if (fi.icon == Res.drawable.icon_list_video) {
			startActivity(new Intent(this, VideoPlayerView.class).putExtra("Video_HD", url)
					.putExtra("downloadPath", url).putExtra("fileId", Long.valueOf(fi.id)));
			return true;
		}
		if (fi.icon != Res.drawable.icon_list_music) {
			return false;
		}
		// For music, every music row in the current list becomes the playlist, in list order, and
		// Position is this file's place in it. Example: rows [song A, photo, song B] and a tap on
		// B give urlArr [A, B] and Position 1.
		ArrayList<String> dispArr = new ArrayList<String>(), urlArr = new ArrayList<String>();
		for (FsInfo f : ba.list) {
			if (f.icon == Res.drawable.icon_list_music) {
				dispArr.add(f.display);
				urlArr.add(PreviewPagerViewAdapter.relayUrl(apicfg, f.id));
			}
		}
		startActivity(new Intent(this, MusicActivity.class).putExtra("nowFolder", bv.getBrowseFolderName())
				.putExtra("nowFolderId", bv.getBrowseFolderId()).putExtra("nowPlay", fi.display)
				.putStringArrayListExtra("dispArr", dispArr).putStringArrayListExtra("urlArr", urlArr)
				.putExtra("Position", urlArr.indexOf(url)));
		return true;
	}

	/**
	 * 初始化LIST 畫面
	 */
	protected void initList() {
		// Attaches the three list listeners. A tap on a row does one of these: opens the upload or
		// download queue for pending items, browses into a readable folder, toggles the check in
		// select mode, or opens a file. Files open from the offline copy or through
		// DownloadAndOpenTask when offline, and by relay playback or preview when online. A long
		// press opens the matching context menu, and scrolling pauses icon loading.
		listView = (ListView) this.findViewById(Res.id.s_browse_list);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FsInfo fi;
				// Positions past the end of the list, such as a footer row, are ignored.
				if (ba != null && ba.list != null
						&& position < ba.list.size()) {
					fi = ba.list.get(position);
					// Rows still in the upload queue carry one of the three upload icons or
					// isUploadQItem. Tapping such a row opens the upload queue instead of the
					// entry.
					boolean lSameProcessItem = (fi.icon != Res.drawable.icon_uploading)
							&& (fi.icon != Res.drawable.icon_uploadok)
							&& (fi.icon != Res.drawable.icon_uploaderr)
							&& (fi.isUploadQItem == false);
					if (!lSameProcessItem) {
						startActivity(new Intent().setClass(BrowseActivity.this,
								UploadQueueActivity.class));
						return;
					}
					// 同步中無法操作
					if (fi.isReadOnly) {
						return;
					}
					// Folders open only outside select mode, and only when CheckPrivilege grants
					// read for this user, the folder's contributor, ownerId and privilege;
					// otherwise a toast is shown. In select mode a folder tap falls through to
					// setChecked below.
					if (fi.entryType == FsInfo.EntryType.Folder
							&& !((BrowseAdapter) ba).isSelectmode()) {
						CheckPrivilege cp = new CheckPrivilege(ASUSWebstorage
								.getApiCfg("0").userid, fi.contributor,
								ownerId, privilege);
						if (cp.canRead) {
							bto = new BrowseToObject(
									ASUSWebstorage.getApiCfg("0"), fi);
							bto.setBrowsePaging(
									ASUSWebstorage.fbPageEnable,
									1,
									ASUSWebstorage.fbPageSize);
							bto.setSort(
									BrowseToObject.SortBy
											.getType(ASUSWebstorage.accSetting.browseSort),
									BrowseToObject.SortDirection
											.getType(ASUSWebstorage.accSetting.browseSortByDesc));

							if (BrowseActivity.this.browseTask != null
									&& !BrowseActivity.this.browseTask
											.isCancelled())
								BrowseActivity.this.browseTask
										.cancel(true);
							BrowseActivity.this.updateOffline = false;
							BrowseActivity.this.browseTask = new BrowseToTask(
									BrowseActivity.this, bto, null, true,
									ownerId, privilege) {
								@Override
								protected void onSuccessRtn(BrowseVo _bv) {
									super.onSuccessRtn(_bv);
									// Entering a subfolder always shows the up arrow.
									getSupportActionBar()
											.setDisplayHomeAsUpEnabled(true);
									successBrowseDisplay(_bv, true);
									successByInitCacheBrowse();
								}

								@Override
								protected void onFailRtn(BrowseVo _bv) {
									super.onFailRtn(_bv);
									failBrowseDisplay(_bv);
								}

								@Override
								protected void onFailAuth() {
									renewToken();
									setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
								}

								@Override
								protected void onConnectFail() {
									if (Res
											.isHomeBox(BrowseActivity.this)
											&& ASUSWebstorage.haveInternet())
										homeCloudReconnect();

									setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
									this.cancel(true);
								}
							};
							BrowseActivity.this.browseTask
									.execute(null, (Void[]) null);
						} else {
							AWSToast.makeText(getApplicationContext(),
									R.string.sharing_245status,
									Toast.LENGTH_LONG).show();
						}
					} else if (fi.entryType == FsInfo.EntryType.BrowseMore
							|| fi.entryType == FsInfo.EntryType.NUll
							|| fi.entryType == FsInfo.EntryType.Separate
							|| fi.entryType == FsInfo.EntryType.Process) {
						return;
					} else {
						if (ba != null
								&& ((BrowseAdapter) ba).isSelectmode()) {
							setChecked((BrowserViewHolder) view.getTag());
						} else {
							if (fi != null) {
								// The offline copy of a recent-change file is looked up by display
								// name in the offline root.
								File offlineFile = new File(
										ExternalStorageHandler.getRecentChangeOfflineRoot(),
										fi.display);
								long fileTime = 0;
								try {
									// lastwritetime is multiplied by 1000 into milliseconds. A
									// missing or non-numeric value gives 0.
									fileTime = Long.valueOf(fi.attribute
											.getLastwritetime()) * 1000;

								} catch (Exception ex) {
									fileTime = 0;
								}

								DownloadItem dItem = null;
								try {
									// A file id that is not a number makes the lookup throw. An
									// empty id ends the tap; any other bad id continues with no
									// queue item.
									dItem = DownloadQueueHelper
											.getDownloadQueueItemByFileId(
													BrowseActivity.this,
													apicfg.userid,
													Long.valueOf(fi.id));
								} catch (Exception ex) {
									if (fi.id.equals("") || fi.id.length() <= 0)
										return;
								}
								// A file whose download is queued but not finished opens the
								// download queue instead.
								if (dItem != null
										&& dItem.status != DownloadModel.DownloadStatus.Success
												.getInt()) {
									startActivity(new Intent()
											.setClass(
													BrowseActivity.this,
													DownloadQueueActivity.class));
									return;
								}

								// Without internet, images still take the preview path below.
								// Other files use the offline copy only when all of these hold:
								// the list is RecentChanges, offline storage is enabled,
								// offlineRootStr contains the recent-change id, and the copy
								// exists.
								if (!ASUSWebstorage.haveInternet()
										&& (FileUtil
												.getOfflineFileType(fi.display) != AWSFileType.IMAGE)) {
									if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
											&& ASUSWebstorage.accSetting != null
											&& ASUSWebstorage.offlineObj != null
											&& ASUSWebstorage.offlineObj.canOffline
											&& ASUSWebstorage.accSetting.offlineRootStr != null
											&& ASUSWebstorage.accSetting.offlineRootStr
													.indexOf(String
															.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1
											&& ASUSWebstorage.offlineObj.canOffline
											&& offlineFile.exists()) {

										openLocalFile(offlineFile);
										return;
									}

									// Downloading is allowed by default. A CheckPrivilege read
									// check narrows it when privilege and contributor are known,
									// and it is turned off entirely when the config's
									// enableDownloadAndOpen is not 1.
									boolean candownload = true;
									if (privilege != null
											&& fi.contributor != null) {
										candownload = new CheckPrivilege(
												apicfg.userid,
												fi.contributor, ownerId,
												privilege).canRead;
									}
									ApiConfig __apicfg = ASUSWebstorage
											.getApiCfg("0");
									if (__apicfg != null
											&& __apicfg.enableDownloadAndOpen != 1) {
										candownload = false;
									}
									if (candownload) {
										new DownloadAndOpenTask(
												BrowseActivity.this,
												0,
												apicfg,
												Long.valueOf(fi.id),
												fi.display, fi.fsize,
												fileTime).execute(
												null, (Void[]) null);
									} else {
										AWSToast.makeText(
												getApplicationContext(),
												R.string.sharing_245status,
												Toast.LENGTH_LONG).show();
									}

								} else {
									// The same permission rule as on the offline path.
									boolean candownload = true;
									if (privilege != null
											&& fi.contributor != null) {
										candownload = new CheckPrivilege(
												apicfg.userid,
												fi.contributor, ownerId,
												privilege).canRead;
									}
									ApiConfig __apicfg = ASUSWebstorage
											.getApiCfg("0");
									if (__apicfg != null
											&& __apicfg.enableDownloadAndOpen != 1) {
										candownload = false;
									}
									// Music and video play from the relay and stop here. Every
									// other file goes to preview.
									if (candownload && playFromRelay(fi)) {
										return;
									}
									if (candownload) {
										((ASUSWebstorage) getApplicationContext()).playList = ba.list;
										((ASUSWebstorage) getApplicationContext()).playIdx = position;
										((ASUSWebstorage) getApplicationContext()).playArea = 0;
										GoFilePreviewTask ft = new GoFilePreviewTask(
												BrowseActivity.this, apicfg,
												ba.list.get(position), null) {
											@Override
											protected void onFailAuthToken() {
												renewToken();
											};
										};
										ft.parentFolder = bv
												.getBrowseFolderId();
										ft.execute(null, (Void[]) null);
									}
								}
							}
						}
					}
				}
			}
		});

		// Long press. In select mode it returns false and shows nothing. Otherwise upload-queue
		// rows open the queue, and read-only rows do nothing. A folder gets the
		// default-upload-folder menu when its id equals the account's quickUploadFolder, and the
		// folder menu otherwise. A file gets the file menu, the download queue or the over-cache
		// menu. Returning true marks the press as consumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean lCtx = false;
				FsInfo fi;

				if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
					lCtx = false;
				} else {
					fi = ba.list.get(position);
					boolean lSameProcessItem = (fi.icon != Res.drawable.icon_uploading)
							&& (fi.icon != Res.drawable.icon_uploadok)
							&& (fi.icon != Res.drawable.icon_uploaderr)
							&& (fi.isUploadQItem == false);
					if (!lSameProcessItem) {
						startActivity(new Intent().setClass(BrowseActivity.this,
								UploadQueueActivity.class));
						return false;
					}
					// 同步中無法操作
					if (fi.isReadOnly) {
						return false;
					}

					if (fi.entryType == FsInfo.EntryType.Folder) {
						if (ASUSWebstorage
								.getAccSetting(apicfg.userid).quickUploadFolder == Long
								.parseLong(fi.id)) {
							showDefaultUploadFolderContextMenu(position);
						} else {
							showFolderContextMenu(position);
						}

						return true;
					} else if (fi.entryType == FsInfo.EntryType.File) {
						if (fi.entryType == FsInfo.EntryType.NUll
								|| fi.entryType == FsInfo.EntryType.Separate
								|| fi.entryType == FsInfo.EntryType.Process) {
							return false;
						} else {
							// Infected files go straight to the file menu, which drops its share
							// entry for them.
							if (fi.isinfected != null
									&& fi.isinfected.equals("1")) {
								showFileContextMenu(position);
								return true;
							} else {
								DownloadItem dItem = DownloadQueueHelper
										.getDownloadQueueItemByFileId(
												BrowseActivity.this,
												apicfg.userid,
												Long.valueOf(fi.id));
								if (dItem != null
										&& dItem.status != DownloadModel.DownloadStatus.Success
												.getInt()) {
									startActivity(new Intent().setClass(
											BrowseActivity.this,
											DownloadQueueActivity.class));
								} else if (fi.fsize >= 524288000L) {
									// Files with fsize at or above 524288000 get the over-cache
									// menu instead of the file menu; quickMenu uses the same
									// limit.
									showOverCacheFileContextMenu(position);
								} else {
									showFileContextMenu(position);
								}
								return true;
							}
						}
					} else {
						return false;
					}
				}
				return lCtx;
			}

		});

		// onScroll is left empty; only scroll state changes are acted on.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll state change hides the soft keyboard when a view has focus, for
				// example the search bar.
				InputMethodManager inputManager = (InputMethodManager) ASUSWebstorage.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				if(getWindow().getCurrentFocus() != null)
					inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				// The adapter is marked busy while the list is touched or flung. Idle clears it,
				// and displayList then loads icons and thumbnails for the rows now on screen.
				if (ba != null) {
					switch (scrollState) {
					// 当不滚动时
					case SCROLL_STATE_IDLE:
						((BrowseAdapter) ba).setBusy(false);
						displayList(view);
						break;
					// 开始滚动
					case SCROLL_STATE_TOUCH_SCROLL:
						if (ba != null)
							((BrowseAdapter) ba).setBusy(true);
						break;
					// 正在滚动
					case SCROLL_STATE_FLING:
						if (ba != null)
							((BrowseAdapter) ba).setBusy(true);
						break;
					}
				}
			}

		});
	}

	/**
	 * HomeCloud 重新連線機制.
	 */
	private void homeCloudReconnect() {
		// A busy library has connection 0 stopped; otherwise the current instance is stopped when
		// its id is positive. A new HomeCloudConnectTask then logs in with the user id and orgPwd,
		// and a HomeCloudConnChangeHandler receives the outcome.
		if (TunnelObject.checkIfHomeCloudLibraryBusy()) {
			HomeCloudLibrary.stopConnection(0);
		} else {
			if (TunnelObject.getInst_id() > 0)
				HomeCloudLibrary.stopConnection(TunnelObject.getInst_id());
		}
		HomeCloudConnectTask task = new HomeCloudConnectTask(this, null,
				apicfg.userid, apicfg.orgPwd, 0);
		HomeCloudConnChangeHandler hccHandler = new HomeCloudConnChangeHandler(
				this, apicfg);
		task.setHomeLoginListener(hccHandler);
		task.execute(null, (Void[]) null);
	}

	/**
	 * Refresh the icons of the visible ListView rows
	 * 
	 * @param lv
	 *            the list view to refresh
	 */
	private void displayList(AbsListView lv) {

		// Child views are numbered from 0 on screen, so list index = first visible position +
		// child index. Example: with first visible 10, child 2 is entry 12.
		int start = lv.getFirstVisiblePosition();
		int c = lv.getChildCount();
		for (int i = 0; i < c; i++) {
			BrowserViewHolder _bvh;

			View view_ = lv.getChildAt(i);
			// Children without a BrowserViewHolder tag, such as a search bar row, are skipped.
			if (view_.getTag() == null)
				continue;
			if (!(view_.getTag() instanceof BrowserViewHolder))
				continue;
			_bvh = (BrowserViewHolder) view_.getTag();

			ImageView ivIcon = (ImageView) view_.findViewById(Res.id.iconid);
			ImageView ivIconstar = (ImageView) view_.findViewById(Res.id.iconstar);
			if (ba != null && ba.list != null && start + i < ba.list.size()) {
				int item = start + i;
				FsInfo fi = (FsInfo) ba.list.get(item);
				try {
					// Upload rows store negated queue row ids, so the id is negated back to find
					// the queue item. Status 0 switches the row to the done icon and a positive
					// status to the error icon; any other status keeps the current icon.
					if (fi.isUploadQItem && fi.icon != Res.drawable.icon_uploadok) {
						UploadItem ui = UploadQueueHelper.getUploadQueueItem(this, -1 * Long.valueOf(fi.id));
						if (ui != null) {
							if (ui.status == 0) {
								fi.icon = Res.drawable.icon_uploadok;
							} else if (ui.status > 0) {
								fi.icon = Res.drawable.icon_uploaderr;
							}
						}

						_bvh.icon.setImageResource(fi.icon);
					}
				} catch (Exception e1) {
				}

				// Photos load a thumbnail from getThumbnailUrl. Videos load a snapshot from the
				// web relay, whose path embeds the token and the Base64 text of "fi=<id>,pv=1".
				// The icon view is tagged with "icon" plus the file id before loading.
				if (fi.icon == Res.drawable.icon_list_photo) {
					try {
						String snapshot = ba.getThumbnailUrl(apicfg, Long.valueOf(_bvh.getFid()), 1);
						_bvh.icon.setTag(("icon" + _bvh.getFid()));
						ImageLoader.getInstance().displayImage(snapshot, _bvh.icon);
					} catch (Exception e) {

					}
				} else if (fi.icon == Res.drawable.icon_list_video) {
					try {
						String token_fs_pid = Base64.encodeToBase64String("fi=" + _bvh.getFid() + "," + "pv=1");
						String snapshot = "https://" + apicfg.getWebRelay() + "/webrelay/getvideosnapshot/" + apicfg.getToken() + "/" + URLDecoder.decode(token_fs_pid)
								+ ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
						_bvh.icon.setTag(("icon" + _bvh.getFid()));
						ImageLoader.getInstance().displayImage(snapshot, _bvh.icon);
					} catch (Exception e) {
					}
				} else if (fi != null && fi.entryType != EntryType.SearchBar && (_bvh.icon != null)) {
					// Other rows get their static icon, with share collections drawn as folders.
					// Search-bar rows are left alone.
					if (fi.entryType == EntryType.ShareCollection) {
						_bvh.icon.setImageResource(Res.drawable.icon_list_folder);
					} else {

						_bvh.icon.setImageResource(fi.icon);
					}
				}

				// Folders end up with the folder icon whatever was set above.
				if (fi.entryType == EntryType.Folder) {
					_bvh.icon.setImageResource(Res.drawable.icon_list_folder);
				}

			}
		}
	}

	/***
	 * On List item selected, display the checked mark
	 * *
	 */
	private void setChecked(BrowserViewHolder bvh) {
		// The holder's list index is both the row and the selection key. Only File and Folder rows
		// toggle: the first tap puts the entry into hm, which is created on demand, and a second
		// tap removes it. Example: tapping row 4 twice leaves hm empty and the batch buttons
		// disabled.
		FsInfo fi = (FsInfo) ba.list.get(bvh.getIndexOfList());
		if (fi.entryType == EntryType.File || fi.entryType == EntryType.Folder) {
			if (((BrowseAdapter) ba).hm == null) {
				((BrowseAdapter) ba).hm = new HashMap<Integer, FsInfo>();
			}
			if (((BrowseAdapter) ba).hm.get(bvh.getIndexOfList()) == null) {
				((BrowseAdapter) ba).hm.put(bvh.getIndexOfList(), fi);
			} else {
				((BrowseAdapter) ba).hm.remove(bvh.getIndexOfList());
			}
		}
		ba.notifyDataSetChanged();
		if (findViewById(Res.id.selectmodeoption) != null) {
			findViewById(Res.id.selectmodeoption).setVisibility(View.VISIBLE);
			if (((BrowseAdapter) ba).hm == null || ((BrowseAdapter) ba).hm.size() == 0)
				enableSelectMode(false);
			else
				enableSelectMode(true);
		}

	}

	/**
	 * The picker starts at the sync root. The request code comes back to onActivityResult: 900 for
	 * a batch move, 899 for a single entry. "exe_folders" holds folder ids only, or null when no
	 * folder is involved.
	 */
	public void moveToFunction(ArrayList<String> inputFids,int resultCode) {
		Intent it = new Intent();
		it.setClass(this, SelectMoveToActivity.class);

		it.putExtra("windowtitle", getString(Res.string.window_choose_move_to_location));
		it.putExtra("rulesave", getString(Res.string.btn_move));
		it.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
		it.putExtra("currentTargetFolderDisplay", getString(Res.string.navigate_root_my_syncfolder));
		it.putExtra("exe_folders", inputFids);		
		startActivityForResult(it, resultCode);

	}

	/**
	 * move to contextmenu callback
	 * 
	 * @param v
	 *            View
	 */
	public void moveto(View v) {
		// Only the selected folder ids go to the picker. The files stay in hm, and the 900 result
		// moves every selected entry. Example: with two files selected, inputfids stays null.
		ArrayList<String> inputfids = null;
		for (Integer key : ((BrowseAdapter) ba).hm.keySet()) {
			FsInfo fi = (FsInfo) ((BrowseAdapter) ba).hm.get(key);
			if (fi.entryType == EntryType.Folder) {
				if (inputfids == null)
					inputfids = new ArrayList<String>();
				inputfids.add(fi.id);
			}
		}
		moveToFunction(inputfids,900);

	}

	/**
	 * download contextmenu callback
	 * 
	 * @param v
	 *            View
	 */

	public void downloadAll(View v) {
		// Entries are gathered in the HashMap's key iteration order, not in list order.
		ArrayList<FsInfo> FiList = new ArrayList<FsInfo>();
		for (Integer key : ((BrowseAdapter) ba).hm.keySet()) {
			FsInfo fi = (FsInfo) ((BrowseAdapter) ba).hm.get(key);
			FiList.add(fi);
		}
		downloadFiles(FiList);
	}

	/**
	 * copy contextmenu callback
	 * 
	 * @param v
	 *            View
	 */

	public void copyAll(View v) {
		// Copy works on files only. If any selected entry is a folder or an infected file, a
		// warning appears for each kind found and nothing is copied. Example: three files and one
		// folder show the folder warning and stop. Only a selection of clean files reaches
		// copyFile.
		ArrayList<String> fileId = new ArrayList<String>();

		boolean isFolderCheck = false;

		boolean isCheckInfected = false;

		for (Integer key : ((BrowseAdapter) ba).hm.keySet()) {
			FsInfo fi = (FsInfo) ((BrowseAdapter) ba).hm.get(key);
			boolean isFile = false;

			if (fi.entryType == EntryType.File) {
				isFile = true;
			} else if (fi.entryType == EntryType.Folder && !isFolderCheck) {
				isFolderCheck = true;
			}

			if ("1".equals(fi.isinfected)) {
				isFile = false;
				isCheckInfected = true;
			}

			if (isFile) {
				fileId.add(fi.id);
			}

		}

		// The warning kinds are counted only to set copyEXCount.
		int integer = 0;

		if (isFolderCheck) {
			integer++;
		}

		if (isCheckInfected) {
			integer++;
		}

		if (integer > 0)
			copyEXCount = 0;

		if (isFolderCheck) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(Res.string.dialog_warning);
			dialog.setMessage(Res.string.copy_item_folder);
			dialog.setPositiveButton(Res.string.Btn_confirm, null);

			dialog.show();
		}

		if (isCheckInfected) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(Res.string.dialog_warning);
			dialog.setMessage(Res.string.data_infected_cannot_copy);
			dialog.setPositiveButton(Res.string.Btn_confirm, null);

			dialog.show();
		}

		if (isFolderCheck || isCheckInfected) {
			return;
		}

		// Passing -1 twice makes copyFile open the folder picker. The owner is the collaboration
		// owner of the current bto.
		copyFile(fileId, bto.getCollOwnerId(), -1, -1);
	}

	/**
	 * Handles a row's menu button. In select mode only file rows toggle, matched by the holder's
	 * kind string. Otherwise read-only rows open the upload queue only when they are upload items.
	 * Folders get the same menus as on a long press, and files follow the long-press rules for
	 * infected, queued and large files.
	 */
	public void quickMenu(View v) {
		BrowserViewHolder bvh = (BrowserViewHolder) v.getTag();
		if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
			String kind = bvh.getKind();
			if (kind.equals(FsInfo.EntryType.File.getString())) {
				setChecked(bvh);
			}
		} else {
			FsInfo fi = (FsInfo) ba.list.get(bvh.getIndexOfList());
			if (fi.isReadOnly) {
				if (fi.isUploadQItem) {
					startActivity(new Intent().setClass(this, UploadQueueActivity.class));
				}
			} else if (fi.entryType == EntryType.Folder) {
				if (ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder == Long.parseLong(fi.id))
					showDefaultUploadFolderContextMenu(bvh.getIndexOfList());
				else
					showFolderContextMenu(bvh.getIndexOfList());
			} else if (fi.entryType == EntryType.File && fi.entryType != EntryType.NUll && fi.entryType != EntryType.Separate && fi.entryType != EntryType.Process) {
				if (fi.isinfected != null && fi.isinfected.equals("1")) {
					showFileContextMenu(bvh.getIndexOfList());
				} else {
					DownloadItem DI = DownloadQueueHelper.getDownloadQueueItemByFileId(this, apicfg.userid, Long.valueOf(fi.id));
					if (DI != null && DI.status != DownloadModel.DownloadStatus.Success.getInt()) {
						startActivity(new Intent().setClass(this, DownloadQueueActivity.class));
					} else {
						if (fi.fsize >= 524288000) {
							showOverCacheFileContextMenu(bvh.getIndexOfList());
						} else {
							showFileContextMenu(bvh.getIndexOfList());
						}
					}
				}
			}
		}
	}

	/**
	 * Files Copy to specific path; opens the target folder picker only when
	 * copyCount equals alertCount
	 * 
	 * @param fileId
	 *            Files IDs
	 */

	public void copyFile(ArrayList<String> fileId, String owner, int copyCount, int alertCount) {

		// Every caller here passes -1 and -1. The picker starts at the sync root and receives the
		// file ids and the providing owner. "is_group_aware" is forced true in the two
		// collaboration edit subclasses and taken from bto otherwise. Request 901 returns to
		// onActivityResult, which only leaves select mode.
		if (copyCount == alertCount) {
			Bundle b = new Bundle();
			b.putString("currentTargetFolder", apicfg.MySyncFolderId);
			b.putString("currentTargetFolderDisplay", getString(Res.string.navigate_root_my_syncfolder));
			b.putStringArrayList("fileid", fileId);
			b.putString("provide_user_id", owner);

			if (this instanceof CollaborationEditByOthersBrowseActivity || this instanceof CollaborationEditBrowseActivity) {
				b.putBoolean("is_group_aware", true);
			} else {
				b.putBoolean("is_group_aware", bto.isGroupAware());
			}

			Intent it = new Intent(this, SelectCopyFolderActivity.class);
			it.putExtras(b);
			startActivityForResult(it, 901);
		}
	}

	/* 下載單個檔案 */
	protected void downloadFile(Context context, FsInfo FI) {

		// This local apicfg hides the field. Nothing happens unless enableDownloadAndOpen is 1.
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg != null && apicfg.enableDownloadAndOpen == 1) {

			String file_ext = "";
			String filename = FI.display;
			// The extension is the lowercased text after the last dot, provided that dot is not
			// the first character. Example: "Report.PDF" gives "pdf", while ".bashrc" and "notes"
			// give "".
			int last_index = filename.lastIndexOf(".");

			if (last_index > 0) {
				file_ext = filename.substring(last_index + 1);
				file_ext = file_ext.toLowerCase();
			}

			// 依照檔案的id與最後上傳的時間來檢查快取是否存在
			File cacheFile = null;
			long filetime = 0;
			try {
				filetime = Long.valueOf(FI.attribute.getLastwritetime()) * 1000;
			} catch (Exception e) {
			}
			// The cache name is id.filetime.extension, so a changed write time never matches an
			// older copy. Example: id 42 with lastwritetime 1000 looks for "42.1000000.pdf". The
			// copy counts only when its length equals fsize and its modification time equals
			// filetime. Otherwise the file is fetched online, or a toast reports no connection.
			cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(), FI.id + "." + filetime + "." + file_ext);
			if (cacheFile.length() == FI.fsize && cacheFile.lastModified() == filetime) {
				downloadOfflineFile(context, FI, cacheFile.getAbsolutePath());
			} else {
				// check for getting data from server or not
				if (ASUSWebstorage.haveInternet()) {
					Intent it = new Intent();
					it.putExtra("fi.display", FI.display);
					it.putExtra("fi.id", Long.valueOf(FI.id));
					it.putExtra("fi.si", FI.fsize);
					it.putExtra("fi.fileUploadTime", Long.valueOf(FI.fileUploadTime));
					it.putExtra("fi.privacyrisk", FI.isprivacyrisk);
					it.setClass(context, FolderActivity.class);
					startActivity(it);
				} else {
					AWSToast.makeText(context.getApplicationContext(), Res.string.dialog_na_server_fail, 1).show();
				}
			}
		}
	}

	/* 下載多個檔案 */
	protected void downloadFiles(ArrayList<FsInfo> FIList) {

		// Works like downloadFile for many entries. Cached files open one by one through
		// downloadOfflineFile. Other files and folders are collected into index-aligned arrays and
		// sent in a single FolderActivity intent flagged "all_download". Example: [cached A, file
		// B, folder C] online opens A, then sends one intent with file arrays [B] and folder
		// arrays [C]. No internet at any uncached entry shows a toast and drops the whole batch,
		// including entries collected before.
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg != null && apicfg.enableDownloadAndOpen == 1) {
			File cacheFile = null;

			boolean isDownload = false;

			ArrayList<String> multi_fi_display = new ArrayList<String>();
			ArrayList<Long> multi_fi_id = new ArrayList<Long>();
			ArrayList<Long> multi_fi_si = new ArrayList<Long>();
			ArrayList<Long> multi_fi_fileUploadTime = new ArrayList<Long>();
			ArrayList<Boolean> multi_fi_privacyrisk = new ArrayList<Boolean>();

			ArrayList<String> multi_folder_display = new ArrayList<String>();
			ArrayList<Long> multi_folder_id = new ArrayList<Long>();
			ArrayList<Boolean> multi_folder_privacyrisk = new ArrayList<Boolean>();

			for (int i = 0; i < FIList.size(); i++) {
				if (FIList.get(i).entryType == FsInfo.EntryType.File) {

					String file_ext = "";
					String filename = FIList.get(i).display;
					int last_index = filename.lastIndexOf(".");

					if (last_index > 0) {
						file_ext = filename.substring(last_index + 1);
						file_ext = file_ext.toLowerCase();
					}

					// 依照檔案的id與最後上傳的時間來檢查快取是否存在
					long filetime = 0;

					try {
						filetime = Long.valueOf(FIList.get(i).attribute.getLastwritetime()) * 1000;
					} catch (Exception e) {

					}

					cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(), FIList.get(i).id + "." + filetime + "." + file_ext);

					if (cacheFile.length() == FIList.get(i).fsize && cacheFile.lastModified() == filetime) {
						downloadOfflineFile(this, FIList.get(i), cacheFile.getAbsolutePath());
					} else {
						// check for getting data from server or not
						if (ASUSWebstorage.haveInternet()) {
							isDownload = true;
							multi_fi_display.add(FIList.get(i).display);
							multi_fi_id.add(Long.valueOf(FIList.get(i).id));
							multi_fi_si.add(Long.valueOf(FIList.get(i).fsize));
							multi_fi_fileUploadTime.add(Long.valueOf(FIList.get(i).fileUploadTime));
							multi_fi_privacyrisk.add(FIList.get(i).isprivacyrisk);
						} else {
							isDownload = false;
							AWSToast.makeText(BrowseActivity.this, Res.string.dialog_na_server_fail, 1).show();
							break;
						}
					}
				} else if (FIList.get(i).entryType == FsInfo.EntryType.Folder) {
					if (ASUSWebstorage.haveInternet()) {
						isDownload = true;
						multi_folder_display.add(FIList.get(i).display);
						multi_folder_id.add(Long.valueOf(Long.parseLong(FIList.get(i).id)));
						multi_folder_privacyrisk.add(FIList.get(i).isprivacyrisk);
					} else {
						isDownload = false;
						AWSToast.makeText(BrowseActivity.this, Res.string.dialog_na_server_fail, 1).show();
						break;
					}

				}
			}

			if (isDownload) {
				Intent it = new Intent();
				it.putExtra("all_download", true);

				if (!multi_fi_display.isEmpty()) {
					String[] fi_display = new String[multi_fi_display.size()];
					multi_fi_display.toArray(fi_display);
					long[] fi_id = new long[multi_fi_id.size()];
					long[] fi_si = new long[multi_fi_si.size()];
					long[] fi_fileUploadTime = new long[multi_fi_fileUploadTime.size()];
					boolean[] fi_privacyrisk = new boolean[multi_fi_privacyrisk.size()];

					// The arrays are filled position by position, so index i of each array
					// describes the same file.
					for (int i = 0; i < multi_fi_id.size(); i++) {
						fi_id[i] = multi_fi_id.get(i);
						fi_si[i] = multi_fi_si.get(i);
						fi_fileUploadTime[i] = multi_fi_fileUploadTime.get(i);
						fi_privacyrisk[i] = multi_fi_privacyrisk.get(i);
					}
					it.putExtra("fi.display", fi_display);
					it.putExtra("fi.id", fi_id);
					it.putExtra("fi.si", fi_si);
					it.putExtra("fi.fileUploadTime", fi_fileUploadTime);
					it.putExtra("fi.privacyrisk", fi_privacyrisk);
				}

				if (!multi_folder_display.isEmpty()) {

					String[] folder_display = new String[multi_folder_display.size()];
					multi_folder_display.toArray(folder_display);
					long[] folder_id = new long[multi_folder_id.size()];
					boolean[] folder_privacyrisk = new boolean[multi_folder_privacyrisk.size()];

					for (int i = 0; i < folder_id.length; i++) {
						folder_id[i] = multi_folder_id.get(i);
						folder_privacyrisk[i] = multi_folder_privacyrisk.get(i);
					}

					it.putExtra("folder.display", folder_display);
					it.putExtra("folder.id", folder_id);
					it.putExtra("folder.privacyrisk", folder_privacyrisk);
				}

				it.setClass(this, FolderActivity.class);
				startActivity(it);
			}
		}
	}

	/* 開啟下載的離線檔案 */
	protected void downloadOfflineFile(Context context, FsInfo FI, String localpath) {
		// Opens FolderActivity on an existing local copy instead of downloading.
		Intent it = new Intent();
		it.putExtra("fi.display", FI.display);
		it.putExtra("fi.id", Long.valueOf(FI.id));
		it.putExtra("fi.si", FI.fsize);
		it.putExtra("offlineFile", localpath);
		it.setClass(context, FolderActivity.class);
		startActivity(it);
	}

	/****
	 * Longclick Context Menu for folder item
	 */

	protected void showFolderContextMenu(int it) {
		// Builds the folder menu from resource arrays through AWSBaseContextMenuDialogCreater in
		// mode 3. The chosen item comes back to contextMenuActionPerform with this position.
		final FsInfo fi = (FsInfo) ba.list.get(it);
		String[] content = getResources().getStringArray(Res.array.folder_marked_long_click);

		TypedArray contenticon = getResources().obtainTypedArray(Res.array.folder_marked_long_click_icon);
		AWSBaseContextMenuDialogCreater contextmenuDialog = new AWSBaseContextMenuDialogCreater(BrowseActivity.this, apicfg, ba, it, 3);
		contextmenuDialog.setContextMenuListener(this);
		AlertDialog ad = contextmenuDialog.getAlertDialog(null, content, contenticon);
		ad.show();
	}

	/**
	 * Same as the folder menu, but with the default-upload-folder arrays, mode 2 and four extra
	 * flags.
	 */
	protected void showDefaultUploadFolderContextMenu(int it) {
		final FsInfo fi = (FsInfo) ba.list.get(it);
		String[] content = getResources().getStringArray(Res.array.default_uploadfolder_marked_long_click);

		TypedArray contenticon = getResources().obtainTypedArray(Res.array.default_uploadfolder_marked_long_click_icon);
		AWSBaseContextMenuDialogCreater contextmenuDialog = new AWSBaseContextMenuDialogCreater(BrowseActivity.this, apicfg, ba, it, 2);
		contextmenuDialog.setContextMenuListener(this);

		AlertDialog ad = contextmenuDialog.getAlertDialog(null, content, contenticon, true, true, true, false);
		ad.show();
	}

	/**
	 * Builds the file menu as a list and dispatches clicks by the item's icon. The list starts
	 * from the resource arrays, then items are relabelled, added or removed according to account
	 * features, the entry's flags and the browse type. The two office viewer entries are
	 * recognised by an item id equal to a bool resource id, used only as a marker.
	 */
	protected void showFileContextMenu(int p) {

		final int position = p;		
		final FsInfo fi = (FsInfo) ba.list.get(position);
		if(ASUSWebstorage.DEBUG)Log.d("BrowseActivity", "Now Position -->" + position);
		
		// generate menu
		int menuid = Res.array.file_marked_long_click;
		int menuIconid = Res.array.file_marked_long_click_icon;
		
		String []itemArray = getResources().getStringArray(menuid);
		TypedArray itemIconArray = getResources().obtainTypedArray(menuIconid);
		
		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();

    	// 把分享改為分享設定
		for(int i=0; i<itemArray.length; i++){
			// Only the first matching share label is replaced with the sharing-settings text.
			String s = itemArray[i];
			if(s.equals(getString(R.string.file_long_click_share))){
				itemArray[i] = getString(R.string.title_sharing_settings);
				break;
			}
		}
    	
		
		// Each item's id is its array index. A starred file shows the remove-star label and the
		// star-off icon, and Res.isHomeBox builds never show the share-link item.
		for(int i=0; i<itemArray.length ; i++ ){
			IconContextMenuItem _item = new IconContextMenuItem(getResources() , itemArray[i] ,itemIconArray.getResourceId(i, -1),  i);
			// get star status
			if((itemIconArray.getResourceId(i, -1)==Res.drawable.icon_menu_star)&&(fi.isStarred)){

				_item = new IconContextMenuItem(getResources() , getResources().getString(Res.string.long_click_remove_star)  ,Res.drawable.icon_star_off,  i);
			} 

			if(!((itemIconArray.getResourceId(i, -1)==Res.drawable.icon_menu_sharelink) && Res.isHomeBox(this))){
				itemList.add(_item);
			}
		}
		// Backup files lose the two items just before the last three. Example: eight items 0 to 7
		// first drop item 4, then item 3. The ids keep their original values.
		if(fi.isbackup.equals("1")&&itemArray.length>1){
			itemList.remove(itemList.size() - 4);
			itemList.remove(itemList.size() - 4);
		}
		
		// Files whose version is above 1 get a view-versions item.
		if(fi.version!=null&&(fi.version.trim().length()>0)&&(Integer.valueOf(fi.version).intValue())>1){
			IconContextMenuItem _item = new IconContextMenuItem(getResources() , getResources().getString(Res.string.long_click_view_versions)  ,Res.drawable.icon_menu_versions,  itemList.size());
			itemList.add(_item);
			
		}
		// When the package turns off download-and-open, both the download and view items are
		// removed.
		if(ASUSWebstorage.accSetting!=null && ASUSWebstorage.accSetting.packageFeatureList!=null && ASUSWebstorage.accSetting.packageFeatureList.downloadAndOpen==0){
			for(int i=0;i<itemList.size();i++){
				if((itemList.get(i)).imgResource==Res.drawable.icon_menu_download){
					itemList.remove(i);
				}
			}
			for(int i=0;i<itemList.size();i++){
				if((itemList.get(i)).imgResource==Res.drawable.icon_menu_view){
					itemList.remove(i);
				}
			}
		}

		//發現病毒，拿掉分享
		if("1".equals(fi.isinfected)){
			for(int i=0;i<itemList.size();i++){
				if((itemList.get(i)).imgResource==Res.drawable.icon_menu_sharelink){
					itemList.remove(i);
				}
			}
		}
		
		//recent change
		if(bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges){
			// The recent-changes list offers no move, so that item is removed.
			for(int i=0;i<itemList.size();i++){
				if((itemList.get(i)).imgResource==Res.drawable.icon_menu_move){
					itemList.remove(i);
				}
			}
		}

		//share feature off 拿掉分享
		if(ASUSWebstorage.accSetting!=null&&ASUSWebstorage.accSetting.packageFeatureList!=null){
			// Either side of the || requires enableCreatePublicShare == 0, so that flag alone
			// decides whether the share-link item is removed.
			if(AWSFunction.isUnLimiteUser(this, apicfg)&&(ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare==0)||
					(ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare==0)){
				@SuppressWarnings("unused")
				List<String> currentList = Arrays.asList(itemArray);
				ArrayList<String> backupList = new ArrayList<String>(currentList);
				
				for(int i=0;i<itemList.size();i++){
					if((itemList.get(i)).imgResource==Res.drawable.icon_menu_sharelink){
						itemList.remove(i);
					}
				}
			}
		}
		
		
		// In the all-shares list, a public file gets a cancel-share item.
		if(bv!=null&&(bv.getBrowseType() == BrowseToObject.BrowseType.AllShares)&& fi.ispublic.trim().equals("1")){
			IconContextMenuItem _item = new IconContextMenuItem(getResources() , getResources().getString(Res.string.cancel_share)  ,Res.drawable.icon_menu_sharecancel,  itemList.size());
			itemList.add(_item);
		}
		
		// An open-with item is added when all of these hold: a folder is being browsed, startOnUrl
		// is configured, omniApp is on, and enable_starton is set. The .doc/.docx,
		// .xls/.xlsx/.xlsm and .ppt/.pptx extensions always qualify, and .pdf only with
		// starton_pdf.
		if(bv!=null&&(bv.getBrowseType() == BrowseToObject.BrowseType.Browse)){
			if(ASUSWebstorage.getApiCfg("0").startOnUrl!=null&&ASUSWebstorage.getApiCfg("0").startOnUrl.trim().length()>0){
				if(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.omniApp==1){
					if(getResources().getBoolean(Res.bool.enable_starton)){
						String tmpStr = fi.display.trim().toLowerCase();
						String appName = null;
						
						if((tmpStr.endsWith(".doc"))||(tmpStr.endsWith(".docx"))){
							appName = String.format(getString(Res.string.long_click_menu_open_with_starton), "Word");
						} else if((tmpStr.endsWith(".xls"))||(tmpStr.endsWith(".xlsx"))||(tmpStr.endsWith(".xlsm"))){
							appName = String.format(getString(Res.string.long_click_menu_open_with_starton), "Excel");
						} else if((tmpStr.endsWith(".ppt"))||(tmpStr.endsWith(".pptx"))){
							appName = String.format(getString(Res.string.long_click_menu_open_with_starton), "PowerPoint");
						} else if(getResources().getBoolean(Res.bool.starton_pdf)) {
							if(tmpStr.endsWith(".pdf")){
								appName = String.format(getString(Res.string.long_click_menu_open_with_starton), "PDF");
							}
						}
						
						if(appName!=null){
							IconContextMenuItem _item = new IconContextMenuItem(getResources() , appName ,Res.drawable.icon_menu_office,  Res.bool.enable_starton);
							itemList.add(_item);
						}
					}
				}
			}
		}
		
		// The second viewer item needs a spsUrl, an sps feature other than "0", and enable_sps. It
		// covers the same document types except .xls and .pdf.
		if(bv!=null&&(bv.getBrowseType() == BrowseToObject.BrowseType.Browse)){
			if(ASUSWebstorage.getApiCfg("0").spsUrl!=null&&ASUSWebstorage.getApiCfg("0").spsUrl.trim().length()>0){
				if(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.sps!=null&&
						!ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.sps.equals("0")){
					
					if(getResources().getBoolean(Res.bool.enable_sps)){
						
						String tmpStr = fi.display.trim().toLowerCase();
						String appName = null;
						
						if((tmpStr.endsWith(".doc"))||(tmpStr.endsWith(".docx"))||
								(tmpStr.endsWith(".xlsx"))||(tmpStr.endsWith(".xlsm"))||(tmpStr.endsWith(".ppt"))||(tmpStr.endsWith(".pptx"))){
							appName = "View by Office";

						}
						
						if(appName!=null){
							IconContextMenuItem _item = new IconContextMenuItem(getResources() , appName ,Res.drawable.icon_menu_office,  Res.bool.enable_sps);
							itemList.add(_item);
						}
					}
				}
			}
		}

	
		// The adapter holds the final list, so the click handler reads items back from it rather
		// than from the resource arrays.
		IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(this, Res.layout.s_menu_item,itemList);
		new AlertDialog.Builder(this)
					.setTitle(fi.display)
					.setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// offlineStatus is true only when all of these hold: no internet, the
							// recent-changes list, offline storage enabled for it, and the local
							// copy present. Download and view then use that copy.
							File offlineFile = new File(ExternalStorageHandler.getRecentChangeOfflineRoot(), fi.display);
							long fileTime = 0;
							try{
								fileTime = (Long.valueOf(fi.attribute.getLastwritetime())*1000);
							} catch (Exception e){
							}
							boolean offlineStatus = false;
        					if(!ASUSWebstorage.haveInternet()&&bto.getBrowseType()==BrowseToObject.BrowseType.RecentChanges){
		                    	if(ASUSWebstorage.accSetting!=null && ASUSWebstorage.offlineObj!=null
		                    			&&ASUSWebstorage.offlineObj.canOffline && ASUSWebstorage.accSetting.offlineRootStr!=null
		                    			&&ASUSWebstorage.accSetting.offlineRootStr.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb))>-1
		                    			&&ASUSWebstorage.offlineObj.canOffline
		                    			&&offlineFile.exists()){
		                    		offlineStatus = true;
		        				}
                    		}
        					
        					// The clicked row is mapped back to its menu item, so items removed
        					// above do not shift the actions.
        					IconContextMenuItem item = tmpAdapter.getItem(which);
        					
        					// Cancelling a share hands the adapter and position to
        					// DeleteShareCodeModel.
        					if (item.imgResource==Res.drawable.icon_menu_sharecancel){
        						// remove the share code
        						new DeleteShareCodeModel(BrowseActivity.this, apicfg, (BrowseAdapter)ba, position);
        					}else if (item.imgResource==Res.drawable.icon_menu_download){
								if(offlineStatus){
									downloadOfflineFile(BrowseActivity.this, fi, offlineFile.getAbsolutePath());
								} else {
									downloadFile(BrowseActivity.this, fi);
								}

        					}else if(item.imgResource==Res.drawable.icon_menu_versions){
								Intent versionHistoryIntent = new Intent(BrowseActivity.this, FileHistoryActivity.class);
								versionHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

								versionHistoryIntent.putExtra("fileId", fi.id);
									versionHistoryIntent.putExtra("area", 0);

									versionHistoryIntent.putExtra("fileName", fi.display);

								startActivity(versionHistoryIntent);
        					}else if(item.imgResource==Res.drawable.icon_menu_view){
								if(offlineStatus){
									openLocalFile(offlineFile);
								} else {
									// View follows the same permission rule as a tap on the row.
									boolean candownload=true;
									if(privilege!=null&&fi.contributor!=null){
										CheckPrivilege cp = new CheckPrivilege(apicfg.userid,fi.contributor,BrowseActivity.this.ownerId,BrowseActivity.this.privilege);
										candownload = cp.canRead;
									}
									
									ApiConfig __apicfg = ASUSWebstorage.getApiCfg("0");
									if(__apicfg!=null&&__apicfg.enableDownloadAndOpen!=1){
										candownload = false;
									}
									if(candownload){
										DownloadAndOpenTask task = new DownloadAndOpenTask(BrowseActivity.this,
												0,
												apicfg,
												Long.valueOf(fi.id),
												fi.display,
												fi.fsize,
												fileTime);
										task.execute((Void[]) null);
									}
								}
        						
        					}else if(item.imgResource==Res.drawable.icon_menu_star || item.imgResource==Res.drawable.icon_star_off){
        						// A single MarkTask toggles the star in both directions.
        						MarkTask mt = new MarkTask(BrowseActivity.this, apicfg, ba, position);
        						mt.execute((Void[]) null);
        					}else if(item.imgResource == Res.drawable.icon_menu_message){
								// feedback
								((BrowseAdapter)ba).goMsgAction(fi);
							}else if(item.imgResource == Res.drawable.icon_menu_sharelink){
								ShareEarlyTypeFunctionHandler function=new ShareEarlyTypeFunctionHandler(BrowseActivity.this, apicfg, ba);
								function.goShareFunction(position);
							}else if(item.imgResource == Res.drawable.icon_menu_edit){
								if(fi.isgroupaware==1){
										
								}
								// rename function
								inputFileNameDialog.showCloudFileRenameDialog(BrowseActivity.this, apicfg,(BrowseAdapter)ba, position, bto);

        					}else if(item.imgResource == Res.drawable.icon_menu_del){
    							// purge
    							showRemoveDialog(BrowseActivity.this, apicfg, ((BrowseAdapter)ba), position);
    						
	        				}else if(item.imgResource == Res.drawable.icon_menu_copy){
		        				// copy
    							ArrayList<String> infos = new ArrayList<String>();
    							infos.add(fi.id);
    							// A single copy uses the current user as owner and opens the
    							// folder picker.
    							copyFile(infos, apicfg.userid, -1, -1);
	        					
	        				}else if(item.imgResource == Res.drawable.icon_menu_move){
	        					// move
        						ArrayList<String> infos = new ArrayList<String>();
        						infos.add(fi.id);
        						// moveInfo is remembered for the 899 result, which moves just this
        						// entry.
        						moveInfo = fi;
        				
                                moveToFunction(infos, 899);	        				
		        			}else if(Long.valueOf(tmpAdapter.getItemId(which)).intValue() == Res.bool.enable_starton){

		        				String encodeFileName = "";
		        				try {
		        					// The file name is UTF-8 encoded, then Base64 encoded, then
		        					// URL encoded for the query.
		        					byte[] b = fi.display.getBytes("UTF-8");
		        					String s = new String(Base64.encodeToByte(b), "UTF-8");
		        					encodeFileName = URLEncoder.encode(s, "UTF-8");
		        				} catch (UnsupportedEncodingException e1) {
		        					e1.printStackTrace();
		        				}
		        				ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");

		        				final String url;
		        				Uri uri = null;
		        				try {
		        					// The query parameters, including a random dash-free UUID as
		        					// r, are encrypted with AESEncrypt and URL encoded into a
		        					// single token. The scheme follows enable_starton_ssl. A
		        					// failure is printed and leaves uri null, so nothing opens.
		        					url = ((getResources().getBoolean(Res.bool.enable_starton_ssl))?"https://":"http://") +_apicfg.startOnUrl+"/omniapps/successor.aspx?token="+
		        					URLEncoder.encode(AESEncrypt.Encrypt("userid="+_apicfg.userid+"&token="+_apicfg.getToken()+
		        							"&servicegateway=https://"+_apicfg.ServiceGateway+
		        							"&webrelay=https://"+_apicfg.getWebRelay()+
		        							"&parentid="+bv.getBrowseFolderId()+"&fileid="+fi.id+"&filename="+encodeFileName+
		        							"&r="+UUID.randomUUID().toString().replaceAll("-", ""),
		        							"omniapps.asuswebstorage.com"));
		        					uri = Uri.parse(url);
		        				} catch (Exception e) {
		        					e.printStackTrace();
		        				}

		        				if(uri!=null) {
		        					try {
		        						// A fixed browser component is tried first. If it cannot
		        						// be started, a plain ACTION_VIEW intent lets the system
		        						// pick an app.
		        						Intent intentedit = new Intent();
		        						intentedit.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
		        						intentedit.setData(uri);
		        						intentedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        						startActivity(intentedit);
		        					} catch (Exception e) {
		        						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        						startActivity(intent);
		        					}
		        				}				
		        			}else if(Long.valueOf(tmpAdapter.getItemId(which)).intValue() == Res.bool.enable_sps){
		        				String encodeFileName = "";
		        				try {
		        					byte[] b = fi.display.getBytes("UTF-8");
		        					String s = new String(Base64.encodeToByte(b), "UTF-8");
		        					encodeFileName = URLEncoder.encode(s, "UTF-8");
		        				} catch (UnsupportedEncodingException e1) {
		        					e1.printStackTrace();
		        				}

		        				ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");

		        				String url;
		        				Uri uri = null;
		        				try {
		        					if("com.brireria.sps"!=null) {
		        						url = "http://"+_apicfg.spsUrl+"/OWAConnect/SpseditorGate.aspx?token="+
		        								URLEncoder.encode(AESEncrypt.Encrypt("type="+ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.sps+
		        										"&webrelay="+_apicfg.getWebRelay()+
		        										"&token="+_apicfg.getToken()+
		        										"&parentid="+bv.getBrowseFolderId()+"&fileid="+fi.id+"&filename="+encodeFileName+
		        										"&r="+UUID.randomUUID().toString().replaceAll("-", ""),
		        										"com.brireria.sps"));
		        					} else {
			        					url = "http://"+_apicfg.spsUrl+"/OWAConnect/SpseditorGate.aspx?token="+
			        							URLEncoder.encode(new String(Base64.encodeToBase64String("type="+ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.sps+
			        	        											"&webrelay="+_apicfg.getWebRelay()+
			        	        											"&token="+_apicfg.getToken()+
			        	        											"&parentid="+bv.getBrowseFolderId()+"&fileid="+fi.id+"&filename="+encodeFileName+
			        	        											"&r="+UUID.randomUUID().toString().replaceAll("-", ""))), "UTF-8")+"&ecd=1";
		        					}
		        					uri = Uri.parse(url);
		        				} catch (Exception e) {
		        					e.printStackTrace();
		        				}

		        				if(uri!=null) {
		        					try {
		        						Intent intentedit = new Intent();
		        						intentedit.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
		        						intentedit.setData(uri);
		        						intentedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        						startActivity(intentedit);
		        					} catch (Exception e) {
		        						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        						startActivity(intent);
		        					}
		        				}				
		        			}
						}
					})
					.show();
		
	}

	
	
/**
 * Asks before deleting a folder. The parameters hide the apicfg and ba fields. After a successful
 * FolderRemoveTask, removeBtoCache runs on the current bto before the list reloads.
 */
protected void showFolderRemoveDialog(final Context ctx,final ApiConfig apicfg,final BrowseAdapter ba,final int position){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle(Res.string.long_click_delete);
		builder.setMessage(String.format(ctx.getString(R.string.dialog_delete_confirm),ba.list.get(position).display));

		builder.setNegativeButton(ctx.getResources().getText(Res.string.app_cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		});
		builder.setPositiveButton(ctx.getResources().getText(Res.string.app_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new FolderRemoveTask(
								ctx,apicfg, ba.getItem(position).id
								, ba, position){
							@Override
							protected void onRemoveSuccess() {
								super.onRemoveSuccess();
								BrowseActivity.this.bto.removeBtoCache();
								BrowseActivity.this.refreshData();
							}
							
						}								
						.execute(null, (Void[])null);

					}
				});
		builder.create().show();
	}	

	
	 /**
	  * The title counts the selected File and Folder entries; other kinds and null values are not
	  * counted. Example: two files and one folder show "3". RemoveAction takes the adapter, and
	  * the list reloads when it finishes.
	  */
	 public void removeFiles(View v){
	    	int removedFileCount = 0;
	    	for(Integer key : ((BrowseAdapter)ba).hm.keySet()){
				FsInfo fsInfo = ((BrowseAdapter)ba).hm.get(key);
				if(fsInfo != null){
					if(fsInfo.entryType == EntryType.File || fsInfo.entryType == EntryType.Folder){
						removedFileCount++;
					}
				}
			}
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
	    	builder.setTitle(String.format(getString(R.string.popup_msg_confirm_muti_delete),String.valueOf(removedFileCount)));
	    	builder.setNegativeButton(getResources().getText(Res.string.app_cancel),
	 				new DialogInterface.OnClickListener() {
	 					@Override
	 					public void onClick(DialogInterface dialog, int which) {
	 					}
	 				});
	    	builder.setPositiveButton(getResources().getText(Res.string.app_ok),
	 				new DialogInterface.OnClickListener() {
	 			
	 					@Override
	 					public void onClick(DialogInterface dialog, int which) {
	 						RemoveAction removeAct = new RemoveAction(BrowseActivity.this , apicfg, ((BrowseAdapter)ba)){
	 							@Override
	 							public void onFinishRemove() {
	 								super.onFinishRemove();
	 								BrowseActivity.this.refreshData();
	 							}
	 						};
	 						removeAct.action();
	 					}
	 				});
	    	builder.create().show();
	    }

	
	/**
	 * Saved searches keep their query in display, so the prompt shows the name parsed by Search.
	 * FileRemoveTask reloads the list in onFinish.
	 */
	protected void showRemoveDialog(final Context ctx,final ApiConfig apicfg,final BrowseAdapter ba,final int position){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle(Res.string.long_click_delete);
		
		if(ba.list.get(position).entryType != EntryType.SavedSearch)
			builder.setMessage(String.format(ctx.getString(R.string.dialog_delete_confirm),ba.list.get(position).display));
		else
			builder.setMessage(String.format(ctx.getString(R.string.dialog_delete_confirm),new Search(ba.list.get(position).display).getName()));
		
		builder.setNegativeButton(ctx.getResources().getText(Res.string.app_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(ctx.getResources().getText(Res.string.app_ok),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					
						new FileRemoveTask(
								ctx,apicfg, ba, position){
							
							@Override
							protected void onFinish() {
								super.onFinish();							
								BrowseActivity.this.refreshData();
							}
							
						}								
						.execute(null, (Void[])null);
					}
				});
		builder.create().show();
	}

	
/**
 * Menu for files at or above the size limit. Files whose version is above 1 switch to the
 * alternative arrays; the first TypedArray is recycled before the next is obtained. Selections
 * come back to contextMenuActionPerform, whose download branch hands files to
 * folderDownloadProcess.
 */
protected void showOverCacheFileContextMenu(
			final int position
	){
		
		FsInfo fi = ba.list.get(position);
		
		if(ASUSWebstorage.DEBUG)
			Log.d("BrowseActivity","Now Position -->" + position);
		
		int menuid = Res.array.overcachefile_marked_long_click;
		int menuIconid = Res.array.overcachefile_marked_long_click_icon;
		
		String[] itemArray = getResources().getStringArray(menuid);
		TypedArray itemIconArray = getResources().obtainTypedArray(menuIconid);
		
		if (fi.version !=null && fi.version.trim().length() > 0) {			
			if(Integer.valueOf(fi.version) > 1){
				menuid = Res.array.overcachefile_marked_long_click_no_vers_file_with_version_other_option;
				menuIconid = Res.array.overcachefile_marked_long_click_no_vers_file_with_version_other_option_icon;
				itemArray = getResources().getStringArray(menuid);
				itemIconArray.recycle();
				itemIconArray = getResources().obtainTypedArray(menuIconid);
			}
		}				
		
		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this, apicfg, ba, position, 2) ; 
		creater.setContextMenuListener(this);		
		creater.getAlertDialog(null , 
				itemArray ,
				itemIconArray
		).show();
	}

	
	private void openLocalFile(File localFile){
		// Hands the local file and its name to the shared opener.
		ASUSWebstorage.openFile(this, localFile,localFile.getName());
	}

	
	/**
	 * Opens the collaboration member page for the given entry when online.
	 * 
	 * @param fi the selected folder or file
	 */
	protected void entryDircetGoCollMember(final FsInfo fi){
		// Does nothing when offline or for a null entry. The action receives whether the entry is
		// a folder, whether it is a backup ("1"), its id and its size.
		if(null != fi && ASUSWebstorage.haveInternet()){	
			
			DirectGoCollMemberAction action = new DirectGoCollMemberAction(
				BrowseActivity.this , apicfg ,
				fi.entryType == EntryType.Folder , 
				fi.isbackup.equals("1"),
				fi.id,
				fi.fsize
			);
			action.goCollMemeberActivity();
		}
	}

	
	

	/**
	 * Runs GetShareCodeTask on the shown folder with "1". When it reports sharing, bv is marked
	 * not public.
	 */
	public void getSharedFunction(View v){
			new GetShareCodeTask(BrowseActivity.this,apicfg,"1",bv.getBrowseFolderId()){
				@Override
				protected void isSharing() {
					super.isSharing();
					BrowseActivity.this.bv.setPublic(false);
				}
			}.execute(null, (Void[])null);
	}

	/**
	 * Opens the gallery picker with request 0, and onActivityResult reads the chosen URI. The
	 * collections root maps to upload folder 0.
	 */
	private void photoPicker(){
		ASUSWebstorage.clearBackgroundState = true;
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		uploadFolder = 0;
		if(bv.getBrowseFolderId().equals("system."+apicfg.packageDisplay+".home.root"))
			uploadFolder = 0;
		else
			uploadFolder = Long.valueOf(bv.getBrowseFolderId());



		ASUSWebstorage.nowActName = null;
		startActivityForResult(intent, 0);
	}

		
	/**
	 * Offered only when bto is neither backup nor read-only. The chosen index is also the request
	 * code: 0 camera, 1 video, 2 audio screen, 3 note screen. Each choice that needs a storage
	 * root stops with a toast when that root is null.
	 */
	private void showCreateNewItem(){
		if(bto!= null)
		{
			if (!bto.isBackup() && !bto.isReadOnly())
			{
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(Res.string.dialog_create_new_title)
				.setItems(Res.array.capture_selector_disp,new DialogInterface.OnClickListener() {
				  
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						uploadFolder = 0;
						// Clearing PhotoPath keeps an earlier photo from being uploaded when
						// request 0 returns without data.
						PhotoPath = null;
						if(bv.getBrowseFolderId().equals("system."+apicfg.packageDisplay+".home.root"))
							uploadFolder = 0;
						else
							uploadFolder = Long.valueOf(bv.getBrowseFolderId());
						
						Date mDate = new Date(System.currentTimeMillis());
						switch(which){
						case 0:
							if(ASUSWebstorage.DEBUG)
								Log.d("BrowseActivity", "Camera is pressed");
							String CAMERA_ROOT = ExternalStorageHandler.getOpenCacheRoot();
							if(CAMERA_ROOT==null){
	      			        	AWSToast.makeText(BrowseActivity.this.getApplicationContext(),Res.string.dialog_sdcard_error,1).show();
	      			        	return;
	      			        }	
							File cr = new File(CAMERA_ROOT);
      			        	cr.mkdirs();
						    // The name is the 14-digit time stamp plus ".jpg", placed in the
						    // open-cache root created just before.
						    String fn = dateFormat.format(mDate) + ".jpg";
						    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //use system default camera
						    File newFile = new File(cr.getPath(), fn);
						    // With EXTRA_OUTPUT the camera writes to this file and may return no
						    // data, which is why onActivityResult falls back to PhotoPath.
						    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
						    PhotoPath = newFile.getAbsolutePath();
						    Log.e("BrowseActivity", newFile.getAbsolutePath());
						    Log.e("BrowseActivity", PhotoPath);
						    ASUSWebstorage.nowActName = null;
						    startActivityForResult(intent, 0);
						    
							break;
						case 1:
							if(ASUSWebstorage.DEBUG)
								Log.d("BrowseActivity", "Camcord is pressed");
							
							//***截取影片部分使用原本手機的錄影功能
							Intent intentVideo = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
							intentVideo.putExtra("uploadFolder",uploadFolder);
							intentVideo.putExtra("isGroupWare",isGroupware);
							ASUSWebstorage.nowActName = null;
							startActivityForResult(intentVideo, 1);
							break;
						case 2:
							if(ASUSWebstorage.DEBUG)
								Log.d("BrowseActivity", "Audio is pressed");
							

	      			        if(ExternalStorageHandler.getAdoRoot()==null){
	      			        	AWSToast.makeText(BrowseActivity.this.getApplicationContext(),Res.string.dialog_sdcard_error,1).show();
	      			        	return;
	      			        }	
	      			        
							Intent intentAudio = new Intent();    
							intentAudio.setClass(BrowseActivity.this, AudioActivity.class);
							intentAudio.putExtra("uploadFolder",uploadFolder); 
							intentAudio.putExtra("isGroupWare",isGroupware); 
							startActivityForResult(intentAudio,2);
																					
							break;
						case 3:
							if(ASUSWebstorage.DEBUG)
								Log.d("BrowseActivity", "Note is pressed");							
	      			      
	      			        if(ExternalStorageHandler.getNotRoot()==null){
	      			        	AWSToast.makeText(BrowseActivity.this.getApplicationContext(),Res.string.dialog_sdcard_error,1).show();
	      			        	return;
	      			        }
	      			        
							Intent intentNote = new Intent();    
							intentNote.setClass(BrowseActivity.this, NoteActivity.class);
							intentNote.putExtra("uploadFolder",uploadFolder);
							intentNote.putExtra("isGroupWare",isGroupware); 
							startActivityForResult(intentNote,3);														
							break;
						}
					}
				}).create();
			dialog.show();
			}	
		}
	}

	
	/**
	 * On success the new config replaces apicfg and the list reloads from page 1. loginFail only
	 * runs the base handling.
	 */
	private void renewToken(){
		new RequestTokenTask(BrowseActivity.this, apicfg ){
			@Override
			protected void loginFail() {
				super.loginFail();
			}

			@Override
			protected void renewTokenSuccess(ApiConfig _apicfg) {
				super.renewTokenSuccess(_apicfg);
				BrowseActivity.this.apicfg = _apicfg;
				BrowseActivity.this.refreshData(null);
			}
		}
		.execute(null, (Void[])null);
	}

		
	/**
	 * Three cases, checked in order. With the adapter in select mode, 900 moves the selection and
	 * 901 only leaves select mode. Request 899 moves the single entry kept in moveInfo. Otherwise
	 * captures are uploaded: RESULT_OK with data, request 0 with RESULT_OK, or request 0 whose
	 * PhotoPath file exists whatever the result code. A 900 or 901 result outside select mode
	 * matches no case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//是否已進入chooser mode
		if(ba!=null && ((BrowseAdapter)ba).isSelectmode() && requestCode>=900){
			if(resultCode == RESULT_OK && data != null){
				Bundle bundle = data.getExtras();
				if (bundle!= null) {
					
					String currentTargetFolder = bundle.getString("currentTargetFolder");
					String currentTargetFolderDisplay = bundle.getString("currentTargetFolderDisplay");
					int currentIsGroup = bundle.getInt("isgroupaware");
					
					// The chosen folder and its isgroupaware value come from the picker's extras.
					switch(requestCode){
					case 900:
						moveToReturnFunction(currentTargetFolder , currentIsGroup ,900 );
						break;
					case 901:
						chmodeNonMultiSelectMode(false);
						break;
					}
				}
			}
		}
		
		// target folder chosen for a single entry
		else if(ba != null && requestCode == 899 ){
			if(resultCode == RESULT_OK && data != null){
				Bundle bundle = data.getExtras();
				if (bundle!= null) {					
					String currentTargetFolder = bundle.getString("currentTargetFolder");
					String currentTargetFolderDisplay = bundle.getString("currentTargetFolderDisplay");
					int currentIsGroup = bundle.getInt("isgroupaware");
					moveToReturnFunction(currentTargetFolder , currentIsGroup,899);
				}
			}
		}
		
		else if((resultCode == RESULT_OK && (data != null || requestCode ==0)) || (requestCode ==0 && PhotoPath!=null && (new File(PhotoPath)).exists())){
					
			
			switch(requestCode ){
			
//				拍照的物件 
				case 0:
				 	File file;
					String fn = null;
					
					// A data URI, from a gallery pick or a camera that returns one, is resolved to
					// a file path. Otherwise the photo is the camera's output file.
					if(data!=null && data.getData()!=null){
						//拍照用系統 就做這段
						Uri currImageURI = data.getData();			
						Log.d("BrowseActivity", currImageURI.toString());
			            fn = AndroidContentFileUtils.getPath(this, currImageURI);
					}else{
						//存選擇的PHOTO就做這段
						fn = PhotoPath;						
			           
					}
					
					
					 file = new File(fn);
			            
			            if(file.exists()){
			            	
			            	// The UploadItem arguments are the user, path, name, size, kind 0,
			            	// target folder, an empty string, 0 and the groupware flag; audio uses
			            	// kind 1 and notes kind 2. Photos are queued at once by
			            	// AddCreateUploadTask, while videos, audio and notes first go through
			            	// the rename-before-upload dialog.
			            	UploadItem ui = new UploadItem(
			            	    apicfg.userid,
			            	    file.getAbsolutePath(), 
			                    file.getName(), 
			                    file.length(), 
			                    0,
			                    uploadFolder, 
			                    "", 
			                    0,
			                    isGroupware
								);
			            	
			            	
			            	checkFileLock(file);
							new AddCreateUploadTask(this ,  ui , file.getName()).execute(null, (Void[])null) ;
						}else{
							AWSToast.makeText(getApplicationContext(), "Fail!", 1).show();
						}
					
					break;
				case 1:
					//影片
					
					//***截取影片部分使用原本手機的錄影功能
					Uri currImageURI = data.getData();
					// The video path is read from the MediaStore DATA column of the returned URI.
					String fn1 = getRealPathFromURI(currImageURI, MediaStore.Video.Media.DATA);
		            
					File file1 = new File(fn1);
		            UploadItem ui1 = new UploadItem(
			            	    apicfg.userid,
			            	    file1.getAbsolutePath(), 
			                    file1.getName(), 
			                    file1.length(), 
			                    0,
			                    uploadFolder, 
			                    "", 
			                    0,
			                    isGroupware
							);
		            checkFileLock(file1);
					inputFileNameDialog.showRenameToUploadDialog(this, ui1);		            
		            
					
					break;
				case 2:
					//音訊
					Bundle extras2 = data.getExtras();
					if (extras2 != null) {
						// The audio and note screens return the saved file path in the "fileuri"
						// extra.
						String file_uri2 = extras2.getString("fileuri");
						File file2 = new File(file_uri2);
						
						UploadItem ui2 = new UploadItem(
				            	apicfg.userid ,
				            	file2.getAbsolutePath(),
				                file2.getName(),
				                file2.length(),
				                1,
				                uploadFolder,
				                "",
				                0,
				                isGroupware
								);						
						checkFileLock(file2);
						inputFileNameDialog.showRenameToUploadDialog(this, ui2);
					}
					
					break;
				case 3:
					//文字
					
					Bundle extras3 = data.getExtras();
					if (extras3 != null) {
						String file_uri3 = extras3.getString("fileuri");
						File file3 = new File(file_uri3);
						
						UploadItem ui3 = new UploadItem(
				            	apicfg.userid ,
				            	file3.getAbsolutePath(),
				                file3.getName(),
				                file3.length(),
				                2,
				                uploadFolder,
				                "",
				                0,
				                isGroupware
								);						
						checkFileLock(file3);	
						inputFileNameDialog.showRenameToUploadDialog(this, ui3);
					}
					break;
			
			}
						
		}
	}

	private void checkFileLock(File file){
		// Blocks the calling thread, polling every 500 ms until the file is writable or its length
		// stops changing between polls. An interrupt only skips
		// one sleep.
		long lastLength = -1;
		// Example: a missing file is not writable and has length 0, which differs from the initial
		// -1, so one 500 ms sleep runs and the next check stops. A writable file returns at once.
		// It is called from onActivityResult, so the main thread waits.
		while(!file.canWrite() && file.length() != lastLength){
			lastLength = file.length();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
	}

	/**
	 * Opens the file upload screen for the shown folder. It passes a long extra, 0 for the
	 * collections root and otherwise the folder id as a long, together with the groupware flag and
	 * this screen's class name.
	 */
	private void fileUploadFunction(){
		Intent intent = new Intent();
		//Convert to long.
		if(bv.getBrowseFolderId().equals("system."+apicfg.packageDisplay+".home.root"))
			intent.putExtra("uploadFolder" ,0l );
		else
			intent.putExtra("uploadFolder" ,Long.valueOf(bv.getBrowseFolderId()) );
			
		intent.putExtra("isGroupWare",isGroupware); 					
		intent.putExtra("parent_page",this.getLocalClassName());
		
		intent.setClass(this, FileActivity.class);
		
		
		
		startActivity(intent);
	}

	public String getRealPathFromURI(Uri contentUri, String type) {
	    String[] proj = { type };
	    Cursor cursor = getContentResolver().query(contentUri,proj,null,null,null);
	    String path;
	    if (cursor != null) {
	    int column_index = cursor.getColumnIndexOrThrow(type);
	    cursor.moveToFirst();
	    path =  cursor.getString(column_index);
	    cursor.close();
	    } else{
	    	path = contentUri.toString().replace("file:///", "/");
	    }
	    return path;
	}

	
	/**
	 * Used by contextMenuActionPerform's download item, both for folders and for files from the
	 * over-cache menu. FolderActivity receives the entry type value along with the id and name.
	 * When offline, a toast is shown instead.
	 */
	protected void folderDownloadProcess(Context ctx,final ApiConfig apicfg,final BrowseAdapter ba,final int position){
		if(ASUSWebstorage.haveInternet()){
			Intent intent = new Intent();
			FsInfo fi = ba.list.get(position);
			intent.putExtra("fi.display", fi.display);
			intent.putExtra("fi.id", Long.valueOf(fi.id));
			intent.putExtra("fi.entryType", fi.entryType.value());
			intent.putExtra("fi.privacyrisk", ba.list.get(position).isprivacyrisk);
			intent.setClass(ctx, FolderActivity.class);
			startActivity(intent);
		}else{
			AWSToast.makeText(ctx.getApplicationContext(), Res.string.dialog_na_server_fail,1).show();					
		}
		
	}

		
	/**
	 * A value of 0 hides the matching side-menu button. Layouts without the button are skipped.
	 */
	private void switchSpaceDisplay(){
		if(ASUSWebstorage.getLocalSetting() != null){
			Button mBackupBt = (Button) findViewById(Res.id.mBackupBt);
			Button mCollectionBt = (Button) findViewById(Res.id.mCollectionBt);
			if(mBackupBt!=null){
				if(ASUSWebstorage.getLocalSetting().showmybackup == 0)
					mBackupBt.setVisibility(View.GONE);
				else
					mBackupBt.setVisibility(View.VISIBLE);				
			}
			if(mCollectionBt!=null){
				if(ASUSWebstorage.getLocalSetting().showmycollection == 0)
					mCollectionBt.setVisibility(View.GONE);
				else
					mCollectionBt.setVisibility(View.VISIBLE);
			}			
				
		}
	}

    /**
     * The create-folder button shows only for a writable, non-backup folder browse.
     */
    protected void initCreateFolderBt() {
        ImageButton createFolderBt = (ImageButton) findViewById(R.id.CreateFolderBt);
        if (createFolderBt != null) {
            if (bv != null && !bv.isBackup()
                    && !bv.isReadOnly()
                    && bv.getBrowseType() == BrowseToObject.BrowseType.Browse)
                createFolderBt.setVisibility(View.VISIBLE);
            else
                createFolderBt.setVisibility(View.GONE);
        }
    }

    /**
     * Browses the default share folder. The tour is closed only when called from a view. The
     * folder id comes from the service interface; a RemoteException is swallowed and nothing
     * changes.
     */
    public void goDefaultShareFolder(final View v) {
        try {

            if (v != null)
                closeTour();
            final String defaultShareFolder = ASUSWebstorage.awsInterface
                    .getDefaultShareFolderId();
            final FsInfo fi = new FsInfo();
            fi.id = defaultShareFolder;
            fi.display = getString(R.string.share_with_friends);
            fi.isbackup = "0";
            fi.isReadOnly = false;
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                    ASUSWebstorage.fbPageSize);
            bto.setSort(
                    BrowseToObject.SortBy
                            .getType(ASUSWebstorage.accSetting.browseSort),
                    BrowseToObject.SortDirection
                            .getType(ASUSWebstorage.accSetting.browseSortByDesc));
            bto.setSortDirection(BrowseToObject.SortDirection
                    .getType(ASUSWebstorage.accSetting.browseSortByDesc));
            refreshData();
        } catch (RemoteException e) {
        }
    }

    /**
     * Runs only for a writable, non-backup folder browse. The new folder's parent is uploadFolder
     * as text, "0" for the collections root.
     */
    @Override
    public void createFolderFunction() {

        if (bv != null && !bv.isBackup()
                && !bv.isReadOnly()
                && bv.getBrowseType() == BrowseToObject.BrowseType.Browse) {
            uploadFolder = 0;
            if (bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")) {
                uploadFolder = 0;
            } else {
                uploadFolder = Long.valueOf(bv.getBrowseFolderId());
            }

            inputFileNameDialog.showCreateCloudFolderDialog(this, apicfg,
                    (BrowseAdapter) ba, String.valueOf(uploadFolder), null,
                    false);

        }
    }

    /**
     * New collaboration folders are created under the sync root. An empty MySyncFolderId skips the
     * dialog.
     */
    public void createCollFolderFunction() {
        if (apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.length() > 0) {
            uploadFolder = Long.parseLong(apicfg.MySyncFolderId);
            inputFileNameDialog
                    .showCreateCollFolderDialog(this, apicfg,
                            (BrowseAdapter) ba, String.valueOf(uploadFolder),
                            null, false);
        }

    }

    /**
     * Returns to the sync root. The isSameActivity value set here is consumed by the task
     * refreshData builds. The adapter reference is dropped, since refreshData builds a new one,
     * and MySyncFolderId is re-read from the service before the bto is built. A RemoteException
     * stops before the refresh.
     */
    @Override
    public void mSyncBtFunction(final View v) {
        toggle();
        setSupportProgress(Window.PROGRESS_END);
        setSupportProgressBarIndeterminate(true);

        isSameActivity = true;
        ASUSWebstorage.isCollaborationBrowse = false;
        try {
            closeTour();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        try {
            if (ba != null) {
                ba = null;

            }
            apicfg.MySyncFolderId = ASUSWebstorage.awsInterface
                    .getMySyncFolderId();

            final FsInfo fi = new FsInfo();
            fi.id = apicfg.MySyncFolderId;
            fi.display = getString(R.string.navigate_root_my_syncfolder);
            fi.isbackup = "0";
            fi.isReadOnly = false;
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                    ASUSWebstorage.fbPageSize);
            bto.setSort(
                    BrowseToObject.SortBy
                            .getType(ASUSWebstorage.accSetting.browseSort),
                    BrowseToObject.SortDirection
                            .getType(ASUSWebstorage.accSetting.browseSortByDesc));
            bto.setSortDirection(BrowseToObject.SortDirection
                    .getType(ASUSWebstorage.accSetting.browseSortByDesc));
            changeEmptyView(
                    R.id.s_browse_empty_img,
                    LinearLayout.VISIBLE,
                    R.id.s_browse_empty_txt1,
                    getString(R.string.common_folder_no_item_found),
                    R.id.s_browse_empty_txt2,
                    getString(R.string.mysyncfolder_common_no_item_found));
            refreshData();
        } catch (RemoteException e) {

        }
    }

    /**
     * Browses the backup root as a backup, read-only entry. That hides the create-folder and
     * new-item actions and gives the backup empty message without an image.
     */
    @Override
    public void mBackupBtFunction(final View v) {
        toggle();
        setSupportProgress(Window.PROGRESS_END);
        setSupportProgressBarIndeterminate(true);
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;

        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        final FsInfo fi = new FsInfo();
        fi.id = "system.backup.root";
        fi.display = getString(R.string.navigate_root_my_backups);
        fi.isbackup = "1";
        fi.isReadOnly = true;
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                ASUSWebstorage.fbPageSize);
        bto.setSort(BrowseToObject.SortBy
                .getType(ASUSWebstorage.accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        bto.setSortDirection(BrowseToObject.SortDirection
                .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, LinearLayout.GONE,
                R.id.s_browse_empty_txt1,
                getString(R.string.backup_folder_null), R.id.s_browse_empty_txt2,
                "");
        refreshData();
    }

    /**
     * Browses the collections root, whose id elsewhere maps to upload folder 0.
     */
    @Override
    public void mCollectionBtFunction(final View v) {
        toggle();
        setSupportProgress(Window.PROGRESS_END);
        setSupportProgressBarIndeterminate(true);
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;

        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        final FsInfo fi = new FsInfo();
        fi.id = "system." + apicfg.packageDisplay + ".home.root";
        fi.display = getString(R.string.navigate_root_my_collections);
        fi.isbackup = "0";
        fi.isReadOnly = false;
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                ASUSWebstorage.fbPageSize);
        bto.setSort(BrowseToObject.SortBy
                .getType(ASUSWebstorage.accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        bto.setSortDirection(BrowseToObject.SortDirection
                .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, LinearLayout.VISIBLE,
                R.id.s_browse_empty_txt1,
                getString(R.string.common_folder_no_item_found),
                R.id.s_browse_empty_txt2, "");
        refreshData();
    }

    /**
     * Clears the tour and the first-use flag before the base action runs.
     */
    @Override
    public void tagBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        super.tagBtFunction(v);
    }

    /**
     * Shows the recent-changes list. It sets menuResource to -1 before invalidateOptionsMenu, uses
     * a fixed first page of 20 with paging off, drops the search bar and sets its own empty
     * message. The title is set before loading starts.
     */
    @Override
    public void recentChangedBtFunction(final View v) {
        toggle();
        setSupportProgress(Window.PROGRESS_END);
        setSupportProgressBarIndeterminate(true);
        menuResource = -1;
        invalidateOptionsMenu();
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        this.bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
                BrowseToObject.BrowseType.RecentChanges);
        this.bto.setBrowseName(getString(R.string.home_recent_changes));
        bto.setBrowsePaging(false, 1, 20);
        getSupportActionBar().setTitle(this.bto.getBrowseName());
        useSearch = false;
        bto.setSort(
                BrowseToObject.SortBy
                        .getType(ASUSWebstorage.accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, LinearLayout.GONE,
                R.id.s_browse_empty_txt1,
                getString(R.string.recent_changed_empty),
                R.id.s_browse_empty_txt2, "");
        refreshData();
    }

    /**
     * Same shape as recent changes, but it keeps the current menu, the search bar setting and the
     * empty view.
     */
    public void recentUploadBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        this.bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
                BrowseToObject.BrowseType.RecentUpload);
        this.bto.setBrowseName(getString(R.string.home_recent_uploads));
        bto.setBrowsePaging(false, 1, 20);
        getSupportActionBar().setTitle(this.bto.getBrowseName());
        bto.setSort(
                BrowseToObject.SortBy
                        .getType(ASUSWebstorage.accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        refreshData();
    }

    /**
     * The collaboration list lives in its own activity; the global flag is set before it starts.
     */
    @Override
    public void shareCollaborationBtFunction(final View v) {
        ASUSWebstorage.isCollaborationBrowse = true;
        startActivity(new Intent().setClass(this,
                CollaborationBrowseActivity.class));

    }

    /**
     * All shares uses a single page of 100.
     */
    @Override
    public void allSharesBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        this.bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
                BrowseToObject.BrowseType.AllShares);
        this.bto.setBrowseName(getString(R.string.home_all_shares));
        bto.setBrowsePaging(false, 1, 100);
        getSupportActionBar().setTitle(this.bto.getBrowseName());
        bto.setSort(
                BrowseToObject.SortBy
                        .getType(ASUSWebstorage.accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        refreshData();
    }

    public void saveSearchBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        // Saved searches open through GoSavedSearchTask with the current config.
        new GoSavedSearchTask(this, ASUSWebstorage.getApiCfg("0"), true)
                .execute(null, (Void[]) null);
    }

    public void searchData(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        ASUSWebstorage.goSearch(this);
    }

    /**
     * The overloads that take a View let layouts and dialogs call these actions directly.
     */
    public void refreshData(final View v) {
        refreshData();
    }

    public void createNewFunction(final View v) {
        showCreateNewItem();
    }

    public void uploadFunction(final View v) {
        fileUploadFunction();
    }

    @Override
    public void goAppsBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        super.goAppsBtFunction(v);
    }

    @Override
    public void goEbookBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        super.goEbookBtFunction(v);
    }

    /**
     * Stops the adapter's image download thread before the collection hint.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ba.imageDownloader.stopLoadingThread();
        System.gc();
    }

    /**
     * Left empty here.
     */
    protected void setFoolProofingView() {
    }

    /**
     * Installs the layout, finds the list, and hides the all-shares button when public sharing is
     * off. nowBrowseType is already set by onCreate when this runs.
     */
    protected void setInitContentView() {
        setContentView(R.layout.s_browse);
        listView = (ListView) findViewById(R.id.s_browse_list);
        if (ASUSWebstorage.accSetting != null
                && ASUSWebstorage.accSetting.packageFeatureList != null
                && ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare == 0
                && findViewById(R.id.allSharesBt) != null)
            findViewById(R.id.allSharesBt).setVisibility(View.GONE);

        // -514 is the browse type code whose empty view shows the recent-changes message
        if (nowBrowseType == -514) {
            changeEmptyView(R.id.s_browse_empty_img, LinearLayout.GONE,
                    R.id.s_browse_empty_txt1,
                    getString(R.string.recent_changed_empty),
                    R.id.s_browse_empty_txt2, "");
        }
    }

/**
 * Shows a placeholder adapter, wires inputFileNameDialog back to this screen, and checks
 * FolderBrowseHandler's errMsg. On an error it shows a login or connection dialog and starts no
 * browse. Otherwise it builds the first bto from the intent and starts the initial BrowseToTask.
 * bto is still null on the first call, so the placeholder adapter receives none.
 */
protected void setInitBrowseFolder() {
    ba = new BrowseAdapter(this, Res.layout.s_browse_item, ASUSWebstorage.processList, apicfg, true, isCircle);
    ((BrowseAdapter) ba).setBto(bto);
    setListAdapter(listView, ba, getEmptyMsgView(), true);

    inputFileNameDialog = new InputFileNameDialog() {
        @Override
        protected void refreshAdapterData() {
            BrowseActivity.this.refreshData();
        }

        @Override
        protected void processFinish() {
            BrowseActivity.this.renameFinish();
        }

        @Override
        protected void folderRenameFinish() {
            super.folderRenameFinish();
            // After a folder rename, removeBtoCache runs on the current bto.
            if (BrowseActivity.this.bto != null) BrowseActivity.this.bto.removeBtoCache();
        }

        @Override
        protected void newCollCreateFinish(long createFolderId) {
            super.newCollCreateFinish(createFolderId);
            BrowseActivity.this.showFirstCollCreateFunction(createFolderId);
        }
    };

    fbHandler = new FolderBrowseHandler(this, apicfg, ownerId, privilege);
    // The login.fail and connect errors finish the screen when OK is tapped. The reject and freeze
    // errors log out and open splash at once, with a dialog whose OK does nothing.
    if (fbHandler.errMsg.length() > 0) {
        if (fbHandler.errMsg.equals("err.login.fail")) {
            new AlertDialog.Builder(this)
                    .setTitle(Res.string.dialog_login_fail_empty_title)
                    .setMessage(Res.string.dialog_na_server)
                    .setIcon(1)
                    .setPositiveButton(
                            Res.string.app_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).show();
        } else if (fbHandler.errMsg.equals("err.login.reject")) {
            LoginHandler.doLogout(BrowseActivity.this);
            new AlertDialog.Builder(this)
                    .setTitle(Res.string.dialog_login_fail_empty_title)
                    .setMessage(Res.string.dialog_login_fail_authen)
                    .setIcon(1)
                    .setPositiveButton(Res.string.app_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
            ASUSWebstorage.goSplash(BrowseActivity.this);
        } else if (fbHandler.errMsg.equals("err.connect")) {
            new AlertDialog.Builder(this)
                    .setTitle(Res.string.dialog_login_fail_empty_title)
                    .setMessage(Res.string.dialog_na_server)
                    .setIcon(1)
                    .setPositiveButton(
                            Res.string.app_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).show();
        } else if (fbHandler.errMsg.equals("err.login.freeze")) {
            LoginHandler.doLogout(this);
            new AlertDialog.Builder(this)
                    .setTitle(Res.string.dialog_login_fail_empty_title)
                    .setMessage(Res.string.dialog_login_fail_freeze)
                    .setIcon(1)
                    .setPositiveButton(
                            Res.string.app_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
            ASUSWebstorage.goSplash(this);
        }
        // TODO other login fail
    } else {
        // Any browseType other than the three list types, including the default -1, opens a folder
        // from the intent extras.
        if (browseType != BrowseToObject.BrowseType.AllShares.getInt() &&
                browseType != BrowseToObject.BrowseType.RecentChanges.getInt() &&
                browseType != BrowseToObject.BrowseType.RecentUpload.getInt()) {
            String fromwhere = getIntent().getStringExtra("FromWhere");
            if (fromwhere == null) {
            }
            FsInfo fi = new FsInfo();

            if (getIntent().getStringExtra("fi.id") != null) {
                fi.id = getIntent().getStringExtra("fi.id");
                // A non-numeric id, such as a "system." id, leaves browseId at 0.
                int browseId = 0;
                try {
                    browseId = Integer.valueOf(fi.id);
                } catch (Exception e) {
                }
                // The collections root shows the image in its empty view. A positive numeric id
                // other than the sync root shows the up arrow unless in a circle, and every other
                // id hides it.
                if (fi.id.equals("system." + apicfg.packageDisplay + ".home.root")) {
                    changeEmptyView(Res.id.s_browse_empty_img, View.VISIBLE,
                            Res.id.s_browse_empty_txt1, getString(Res.string.common_folder_no_item_found),
                            Res.id.s_browse_empty_txt2, "");
                } else if (!fi.id.equals(apicfg.MySyncFolderId)
                        && !fi.id.startsWith("system.")
                        && (browseId > 0)) {
                    if (!this.isCircle) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
            if (getIntent().getStringExtra("fi.display") != null)
                fi.display = getIntent().getStringExtra("fi.display");
            if (getIntent().getStringExtra("fi.isbackup") != null) {
                fi.isbackup = getIntent().getStringExtra("fi.isbackup");
                if (fi.isbackup.equals("1")) {
                    changeEmptyView(R.id.s_browse_empty_img, View.GONE,
                            R.id.s_browse_empty_txt1, getString(Res.string.backup_folder_null),
                            R.id.s_browse_empty_txt2, "");
                }
            }
            fi.isReadOnly = getIntent().getBooleanExtra("fi.isReadOnly", false);
            ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
            bto = new BrowseToObject(apiCfg, fi);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            // Without account settings the arguments throw, and the catch leaves bto with its
            // default sort.
            try {
                bto.setSort(
                        BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                        BrowseToObject.SortDirection.getType(
                                ASUSWebstorage.accSetting.browseSortByDesc));
            } catch (Exception ex) {
            }

        } else {
            ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
            BrowseToObject.BrowseType type = BrowseToObject.BrowseType.getType(browseType);
            bto = new BrowseToObject(apiCfg, type);
            if (browseType == BrowseToObject.BrowseType.AllShares.getInt()) {
                bto.setBrowseName(getString(Res.string.home_all_shares));
                bto.setBrowsePaging(false, 1, 100);
            } else {
                if (browseType == BrowseToObject.BrowseType.RecentChanges.getInt()) {
                    bto.setBrowseName(getString(Res.string.home_recent_changes));
                } else {
                    bto.setBrowseName(getString(Res.string.home_recent_uploads));
                }
                bto.setBrowsePaging(false, 1, 20);

            }
            if (getIntent().getStringExtra("circle_folder_id") != null &&
                    bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))) {
                getSupportActionBar().setTitle(Res.string.home_circle_sub);
            } else
                getSupportActionBar().setTitle(bto.getBrowseName());
            try {
                bto.setSort(
                        BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                        BrowseToObject.SortDirection.getType(
                                ASUSWebstorage.accSetting.browseSortByDesc));
            } catch (Exception ex) {
            }
        }
        if (browseTask != null && !browseTask.isCancelled())
            browseTask.cancel(true);
        updateOffline = false;
        // The first browse, handled like backProcess: a placeholder at progress 0, then
        // successBrowseDisplay and the follow-up cache browse on success.
        browseTask = new BrowseToTask(this, bto, null, true, ownerId, privilege) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                if (values[0] == 0) {
                    if (getIntent().getStringExtra("circle_folder_id") != null &&
                            BrowseActivity.this.bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))) {
                        getSupportActionBar().setTitle(Res.string.home_circle_sub);
                    } else
                        getSupportActionBar().setTitle(BrowseActivity.this.bto.getBrowseName());
                    ba = new BrowseAdapter(BrowseActivity.this, Res.layout.s_browse_item, ASUSWebstorage.processList, BrowseActivity.this.apicfg, true, BrowseActivity.this.isCircle);
                    ((BrowseAdapter) ba).setBto(BrowseActivity.this.bto);
                    setListAdapter(listView, ba, getEmptyMsgView());
                    lBusy = true;
                } else {
                    lBusy = false;
                }
            }

            @Override
            protected void onSuccessRtn(BrowseVo _bv) {
                super.onSuccessRtn(_bv);
                successBrowseDisplay(_bv, true);
                successByInitCacheBrowse();
            }

            @Override
            protected void onFailRtn(BrowseVo _bv) {
                super.onFailRtn(_bv);
                failBrowseDisplay(_bv);
            }

            @Override
            protected void onFailAuth() {
                renewToken();
            }
        };
        browseTask.execute(null, (Void[]) null);
    }
}

/**
 * Receives the choice from the folder, default-folder and over-cache menus. Most actions are
 * picked by icon resource, while the two sharing types are matched by label text. A position of -1
 * means no entry, and fi then stays null.
 */
@Override
public void contextMenuActionPerform(int imgRes, String txtRes, final int position) {
    FsInfo fi = null;
    if (position != -1)
        fi = ba.list.get(position);
    if (imgRes == Res.drawable.icon_menu_download) {
        // Files from the over-cache menu also download through folderDownloadProcess.
        folderDownloadProcess(this, apicfg, ((BrowseAdapter) ba), position);
    } else if (imgRes == Res.drawable.icon_menu_versions) {
        Intent versionHistoryIntent = new Intent(this, FileHistoryActivity.class);
        versionHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        versionHistoryIntent.putExtra("fileId", fi.id);
        versionHistoryIntent.putExtra("area", 0);
        versionHistoryIntent.putExtra("fileName", fi.display);
        startActivity(versionHistoryIntent);
    } else if (imgRes == Res.drawable.icon_menu_star || imgRes == Res.drawable.icon_star_off) {
        new MarkTask(this, apicfg, ba, position).execute(null,
                (Void[]) null);
    } else if (imgRes == Res.drawable.icon_menu_sharelink) {
        ShareEarlyTypeFunctionHandler function = new ShareEarlyTypeFunctionHandler(this, apicfg, ba);
        function.goShareFunction(position);
    } else if (imgRes == Res.drawable.icon_menu_default) {
        new SetDefaultUploadFolderTask(this, apicfg, ((BrowseAdapter) ba), position).execute(null,
                (Void[]) null);
    } else if (imgRes == Res.drawable.icon_menu_edit) {
        inputFileNameDialog.showCloudFolderRenameDialog(this, apicfg,
                ((BrowseAdapter) ba), position);
    } else if (imgRes == Res.drawable.icon_menu_del) {
        // Folders and files go to different remove dialogs and tasks.
        if (fi.entryType == FsInfo.EntryType.Folder) {
            showFolderRemoveDialog(this, apicfg, ((BrowseAdapter) ba), position);
        } else {
            showRemoveDialog(this, apicfg, ((BrowseAdapter) ba), position);
        }
    } else if (txtRes.equals(getString(Res.string.title_sharing_type_public))) {
        // A public share is built as an AclVo from the entry kind and id, with -999L as the last
        // argument.
        AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder,
                fi.id,
                false, false, false,
                null, null,
                false,
                null,
                -999L);
        directShare(apicfg, avo, fi);
    } else if (txtRes.equals(getString(Res.string.title_sharing_type_public_collaboration))) {
        // A public collaboration gets an ACL list holding only the current user at the default
        // privilege, with 524288000L as the last argument.
        ArrayList<Acl> allUser = new ArrayList<Acl>();
        allUser.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
        AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder,
                fi.id,
                false, false, false,
                null, null,
                true,
                allUser,
                524288000L);
        directShare(apicfg, avo, fi);
    } else if (imgRes == Res.drawable.icon_menu_message) {
        ((BrowseAdapter) ba).goMsgAction(fi);
    }
}

/**
 * A placeholder menu until a browse result arrives.
 */
@Override
protected void setMenuResource() {
    menuResource = Res.menu.fake_folder_browse_menu;
}

/**
 * Chooses the menu only once a result is loaded. When CheckPrivilege denies create for bto's
 * contributor and owner, bto is marked read-only, and nothing here sets it back. A writable,
 * non-backup browse gets the tutorial menu once while first-time use is on, which clears the flag;
 * otherwise it gets the share-type menu unless read-only. Backup and read-only browses get the
 * read-only menu. This can replace the menu picked in successBrowseDisplay.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    if (bv != null) {
        if (bto!= null && !(new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid, bto.getContributor(), bto.getCollOwnerId(), privilege).canCreate)) {
            bto.setReadOnly(true);
        }

        if (bto != null && !bto.isBackup() && !bto.isReadOnly()) {
            if (getResources().getBoolean(
                    Res.bool.isFirstTimeToUse) && ASUSWebstorage.isFirstTimeToUse) {
                menuResource = Res.menu.oobe_folder_browse_menu;
                ASUSWebstorage.isFirstTimeToUse = false;
            } else {
                if (!this.isMultiMode) {
                    menuResource = Res.menu.folder_browse_menu_share_type;
                    if (bv.isReadOnly() || (browseCp != null && !browseCp.canCreate)) {
                        menuResource = Res.menu.read_only_folder_menu;
                        orgMenuRes = Res.menu.read_only_folder_menu;
                    }
                }
            }
        } else {
            menuResource = Res.menu.read_only_folder_menu;
        }
    }
    return super.onCreateOptionsMenu(menu);
}

/**
 * In select mode any menu item only leaves select mode. Otherwise the base class handles the item
 * first, and then refresh, new and upload are handled here. The upload chooser offers file upload
 * and photo pick.
 */
@Override
protected void actionMenuItem(int itemId) {
    if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
        backFunction(null);
    } else {
        super.actionMenuItem(itemId);
        if (itemId == Res.id.menu_refresh) {
            refreshData();
        } else if (itemId == Res.id.menu_new) {
            showCreateNewItem();
        } else if (itemId == Res.id.menu_upload) {
            final String[] itemArray = getResources().getStringArray(Res.array.upload_action_list_txt);
            final TypedArray itemIconArray = getResources().obtainTypedArray(Res.array.upload_action_list_icon);
            AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this, apicfg);
            creater.setContextMenuListener(new AWSBaseContextMenuListener() {
                @Override
                public void contextMenuActionPerform(int imgRes, String txtRes,
                                                     int position) {
                    if (imgRes == Res.drawable.icon_menu_upload_files) {
                        fileUploadFunction();
                    } else if (imgRes == Res.drawable.icon_menu_upload_photo) {
                        photoPicker();
                    }
                }
            });
            AlertDialog dialog = creater.getSimpleAlertDialog(getString(Res.string.menu_upload_bttn), itemArray, itemIconArray);
            dialog.show();
        }
    }
}

/**
 * A plain browse of the given bto, used after a new collaboration folder is created. It has no
 * placeholder, busy flag or cache follow-up, and it leaves updateOffline to the caller.
 */
private void doBrowseTask(BrowseToObject bto) {
    if (browseTask != null && !browseTask.isCancelled())
        browseTask.cancel(true);
    browseTask = new BrowseToTask(this, bto, null, ownerId, privilege) {
        @Override
        protected void onSuccessRtn(BrowseVo _bv) {
            super.onSuccessRtn(_bv);
            successBrowseDisplay(_bv, true);
        }

        @Override
        protected void onFailRtn(BrowseVo _bv) {
            super.onFailRtn(_bv);
            failBrowseDisplay(_bv);
        }

        @Override
        protected void onFailAuth() {
            renewToken();
        }
    };
    browseTask.execute(null, (Void[]) null);
}

    /**
     * Shown after a collaboration folder is created. Both buttons close the dialog and fetch the
     * folder's entry with GetEntryInfoTask. The share-setting button then opens its member page,
     * and the other browses into the folder. A failed fetch shows an error dialog, and skip only
     * closes.
     */
    public void showFirstCollCreateFunction(final long accessFolderId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(Res.layout.s_dialog_new_coll, null);
        builder.setTitle("");
        builder.setView(v);
        builder.setNegativeButton(Res.string.tour_collaboration_builded_msg_btn_skip, null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        View.OnClickListener coll_listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final GetEntryInfoTask gei = new GetEntryInfoTask(BrowseActivity.this, apicfg, accessFolderId);

                AsynTaskListener directGoLst = new AsynTaskListener() {
                    @Override
                    public void taskSuccess(Object tag, Object oj2) {
                        FsInfo fi = (FsInfo) oj2;
                        entryDircetGoCollMember(fi);
                    }

                    @Override
                    public void taskFail(Object tag) {
                        new PublicShareDialog(BrowseActivity.this).showDialog(getString(Res.string.dialog_error), getString(Res.string.dialog_na_server_fail), null, null, null);
                        dialog.dismiss();
                    }

                    @Override
                    public void taskOtherProblem(Object tag, Object errObj) {
                    }
                };

                AsynTaskListener directGoNewFileLst = new AsynTaskListener() {
                    @Override
                    public void taskSuccess(Object tag, Object oj2) {
                        FsInfo fi = (FsInfo) oj2;
                        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
                        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                        bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                        updateOffline = false;
                        doBrowseTask(bto);
                    }

                    @Override
                    public void taskFail(Object tag) {
                        new PublicShareDialog(BrowseActivity.this).showDialog(getString(Res.string.dialog_error), getString(Res.string.dialog_na_server_fail), null, null, null);
                        dialog.dismiss();
                    }

                    @Override
                    public void taskOtherProblem(Object tag, Object errObj) {
                    }
                };

                if (v.getId() == Res.id.s_dialog_new_coll_go_share_setting) {
                    dialog.dismiss();
                    gei.setAsynTaskInterface(directGoLst);
                    gei.execute(null, (Void[]) null);
                } else if (v.getId() == Res.id.s_dialog_new_coll_goto_new_file) {
                    dialog.dismiss();
                    gei.setAsynTaskInterface(directGoNewFileLst);
                    gei.execute(null, (Void[]) null);
                }
            }
        };

        v.findViewById(Res.id.s_dialog_new_coll_go_share_setting).setOnClickListener(coll_listener);
        v.findViewById(Res.id.s_dialog_new_coll_goto_new_file).setOnClickListener(coll_listener);
    }

    /**
     * The batch buttons are enabled only when isAllSelect reports every row selected.
     */
    @Override
    public void allSelectCase() {
        ((BrowseAdapter) ba).selectAll();
        enableSelectMode(((BrowseAdapter) ba).isAllSelect());
    }

    /**
     * The caller's useSearch argument is ignored in favour of the field, so every adapter set here
     * follows the screen's setting. Without search, the adapter's search bar row is also removed.
     */
    @Override
    protected void setListAdapter(ListView lv, FsInfoArrayAdapter adapter, View empty_view, boolean useSearch) {
        super.setListAdapter(lv, adapter, empty_view, this.useSearch);
        if (!this.useSearch) {
            ((BrowseAdapter) adapter).removeSearchBar();
        }
    }

    /**
     * The original menu is read-only only when browseCp exists and forbids creating.
     */
    @Override
    protected void setOrgMenuResource() {
        if (browseCp == null) {
            orgMenuRes = Res.menu.folder_browse_menu;
        } else {
            if (!browseCp.canCreate) {
                orgMenuRes = Res.menu.read_only_folder_menu;
            } else {
                orgMenuRes = Res.menu.folder_browse_menu;
            }
        }
    }

    /**
     * Starts the move after the picker returns. Result 899 moves only moveInfo. A batch move into
     * the folder being shown fails with a toast and leaves select mode; otherwise every selected
     * entry moves, folders and files alike. The group flag is true when isgroupaware is 1, and an
     * empty batch keeps the default true. On finish, clearFolderCache(parent) runs before the base
     * finish, then a toast is shown, the list reloaded and moveInfo cleared.
     */
    private void moveToReturnFunction(String currentTargetFolder, int currentIsGroup, int resultCode) {
        boolean moveGroup = true;

        final List<FsInfo> infos = new ArrayList<FsInfo>();
        if (resultCode == 899) {
            moveGroup = ((currentIsGroup == 1) ? true : false);
            infos.add(moveInfo);
        } else if (currentTargetFolder.equals(bv.getBrowseFolderId()) && ((BrowseAdapter) ba).hm != null && ((BrowseAdapter) ba).hm.size() > 0) {
            AWSToast.makeText(getApplicationContext(), Res.string.fail_msg, Toast.LENGTH_LONG).show();
            chmodeNonMultiSelectMode(false);
            return;
        } else if (((BrowseAdapter) ba).hm != null && ((BrowseAdapter) ba).hm.size() > 0) {

            moveGroup = ((currentIsGroup == 1) ? true : false);

            Iterator<Integer> it = ((BrowseAdapter) ba).hm.keySet().iterator();
            while (it.hasNext()) {
                Integer key = it.next();
                FsInfo fi = ((BrowseAdapter) ba).hm.get(key);
                infos.add(fi);
            }
        }

        final boolean moveTo_isGroup = moveGroup;
        new FileMoveTask(this, apicfg, (BrowseAdapter) ba, infos, currentTargetFolder, moveTo_isGroup) {
            @Override
            protected void onFinish() {
                clearFolderCache(parent);
                super.onFinish();
                AWSToast.makeText(getApplicationContext(), Res.string.popup_msg_move_complete, Toast.LENGTH_LONG).show();
                refreshData();
                moveInfo = null;
            }
        }.execute(null, (Void[]) null);
    }

    /**
     * Turns a finished upload row into a normal entry while its folder is shown. It acts when the
     * broadcast's folder id is positive and equals the browsed id, or is 0 while the collections
     * root is shown.
     */
    private class MyUploadBroadcastRecv extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            long uploadFolder = b.getLong("UploadFolder", -999);

            if ((uploadFolder > 0 && bv != null && String.valueOf(uploadFolder).equals(bv.getBrowseFolderId())) || (uploadFolder == 0 && bv != null && bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root"))) {
                long rowId = b.getLong("UploadRow", -999);
                long fileId = b.getLong("FileId", -999);
                // Broadcasts without a valid queue row id are ignored.
                if (rowId > 0) {

                    // Upload queue entries are listed under their negated row id
                    rowId *= -1;
                    FsInfo temp;
                    for (int i = 0; i < ba.list.size(); i++) {
                        temp = ba.list.get(i);
                        // Example: queue row 7 with server file 9001 turns the entry "-7" into
                        // "9001", clears the queue and read-only flags, and redraws. With no file
                        // id the row stays as it is. The loop stops at the first match.
                        if (temp.isUploadQItem && temp.id.equals(String.valueOf(rowId))) {
                            if (fileId > 0) {
                                temp.id = String.valueOf(fileId);
                                temp.isUploadQItem = false;
                                temp.isReadOnly = false;
                                ba.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

}
