/*
 * Lets the user browse cloud folders and pick one as a target, then returns it as an activity
 * result and, outside the widget flow, saves it as the media auto-upload folder. Each navigation
 * action (start-up, item tap, back, the space buttons, refresh, paging, folder creation) builds a
 * BrowseToObject request in the shared bto field and runs a BrowseToTask. Any still-running
 * browseTask is cancelled first. The task callbacks feed successBrowseDisplay, which stores the
 * result in bv and rebuilds or updates the list adapter, or failBrowseDisplay. Progress updates
 * toggle lBusy, which blocks back and space switching while a load is in progress.
 */
package net.obmevia.aws.view.navigate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.PicSelectRadioGroup;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseListActivity;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.BrowseToCloudTask;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.RequestTokenTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.dto.BrowseToObject.SortBy;
import net.obmevia.aws.dto.BrowseToObject.SortDirection;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.view.capture.SdUploadActivity;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter.BrowseEventHandler;
import net.obmevia.aws.vo.BrowseVo;

/**
 * Listens to its own widget-type radio group and to taps on the folder list.
 */
public class SelectTargetFolderActivity extends AWSBaseListActivity implements OnCheckedChangeListener, OnItemClickListener{
	private static final String TAG = "BrowseActivity";
	private String PhotoPath; 
	/**
	 * Holds the single browse request that may be running; every launcher cancels a live one
	 * before replacing it.
	 */
	private BrowseToTask browseTask;
	/**
	 * Current browse request. refreshData re-runs it, and backProcess copies its backup and
	 * read-only flags onto the parent folder.
	 */
	public BrowseToObject bto;
	/**
	 * Last successful browse result. It stays null until the first success and is reset to null by
	 * failBrowseDisplay. Back, OK, space switching and folder creation all check it before doing
	 * anything.
	 */
	public BrowseVo bv;
	/**
	 * When this equals the browsed folder id, the path label shows the circle string instead of
	 * the folder name.
	 */
	protected String circleFolderId;
	private FolderBrowseHandler fbHandler;
	/**
	 * Folder ids taken from the "exe_folders" extra and kept out of the list; null means nothing
	 * is filtered.
	 */
	protected ArrayList<String> exeFolders;
	protected int collCount;
	protected TextView mPath;
	SharedPreferences mPrefs;
	private InputFileNameDialog inputFileNameDialog;
	/**
	 * Compared with the negative constants below in createFolderFunction and folderCreateFinish.
	 */
	protected int status;
	protected final int STATUS_MYSYNC=-1;
	protected final int STATUS_MYCOLL=-2;
	protected final int STATUS_COLLABORATION=-3;
	protected final int STATUS_TEAM=-4;
	/**
	 * Widget type from 1 to 4, set by onCheckedChanged and returned as "widget_type" in the widget
	 * flow.
	 */
	protected int selectWidgetType;
	private int[] widgetTypeRes;
	
	protected boolean isExitByAction;
	protected ApiConfig apicfg=null;
	final Context ctx=this;
	protected String nowOwner;
	protected BrowseAdapter ba = null;
	/**
	 * Numeric id of the folder used for folder creation and upload items. The home-root id string
	 * maps to 0.
	 */
	long uploadFolder=0;
    private int browseType = BrowseToObject.BrowseType.Browse.getInt();
	/**
	 * True from the moment a browse reports progress 0 until it reports any other value. While
	 * true, back, My Sync and collection navigation are ignored or end the activity.
	 */
	protected boolean lBusy=false;
    
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Keeps a second page request from starting while one is already loading.
     */
    private boolean isBrowsingMore = false;
    /**
     * When true, the next goTargetFolder, backProcess or refreshData passes false as the fourth
     * BrowseToTask argument. That argument is the one refreshData fills from its browseCacheFirst
     * parameter.
     */
    private boolean needToBrowseCloud = false;
    public String currentTargetFolder = null;
    public String currentTargetFolderDisplay;
    public List<FsInfo> topList = null;
    
    private View spaceSwitch=null;
    /**
     * Folder name from the "autoCreateFolder" extra. After a browse it opens the create-folder
     * dialog once, then it is cleared.
     */
    private String autoCreateFolder=null;
    /**
     * Loaded in onResume. Their listeners show or hide spaceSwitch when the animation ends.
     */
    private Animation slideUpIn;
	private Animation slideUpOut;
	
	/** Called when the activity is first created */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Title, excluded folders, widget mode and button text all come from the launching intent.
		String windowtitle = this.getIntent().getStringExtra("windowtitle");

		isExitByAction = false;

		setContentView(Res.layout.s_browse_select);
		TextView txtTitle = (TextView) this.findViewById(Res.id.title);
		exeFolders = this.getIntent().getStringArrayListExtra("exe_folders");
		// In widget mode the icon radio group is wired up, type 1 is preselected, and each
		// button's height is fitted to the icon bitmap. Otherwise the whole icon block is hidden.
		if(this.getIntent().getExtras().getBoolean("from_widget", false)){
			selectWidgetType = 1;
			PicSelectRadioGroup group = (PicSelectRadioGroup)findViewById(Res.id.s_browse_select_widget_icon_group);
			group.setOnCheckedChangeListener(this);
			RadioButton rb01 = (RadioButton)findViewById(Res.id.s_browse_select_widget_type01_rbtn);
			rb01.setLayoutParams(reSetRadioButtonLayoutParams(rb01));
			RadioButton rb02 = (RadioButton)findViewById(Res.id.s_browse_select_widget_type02_rbtn);
			rb02.setLayoutParams(reSetRadioButtonLayoutParams(rb02));
			RadioButton rb03 = (RadioButton)findViewById(Res.id.s_browse_select_widget_type03_rbtn);
			rb03.setLayoutParams(reSetRadioButtonLayoutParams(rb03));
			RadioButton rb04 = (RadioButton)findViewById(Res.id.s_browse_select_widget_type04_rbtn);
			rb04.setLayoutParams(reSetRadioButtonLayoutParams(rb04));
		}else{
			findViewById(Res.id.s_browse_select_widget_icon_block).setVisibility(View.GONE);
		}
		if (windowtitle != null) {
			txtTitle.setText(windowtitle);
		} else {
			txtTitle.setText("");
		}
		
		String rulesavetext = this.getIntent().getStringExtra("rulesave");
		if (rulesavetext!=null){
			if (findViewById(Res.id.rulesave)!=null){
				Button btn = (Button) findViewById(Res.id.rulesave);
				btn.setText(rulesavetext);
			}
		}
		
		mPrefs = getSharedPreferences("AWSPrefs", 0);
		apicfg = ASUSWebstorage.getApiCfg("0");
		mPath = (TextView) findViewById(Res.id.mPath); 
		// A stale API config sends the user to the splash screen. Otherwise browsing starts at the
		// My Sync folder when its id is not blank.
		if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
			ASUSWebstorage.goSplash(ctx);
		} else if (apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.trim().length() > 0) { 
			currentTargetFolder = apicfg.MySyncFolderId;
		}
		
		if (findViewById(Res.id.spaceswitch)!=null){
			spaceSwitch = ((Activity)ctx).findViewById(Res.id.spaceswitch);
		}
		//init List
		this.initList();
		
		// Until the first browse finishes, the list shows the shared processList.
		setListAdapter(new BrowseAdapter(ctx, Res.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, false));
		autoCreateFolder = this.getIntent().getStringExtra("autoCreateFolder");
		// The id "-5" is replaced by the My Sync folder id, with the My Sync display name, when
		// that id is available.
		if(currentTargetFolder!=null 
			&& currentTargetFolder.equals("-5") 
			&& apicfg!=null 
			&& apicfg.MySyncFolderId!=null 
			&& apicfg.MySyncFolderId.trim().length()>0){
			currentTargetFolder = apicfg.MySyncFolderId;
			currentTargetFolderDisplay = getString(Res.string.navigate_root_my_syncfolder);
		}
		// The dialog's hooks tie folder creation back into browsing. refreshAdapterData forces the
		// next browse to skip the cache-first path, and folderCreateFinish opens the folder that
		// was just created.
		inputFileNameDialog = new InputFileNameDialog() {
    		
    		@Override
    		protected void refreshAdapterData() {
    			needToBrowseCloud = true;
				refreshData(false);
    		}
    		
    		@Override
    		protected void folderCreateFinish(long createFolderId) {
    			super.folderCreateFinish(createFolderId);
    			// browse into the newly created folder
    			FsInfo fi = new FsInfo();
    			fi.entryType = EntryType.Folder;
    			fi.id = String.valueOf(createFolderId);
    			fi.isbackup="0";
    			fi.isencrypted="1";
    			fi.isReadOnly=false;
    			bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
    			bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
    			bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
    			if (browseTask != null && browseTask.isCancelled() == false) {
    				browseTask.cancel(true);
    			}
    			needToBrowseCloud = true;
    			if (status == STATUS_COLLABORATION) {
    				collCount++;
				}
    			// Passes false as the fourth argument, the cache-first slot, so the new folder is
    			// fetched directly.
    			browseTask = new BrowseToTask(ctx, bto, null, false) {
    				@Override
    				protected void onProgressUpdate(Integer... values) {
    					super.onProgressUpdate(values);
    				}
    				
    				@Override
    				protected void onSuccessRtn(BrowseVo _bv) {
    					// lBusy is cleared here because this task's progress handler only calls
    					// super and never resets it.
    					lBusy = false;
    					super.onSuccessRtn(_bv);
    					successBrowseDisplay(_bv);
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
    			browseTask.execute((Void[]) null);
    		}
    	};
		
		//handler
		fbHandler = new FolderBrowseHandler(ctx,apicfg);
		// Each known error code gets its own dialog. "err.login.fail" and "err.connect" close the
		// activity when OK is pressed. "err.login.reject" and "err.login.freeze" log out, show the
		// dialog and go to the splash screen at once. Any other non-empty code shows nothing and
		// starts no browse.
		if(fbHandler.errMsg.length()>0){
			if(fbHandler.errMsg.equals("err.login.fail")){
				new AlertDialog.Builder(SelectTargetFolderActivity.this)
				            .setTitle(Res.string.dialog_login_fail_empty_title)
				            .setMessage(Res.string.dialog_na_server)
				            .setIcon(1)
				            .setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                        finish();
				                        return ;
				                }
				            }).show();
			}else if(fbHandler.errMsg.equals("err.login.reject")){
				LoginHandler.doLogout(SelectTargetFolderActivity.this);
				new AlertDialog.Builder(SelectTargetFolderActivity.this)
	                .setTitle(Res.string.dialog_login_fail_empty_title)
	                .setMessage(Res.string.dialog_login_fail_authen)
	                .setIcon(1)
	                .setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                            return ;
	                    }
	                }).show();
				ASUSWebstorage.goSplash(SelectTargetFolderActivity.this);
			}else if(fbHandler.errMsg.equals("err.connect")){
				new AlertDialog.Builder(SelectTargetFolderActivity.this)
				            .setTitle(Res.string.dialog_login_fail_empty_title)
				            .setMessage(Res.string.dialog_na_server)
				            .setIcon(1)
				            .setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                        finish();
				                        return ;
				                }
				            }).show();
			} else if (fbHandler.errMsg.equals("err.login.freeze")) {
				LoginHandler.doLogout(SelectTargetFolderActivity.this);
				new AlertDialog.Builder(SelectTargetFolderActivity.this)
	                .setTitle(Res.string.dialog_login_fail_empty_title)
	                .setMessage(Res.string.dialog_login_fail_freeze)
	                .setIcon(1)
	                .setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                            return ;
	                    }
	                }).show();
				ASUSWebstorage.goSplash(SelectTargetFolderActivity.this);
			}
		}else{ 
			// Picks the start folder. Widget mode always uses My Sync; otherwise
			// currentTargetFolder is used, falling back to My Sync when it is null or empty.
			FsInfo fi = new FsInfo();
			if(this.getIntent().getExtras()!=null && this.getIntent().getExtras().getBoolean("from_widget", false)){
				fi.id = apicfg.MySyncFolderId;
				fi.display = getString(Res.string.navigate_root_my_syncfolder) ;
			}else{
				fi.id =  currentTargetFolder;
				fi.display = currentTargetFolderDisplay ;
				if(fi.id==null){
					fi.id = apicfg.MySyncFolderId;
				}else{
					if(fi.id.length()<=0 || fi.id.equals("")){
						fi.id = apicfg.MySyncFolderId;
					}
				}
			}
			fi.isbackup="0";
			fi.isReadOnly=false;
			ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
			bto = new BrowseToObject(apiCfg, fi);
			bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
			// If the saved sort settings cannot be applied, the exception is dropped so the browse
			// still starts.
			try {
				bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), 
						    SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
			} catch (Exception e) {
			}
			if (browseTask != null && browseTask.isCancelled() == false) {
				browseTask.cancel(true);
			}
			// Starts the initial browse with true as the cache-first argument.
			browseTask = new BrowseToTask(ctx, bto, null, true) {
				@Override
				protected void onProgressUpdate(Integer... values) {
					// Progress value 0 means loading has begun: the path label is set, the
					// processList is shown and lBusy is raised. Any other value clears lBusy.
					if (values[0] == 0) {
						if (isUseCircleName(bto)) {
							mPath.setText(Res.string.home_circle_sub);
    					} else {
    						mPath.setText(bto.getBrowseName());
    					}						
						((ListActivity)ctx).setListAdapter(new BrowseAdapter(ctx, Res.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, false));
						lBusy = true;
					} else {
						lBusy = false;
					}
				}
				
				@Override
				protected void onSuccessRtn(BrowseVo _bv) {
					super.onSuccessRtn(_bv);
					successBrowseDisplay(_bv);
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
			browseTask.execute((Void[]) null);
			Log.i("201408","Here");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ASUSWebstorage.nowActName =  this.getLocalClassName();
        // The API config is re-read on every resume, so a token renewed elsewhere is picked up
        // before any browse.
        apicfg = ASUSWebstorage.getApiCfg("0");
        this.slideUpIn = AnimationUtils.loadAnimation(this, Res.anim.push_up_in);
		this.slideUpOut = AnimationUtils.loadAnimation(this, Res.anim.push_up_out);
		slideUpIn.setAnimationListener(inLayout);
		slideUpOut.setAnimationListener(outLayout);
		if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
			ASUSWebstorage.goSplash(ctx);
		}
		// Redraws the current list without fetching again.
		if (ba!=null && ba.list != null) {
			ba.notifyDataSetChanged();
		}
		
		switchSpaceDisplay();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Animation 出場與進場
	 */
	public Animation.AnimationListener inLayout = new Animation.AnimationListener() {

		// spaceSwitch becomes visible only after the slide-in finishes.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (spaceSwitch!=null)
			   spaceSwitch.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	
	public Animation.AnimationListener outLayout = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			if (spaceSwitch!=null)
			   spaceSwitch.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	
	/**
	 * Hides the back icon when there is no parent folder, or when the parent is "-5" outside a
	 * CollDataBrowse. In every other case the icon is shown.
	 */
	private void initActionIcon(){
		View imgBack = (View) this.findViewById(Res.id.backBt);
		if(imgBack!=null && bv!=null){
			if(bv.getParentFolderId()==null || bv.getParentFolderId().trim().length()==0){
				imgBack.setVisibility(View.INVISIBLE);
			}else if(bv.getBrowseType() != BrowseType.CollDataBrowse && bv.getParentFolderId().equals("-5")){
				imgBack.setVisibility(View.INVISIBLE);
			}else{
				imgBack.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void showQuickAction(View v) {
	}
	
	public void saveSearchFunction(View v) {
	}
	

	/**
	 * Applies a browse result to the screen. A first page (or search offset 0, recent changes,
	 * recent uploads, all shares) replaces the adapter. A CollDataBrowse gets a new adapter
	 * without filtering or paging. Any later page updates the existing adapter's list in place.
	 * Afterwards it sets the back icon and may open the auto-create dialog.
	 */
	protected void successBrowseDisplay(BrowseVo _bv){
		
		this.bv = _bv;
		BrowseEventHandler browseEventHandler = new BrowseEventHandler(){
			
			@Override
			public boolean onBrowseMoreEvent() {
				// Only one page request runs at a time. A second call while one is loading returns
				// false at once.
				if(isBrowsingMore == false){
					isBrowsingMore = true;
				}else{
					return false;
				}
				
				bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), bv);
				// Requests the page after the one in bv and hands the task the current adapter
				// list. For example, after page 2 it asks for page 3.
				bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, bv.getBrowsePage()+1, ASUSWebstorage.fbPageSize);
				bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
				if (browseTask != null && browseTask.isCancelled() == false) {
					browseTask.cancel(true);
				}
				browseTask = new BrowseToTask(ctx, bto, ba.list, false) {
					@Override
					protected void onProgressUpdate(Integer... values) {
						
					}
					
					@Override
					protected void onSuccessRtn(BrowseVo _bv) {
						super.onSuccessRtn(_bv);
						isBrowsingMore = false;
						successBrowseDisplay(_bv);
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
						renewToken();
					}
				};
				browseTask.execute((Void[]) null);
				// Returns false both when it starts a request and when it is blocked.
				return false;
			}
			
			@Override
			public void onClickQuickMenu(View v) {
			}
		};
		// A result served from cache also triggers a cloud fetch for the same request.
		if (_bv.isCachData()) {
			BrowseToCloudTask browseToCloudTask = new BrowseToCloudTask(ctx, bto, null);
			browseToCloudTask.execute((Void[]) null);
		}
		
		if (isUseCircleName(_bv)) {
			mPath.setText(Res.string.home_circle_sub);
		} else {
			mPath.setText(_bv.getBrowseFolderName());
		}
		// Page 1 of a Browse rebuilds the adapter, while page 2 or later falls to the final else
		// branch and reuses ba.
		if ((_bv.getBrowseType()==BrowseType.Browse && _bv.getBrowsePage()==1)
				|| (_bv.getBrowseType()==BrowseType.Search && _bv.getSearchOffset()==0)
				|| (_bv.getBrowseType()==BrowseType.RecentChanges)
				|| (_bv.getBrowseType()==BrowseType.RecentUpload)
				|| (_bv.getBrowseType()==BrowseType.AllShares)){
			
			if(exeFolders==null)
				ba = new BrowseAdapter(ctx, Res.layout.s_browse_item, _bv.getFsInfos(), apicfg, false, false);
			else{
				// leave out the excluded folders
				ArrayList<FsInfo> infos = new ArrayList<FsInfo>();
				
				// Keeps entries whose id is not in exeFolders. For example, with exeFolders ["12"]
				// and result ids 10, 12, 15, the adapter gets 10 and 15.
				for(int i=0;i<_bv.getFsInfos().size();i++){
					FsInfo info = _bv.getFsInfos().get(i);
					boolean isAdd = true;
					for(int j=0;j<exeFolders.size();j++){
						if(info.id.equals(exeFolders.get(j))){
							isAdd = false;
							break;
						}
					}
					if(isAdd)
						infos.add(info);
				}
				ba = new BrowseAdapter(ctx, Res.layout.s_browse_item, infos, apicfg, false, false);
			}
			// Only these first-page adapters get the paging handler; CollDataBrowse adapters do
			// not.
			ba.setEvenHandler(browseEventHandler);
			setListAdapter(ba);
		}
		else if(_bv.getBrowseType()==BrowseType.CollDataBrowse){
			ba = new BrowseAdapter(ctx, Res.layout.s_browse_item, _bv.getFsInfos(), apicfg, false, false);
			setListAdapter(ba);
		}  
		else {
			if(exeFolders!=null){
				// Walks backwards so that removing index i never shifts an entry not yet checked.
				for(int i=_bv.getFsInfos().size()-1;i>=0;i--){
					if(exeFolders.contains(_bv.getFsInfos().get(i).id))
						_bv.getFsInfos().remove(i);
				}
			}
			// Works only when an earlier first page has already created ba.
			ba.list = _bv.getFsInfos();
			ba.notifyDataSetChanged();
		}
		
		Resources r = getResources();
		// When the isFirstTimeToUse resource is false, the first-use flag is cleared in memory and
		// saved as 0.
		if (!r.getBoolean(Res.bool.isFirstTimeToUse)) {
			ASUSWebstorage.isFirstTimeToUse = false;
			OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		}
		
		// Auto-create is dropped if the list starts with a folder. The dialog therefore opens only
		// for a folder whose list is empty or does not begin with a folder.
		if(ba!=null && ba.list!=null && ba.list.size()>0 && ba.list.get(0).entryType == EntryType.Folder){
			autoCreateFolder=null;
		}
		initActionIcon();
		// The dialog opens only for a writable, non-backup plain Browse.
		if(this.autoCreateFolder!=null 
				&& this.autoCreateFolder.trim().length()>0 
				&& bv!=null && !bv.isBackup() && !bv.isReadOnly() && bv.getBrowseType()==BrowseType.Browse){

				uploadFolder=0;
				// The home-root id string becomes 0. Any other id is parsed as a long, and a
				// non-numeric id throws NumberFormatException.
				if(bv.getBrowseFolderId().equals("system."+apicfg.packageDisplay+".home.root")){
					uploadFolder=0;
				}else{
					uploadFolder=Long.valueOf(bv.getBrowseFolderId());
				}
				inputFileNameDialog.showCreateCloudFolderDialog(ctx, apicfg, ba, String.valueOf(uploadFolder), null, true,autoCreateFolder);
				autoCreateFolder=null;
		}
	
	}
	
	/**
	 * Reacts only when page 1 of a Browse fails or comes back empty; failures of other pages and
	 * types are ignored. It clears bv, shows an empty list and offers a reload that runs
	 * refreshData with cache first.
	 */
	private void failBrowseDisplay(BrowseVo _bv) {
		if (_bv.getBrowseType() == BrowseType.Browse
				&& (_bv.getErrMsg().length() > 0 || _bv.getBrowseTotal() == 0)
				&& _bv.getBrowsePage()== 1) {
			this.bv = null;
			setListAdapter(new BrowseAdapter(ctx, Res.layout.s_browse_item, new LinkedList<FsInfo>(), apicfg, false, false));

			// build alert dialog
			new AlertDialog.Builder(ctx).setMessage(Res.string.dialogue_not_connection)
					.setPositiveButton(Res.string.btn_reload, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							refreshData((View) null);
						}
					}).setNegativeButton(Res.string.app_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					}).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back goes to backFunction, which climbs one folder or finishes, instead of the
			// superclass handler.
			case KeyEvent.KEYCODE_BACK: // back button goes up one folder
				isExitByAction = true;
				backFunction((View)null);				
				return false;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns the browsed folder id and name, plus "isgroupaware" 1 or 0 from bv.isGroup. When bv
	 * is null it finishes without calling setResult.
	 */
	public void okFunction(View v){
		isExitByAction = true;
		if(bv!=null){
			Bundle bundle = new Bundle();
			bundle.putString("currentTargetFolder", bv.getBrowseFolderId());
			bundle.putString("currentTargetFolderDisplay", bv.getBrowseFolderName());
			if(bv.isGroup())
				bundle.putInt("isgroupaware", 1);
			else
				bundle.putInt("isgroupaware", 0);
			// When hosted inside SdUploadActivity, the parent's target fields are updated directly
			// as well.
			if(this.getParent() instanceof SdUploadActivity)
			{
				((SdUploadActivity)this.getParent()).currentTargetFolder = bv.getBrowseFolderId();
				((SdUploadActivity)this.getParent()).currentTargetFolderDisplay = bv.getBrowseFolderName();
			}
			// The widget flow returns the chosen widget type. Otherwise the folder becomes the
			// photo and video auto-upload folder; the home root is stored as 0 and other ids are
			// parsed with Long.parseLong.
			if(this.getIntent().getExtras().getBoolean("from_widget", false)){
				bundle.putInt("widget_type", selectWidgetType);
			}else{
				// For example, folder id "4821" becomes 4821L, and the home-root id string becomes
				// 0.
				long mediaFolder = bv.getBrowseFolderId().equals("system."+apicfg.packageDisplay+".home.root") ? 0L : Long.parseLong(bv.getBrowseFolderId());
				//photo
				ASUSWebstorage.accSetting.photoUploadFolder = mediaFolder;
				//video
				ASUSWebstorage.accSetting.videoUploadFolder = mediaFolder;
				// Saves the media folders only when both the account settings and the remote
				// interface exist.
				if(ASUSWebstorage.accSetting!=null && ASUSWebstorage.awsInterface!=null){
					AccSettingHelper.updateMediaAutoUpload(ctx, ASUSWebstorage.accSetting);
				}
			}
			// The OK path writes 1 to this system setting and cancelFunction writes 0.
			Settings.System.putInt(getContentResolver(), "setting_autoupload_webstorage", 1);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	public void cancelFunction(View v){
		isExitByAction = true;
		Settings.System.putInt(getContentResolver(), "setting_autoupload_webstorage", 0);
		this.setResult(RESULT_CANCELED);
		finish();
	}
	
	public void goMySyncFunction(View v){
		// When busy, before any result, or without a My Sync id, the button closes the activity
		// instead of navigating.
		if(!lBusy && bv!=null && apicfg!=null && apicfg.MySyncFolderId!=null
				&& apicfg.MySyncFolderId.trim().length()>0){
			FsInfo fi = new FsInfo();
			fi.id = apicfg.MySyncFolderId;
			fi.isbackup="0";
			fi.isReadOnly=false;
			bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
			bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
			bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
			bto.setSortDirection(SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
			goTargetFolder(bto);
		}else{
			finish();
		}
	}

    
	/**
	 * Browses folder id "0". Any exception while building the request closes the activity.
	 */
	public void goMyCollectFunction(View v){
		if(!lBusy && bv!=null){
			try {
				FsInfo fi = new FsInfo();
				fi.id = "0";
				fi.isbackup="0";
				fi.isReadOnly=false;
				bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
				bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
				bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
				bto.setSortDirection(SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
				goTargetFolder(bto);
			} catch (Exception e) {
				finish();
			}
		}else{
			finish();
		}
	}

	/**
	 * Shared launcher for the space buttons and collaboration. The cache-first argument is true
	 * unless needToBrowseCloud is set, and any exception finishes the activity.
	 */
	protected void goTargetFolder(final BrowseToObject bto) {
		try {
			if (browseTask != null && browseTask.isCancelled() == false) {
				browseTask.cancel(true);
			}
			browseTask = new BrowseToTask(ctx, bto, null, needToBrowseCloud ? false : true) {
				@Override
				protected void onProgressUpdate(Integer... values) {
					if (values[0] == 0) {
						if (isUseCircleName(bto)) {
							mPath.setText(Res.string.home_circle_sub);
						} else {
							mPath.setText(bto.getBrowseName());
						}
						((ListActivity)ctx).setListAdapter(new BrowseAdapter(ctx, Res.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, false));
						lBusy = true;
					} else {
						lBusy = false;
					}
				}
				
				@Override
				protected void onSuccessRtn(BrowseVo _bv) {
					super.onSuccessRtn(_bv);
					successBrowseDisplay(_bv);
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
			browseTask.execute((Void[]) null);
		} catch (Exception e) {
			finish();
		}
	}

	//go back
	public void backFunction(View v) {
		backProcess();
	}
	//go back to the parent folder
	private void backProcess() {
		if (!lBusy && bv != null && bv.getParentFolderId()!=null 
				&& bv.getParentFolderId().length()>0 
				&& !bv.getParentFolderId().equals("-5") 
				&& !bv.getParentFolderId().equals("-999")
				&& !bv.getParentFolderId().equals("-25")
				&& !bv.getParentFolderId().equals("-26")) {
			try {
				long longParentId = Long.valueOf(bv.getParentFolderId()); 
				if (longParentId < 0L && longParentId != -5L) {
					finish();
				} else {
					FsInfo fi = new FsInfo();
					fi.id = bv.getParentFolderId();
					fi.display = bv.getParentFolderName();
					// The parent inherits the backup and read-only flags of the current request,
					// not of the result.
					fi.isbackup=bto.isBackup()?"1":"0";
					fi.isReadOnly=bto.isReadOnly();
					bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
					bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
					bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
					bto.setSortDirection(SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
					if (browseTask != null && browseTask.isCancelled() == false) {
						browseTask.cancel(true);
					}
					browseTask = new BrowseToTask(ctx, bto, null, needToBrowseCloud ? false : true) {
						@Override
						protected void onProgressUpdate(Integer... values) {
							if (values[0] == 0) {
								if (isUseCircleName(bto)) {
									mPath.setText(Res.string.home_circle_sub);
		    					} else {
		    						mPath.setText(bto.getBrowseName());
		    					}
								((ListActivity)ctx).setListAdapter(new BrowseAdapter(ctx, Res.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, false));
								lBusy = true;
							} else {
								lBusy = false;
							}
						}
						
						@Override
						protected void onSuccessRtn(BrowseVo _bv) {
							super.onSuccessRtn(_bv);
							successBrowseDisplay(_bv);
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
					browseTask.execute((Void[]) null);
				}
			} catch (Exception e) {
				finish();
			}
		}else if(!lBusy && bv!=null && bv.getParentFolderId()!=null
				&& bv.getParentFolderId().length()>0
			    && (bv.getParentFolderId().equals("-25") 
			    	|| bv.getParentFolderId().equals("-26")))
		{
			mSyncBtFunction((View)null);
		}
		else {
			finish();
		}
	}


	/**
	 * 重新整理列表
	 */
	public void refreshData(boolean browseCacheFirst) {
		if (bto != null) {
			apicfg = ASUSWebstorage.getApiCfg("0");
			((ListActivity)ctx).setListAdapter(new BrowseAdapter(ctx, Res.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, false));
			bto.setApicfg(apicfg);
			bto.setBrowsePage(1);
			if (browseTask != null && browseTask.isCancelled() == false) {
				browseTask.cancel(true);
			}
			browseTask = new BrowseToTask(ctx, bto, null, browseCacheFirst && needToBrowseCloud==false ? true : false) {
				@Override
				protected void onProgressUpdate(Integer... values) {
					if (values[0]==0) {
						// Clearing the flag on progress 0 means a forced cloud browse applies to
						// one load only.
						needToBrowseCloud=false;
						if (isUseCircleName(bto)) {
							mPath.setText(Res.string.home_circle_sub);
    					} else {
    						mPath.setText(bto.getBrowseName());
    					}
						((ListActivity)ctx).setListAdapter(new BrowseAdapter(ctx, Res.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, false));
						lBusy = true;
					} else {
						lBusy = false;
					}
				}
				@Override
				protected void onSuccessRtn(BrowseVo _bv) {
					super.onSuccessRtn(_bv);
					successBrowseDisplay(_bv);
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
			browseTask.execute((Void[]) null);
		}
	}	

	private void initList() {
		ListView lv = getListView();
		// Item taps are handled by onItemClick.
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(this);
	}
	
	private void renewToken() {
		// On successful renewal the new config is stored and the list reloads cache first.
		// loginFail adds nothing beyond the superclass behaviour.
		new RequestTokenTask(ctx, apicfg) {
			@Override
			protected void loginFail() {
				super.loginFail();
			}
			
			@Override
			protected void renewTokenSuccess(ApiConfig _apicfg) {
				super.renewTokenSuccess(_apicfg);
				apicfg = _apicfg;
				refreshData((View) null);
			}
		}.execute((Void[]) null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Because && binds tighter than ||, the block runs when the result is OK with data (or
		// request 0), or when the request is 0 and the PhotoPath file exists, whatever the result
		// code.
		if (resultCode == RESULT_OK && (data != null || requestCode==0)
				|| (requestCode==0 && new File(PhotoPath).exists())) {
			String fn = "";
			switch (requestCode) {
				// Request 0 reads the path from the returned image URI, or from PhotoPath when no
				// URI came back. A missing file shows "Fail!" instead of the dialog.
				case 0:
					if (data != null && data.getData()!=null) {
						Uri currImageURI = data.getData();
						fn = getRealPathFromURI(currImageURI, MediaStore.Images.Media.DATA);
					} else {
						fn = PhotoPath;
					}
					File file = new File(fn);
					if (file.exists()) {
						// Every upload item targets uploadFolder, the numeric id last set by
						// createFolderFunction or auto-create.
						UploadItem ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), file.getName(), file.length(), 0, uploadFolder, "");
						checkFileLock(file);
						inputFileNameDialog.showRenameToUploadDialog(ctx, ui);
					} else {
						AWSToast.makeText(ctx.getApplicationContext(), "Fail!", 1).show();
					}
					break;
				// Request 1 always resolves the returned image URI. Requests 2 and 3 read a
				// "fileuri" extra and pass 1 and 2 as the fifth UploadItem argument, where
				// requests 0 and 1 pass 0.
				case 1:
					Uri currImageURI = data.getData();
					fn = getRealPathFromURI(currImageURI, MediaStore.Images.Media.DATA);
					file = new File(fn);
					UploadItem ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), file.getName(), file.length(), 0, uploadFolder, "");
					checkFileLock(file);
					inputFileNameDialog.showRenameToUploadDialog(ctx, ui);
					break;
				case 2:
					Bundle extras8 = data.getExtras();
					if (extras8!=null) {
						fn = extras8.getString("fileuri");
						file = new File(fn);
						ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), file.getName(), file.length(), 1, uploadFolder, "");
						checkFileLock(file);
						inputFileNameDialog.showRenameToUploadDialog(ctx, ui);
					}
					break;
				case 3:
					Bundle extras9 = data.getExtras();
					if (extras9!=null) {
						fn = extras9.getString("fileuri");
						file = new File(fn);
						ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), file.getName(), file.length(), 2, uploadFolder, "");
						checkFileLock(file);
						inputFileNameDialog.showRenameToUploadDialog(ctx, ui);
					}
					break;
				default:
					break;
			}
		}
	}
		
	
	/**
	 * Polls every 500 ms until the file is writable or its length stops changing between polls.
	 */
	private void checkFileLock(File file) {
		// Starting at -1 makes the first check always see a change. For a file that is not
		// writable and 100 bytes long, the loop sleeps once, sees 100 again and stops. The loop
		// runs on the thread that calls onActivityResult.
		long lastLength = -1;
		while (!file.canWrite() && file.length() != lastLength) {
			lastLength = file.length();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getRealPathFromURI(Uri contentUri, String type) {
		String[] proj = {type};
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		String path = "";
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(type);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} else {
			path = contentUri.toString().replace("file:///", "/");
		}
		return path;
	}
	
	protected void switchSpaceDisplay(){
		Resources sr = getResources();
		// The space buttons appear only when the mycollectionchecked resource is true and the
		// local setting is missing or has showmycollection other than 0.
		if(sr.getBoolean(Res.bool.mycollectionchecked)
			&& (ASUSWebstorage.getLocalSetting()==null 
			    || ASUSWebstorage.getLocalSetting().showmycollection!=0)){

		    	if (findViewById(Res.id.goMySyncBt)!=null){
			    	findViewById(Res.id.goMySyncBt).setVisibility(View.VISIBLE);
			    }
				if (findViewById(Res.id.goMyCollectBt)!=null){
					findViewById(Res.id.goMyCollectBt).setVisibility(View.VISIBLE);
				}
				// Slides in only when the switch is not already visible, so repeated resumes do
				// not replay the animation.
				if(spaceSwitch!=null && spaceSwitch.getVisibility()!=View.VISIBLE)
					spaceSwitch.startAnimation(slideUpIn);
		    	
		}else{
			if (findViewById(Res.id.goMySyncBt)!=null){
		    	findViewById(Res.id.goMySyncBt).setVisibility(View.GONE);
		    }
			if (findViewById(Res.id.goMyCollectBt)!=null){
		    	findViewById(Res.id.goMyCollectBt).setVisibility(View.GONE);
		    }
			if(spaceSwitch!=null){
				spaceSwitch.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Works only inside a writable, non-backup plain Browse. Collaboration and team status always
	 * pass true as the last dialog argument; other statuses pass bv.isPublic.
	 */
	public void createFolderFunction(View v){
		if(bv!=null && !bv.isBackup() && !bv.isReadOnly() && bv.getBrowseType()==BrowseType.Browse){
			uploadFolder=0;
			if(bv.getBrowseFolderId().equals("system."+apicfg.packageDisplay+".home.root")){
				uploadFolder=0;
			}else{
				uploadFolder=Long.valueOf(bv.getBrowseFolderId());
			}
			if(status == STATUS_COLLABORATION || status == STATUS_TEAM){				
				inputFileNameDialog.showCreateCloudFolderDialog(ctx, apicfg, ba, String.valueOf(uploadFolder), null, true);
			}
			else{
				inputFileNameDialog.showCreateCloudFolderDialog(ctx, apicfg, ba, String.valueOf(uploadFolder), null, bv.isPublic());
			}
		}
	}

	public void mSyncBtFunction(View v){
		ASUSWebstorage.isFirstTimeToUse = false;
		
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		
		try {
			// Asks the remote interface for the current My Sync id. A RemoteException leaves bto
			// and the list unchanged, because it is thrown before anything is replaced.
			apicfg.MySyncFolderId = ASUSWebstorage.awsInterface.getMySyncFolderId();		
			FsInfo fi = new FsInfo();
			fi.id = apicfg.MySyncFolderId;
			// The request is labelled with the "my collections" string, although it browses the My
			// Sync id.
			fi.display = ctx.getString(Res.string.navigate_root_my_collections);
			fi.isbackup="0";
			fi.isReadOnly=false;
			bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
			bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
			bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
			bto.setSortDirection(SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
			refreshData(true);
		} catch (RemoteException e) {
			
		}
 
	}
	
	/**
	 * View-click variant that always reloads cache first.
	 */
	public void refreshData(View v){
		refreshData(true);
	}

	/**
	 * Sets the button height to the off-icon bitmap height plus 5 pixels. It changes and returns
	 * the button's own params object.
	 */
	public RadioGroup.LayoutParams reSetRadioButtonLayoutParams(RadioButton rb){
		RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) rb.getLayoutParams();
		Resources res = getResources();
		Bitmap b = BitmapFactory.decodeResource(res, Res.drawable.icon__1_off);
		params.height = b.getHeight()+5;
		
		return params;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Maps the four radio ids to types 1 to 4. Any other id leaves the current type unchanged.
		if(checkId == Res.id.s_browse_select_widget_type01_rbtn){
			selectWidgetType = 1;
		}else if(checkId == Res.id.s_browse_select_widget_type02_rbtn){
			selectWidgetType = 2;
		}else if(checkId == Res.id.s_browse_select_widget_type03_rbtn){
			selectWidgetType = 3;
		}else if(checkId == Res.id.s_browse_select_widget_type04_rbtn){
			selectWidgetType = 4;
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
		long id)
    {
    	// The position check ignores taps past the end of the adapter list.
    	if(ba!=null && ba.list!=null && position < ba.list.size()){
    		FsInfo fi = ba.list.get(position);
    		
    		// Read-only entries never browse. Only upload-queue entries among them open the queue
    		// screen.
    		if(fi.isReadOnly){
    			if(ba.list.get(position).isUploadQItem){
    				startActivity(new Intent().setClass(ctx,UploadQueueActivity.class));
    			}
    		}else if(fi.entryType==EntryType.Folder){
				bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
				bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
				bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
				if (browseTask != null && browseTask.isCancelled() == false) {
					browseTask.cancel(true);
				}
				// Folder taps browse cache first. This task's progress handler only calls super,
				// so lBusy is not changed by these loads.
				browseTask = new BrowseToTask(ctx, bto, null, true) {
					@Override
					protected void onProgressUpdate(Integer... values) {
						super.onProgressUpdate(values);
					}
					@Override
					protected void onSuccessRtn(BrowseVo _bv) {
						super.onSuccessRtn(_bv);
						successBrowseDisplay(_bv);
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
				browseTask.execute((Void[]) null);
    		}else{
    			// Browse-more, null, separator and process entries do nothing when tapped.
    			if(fi.entryType==EntryType.BrowseMore){
    			}else if(fi.entryType==EntryType.NUll){
    				
    			}else if(fi.entryType==EntryType.Separate){
    				
    			}else if(fi.entryType==EntryType.Process){
    				//do nothing
    			}
    		}
    		
    	}
    }
    
    public void goCollaborationFunction(View v){
		// A blank FsInfo is enough here, because the CollDataBrowse type, not a folder id, selects
		// what is loaded.
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), new FsInfo());
		bto.setBrowseType(BrowseType.CollDataBrowse);
		goTargetFolder(bto);
    }

	/**
	 * Matches a browse result's folder id against circleFolderId; false when either is null.
	 */
	private boolean isUseCircleName(BrowseVo bv) {
		return (circleFolderId != null && bv != null)
				&& bv.getBrowseFolderId() != null
				&& bv.getBrowseFolderId().equals(circleFolderId);
	}
	
	/**
	 * Same check as above for a pending request, so the label can be set before the result
	 * arrives.
	 */
	private boolean isUseCircleName(BrowseToObject bto) {
		return (circleFolderId != null && bto != null)
				&& bto.getBrowseId() != null
				&& bto.getBrowseId().equals(circleFolderId);
	}
	
}
