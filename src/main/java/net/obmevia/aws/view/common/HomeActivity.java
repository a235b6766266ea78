/*
 * Home screen that the user returns to after login. onCreate hides the all-shares button when
 * public shares are disabled, and wires a quick-start pager to a circle indicator if the layout
 * has both views. Each onResume reloads the API config from slot "0" and either sends an expired
 * session back to login or splash, or loads account settings and then opens quick start on first
 * use or starts a sync. firstIntent is false after onCreate and true after onPause, so that sync
 * runs only on the resume that directly follows creation. Back key presses go through
 * exitFunction, and the button handlers open other screens or start background tasks.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.brireria.webstorage.util.ADialog;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.offlineaction.OfflineInterfaceStartTask;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.HomeCloudConnectTask;
import net.obmevia.aws.handler.HomeCloudConnChangeHandler;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.view.capture.SdUploadActivity;
import net.obmevia.aws.view.sharefrom.ShareCollectionActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class HomeActivity extends AWSBaseSherlockActivity {
	public static final String TAG = "HomeActivity";
	private Context ctx = null;
	private boolean firstIntent;
	protected QuickStartFragmentAdapter  mAdapter;
	protected ViewPager mPager;
	protected PageIndicator mIndicator;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Reset every time the home screen is created.
        ASUSWebstorage.isFirstTimeToAp = false;
        ctx = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setContentView(Res.layout.main);
        
        // The button is hidden only when enableCreatePublicShare is exactly 0; a null account
        // setting or feature list leaves it visible.
        if(ASUSWebstorage.accSetting != null && ASUSWebstorage.accSetting.packageFeatureList != null 
        		&& ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare == 0&&
        		( this.findViewById(Res.id.allSharesBt)!=null))
        	this.findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
        
        // If either view is missing, mAdapter, mPager and mIndicator stay null, and gotoIntro2,
        // gotoIntro3 and gotoStart depend on mIndicator.
        if(this.findViewById(Res.id.pager)!=null&& this.findViewById(Res.id.indicator)!=null){
        	mAdapter = new QuickStartFragmentAdapter(getSupportFragmentManager());
        	mPager = (ViewPager)findViewById(Res.id.pager);
            mPager.setAdapter(mAdapter);
            mIndicator = (CirclePageIndicator)findViewById(Res.id.indicator);
            mIndicator.setViewPager(mPager);
            mIndicator.setCurrentItem(0);
        }
        
        // false means the next onResume is the first one after creation; onPause sets it to true.
        firstIntent = false;
    }
	@Override
    protected void onResume() {
        super.onResume();
        // apicfg is reloaded on every resume, so later handlers such as exitFunction read the
        // current config.
        apicfg = ASUSWebstorage.getApiCfg("0");
        ASUSWebstorage.isCollaborationBrowse = true;
        if(!ASUSWebstorage.isFirstTimeToUse){
        	
        }
        // When the config must be fetched again, builds with use_open_id show a dialog whose
        // button logs out and starts login again; other builds go to the splash screen.
        if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
        	if(ctx.getResources().getBoolean(Res.bool.use_open_id)) {
        		ADialog.showDialog(HomeActivity.this, 
		   			      getString(Res.string.dialog_warning), 
		   			      getString(Res.string.Your_login_session_has_expired), 
		   			      new DialogInterface.OnClickListener() {	
		   					@Override
		   					public void onClick(DialogInterface dialog, int which) {
		   						dialog.dismiss();
		   						ASUSWebstorage.logoutAndThenLogin(ctx);
		   					}   			    	  
		   			      });
        	} else {
        		ASUSWebstorage.goSplash(ctx);
        	}
        }else {
        	ASUSWebstorage.getAccSetting(apicfg.userid);
            long quickUploadFolder = ASUSWebstorage.accSetting.quickUploadFolder;
            // The first-use flag comes only from the "au_login" extra and defaults to false, so
            // quick start opens only when that extra is true.
            ASUSWebstorage.isFirstTimeToUse = getIntent().getBooleanExtra("au_login", false);
            if(ASUSWebstorage.isFirstTimeToUse){
            	Log.e("ExtUploadAction", "is au login: "+ getIntent().getBooleanExtra("au_login", false));
            	Intent intent = new Intent().setClass(ctx, QuickStartActivity.class);
            	// CLEAR_TOP removes any activities above an existing QuickStartActivity instance
            	// in the task instead of stacking a second one.
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	intent.putExtra("au_login", getIntent().getBooleanExtra("au_login", false));
            	startActivity(intent);
            	// The flag is cleared in memory and also stored as 0, so later launches do not
            	// open quick start again.
            	ASUSWebstorage.isFirstTimeToUse = false;
            	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
            	// To reach this point the extra must already be true, so the home screen always
            	// closes and quick start stays on top.
            	if(getIntent().getBooleanExtra("au_login", false)){
            		this.finish();
            	}
            }else{
            	// When the app returns from another screen, onPause has already set firstIntent,
            	// so this sync is skipped.
            	if(!firstIntent){
            		toggle();
            		
                    // Shows the indeterminate progress indicator while GoMySyncTask runs.
                    setSupportProgress(Window.PROGRESS_END);
                    setSupportProgressBarIndeterminateVisibility(true);
                  
            		new GoMySyncTask(ctx, ASUSWebstorage.getApiCfg("0"), false, false).execute((Void) null);
            	}
            	
            }
            
        }
        
        switchSpaceDisplay();
        // Connects to the home cloud only when all of these hold: home-box layout, internet
        // available, library not busy, no instance id yet (0 or less), and a known IP that is not
        // private.
        if (Res.isHomeBox(this)
				&& ASUSWebstorage.haveInternet()
				&& !TunnelObject.checkIfHomeCloudLibraryBusy()
				&& TunnelObject.getInst_id() <= 0
				&& ASUSWebstorage.nowIP!= null
				&& !ASUSWebstorage.nowIP.isPrivate
				){
	    	HomeCloudConnectTask HccTask =  new HomeCloudConnectTask(this, null, apicfg.userid, apicfg.orgPwd, 0);
	    	// The handler is registered as the task's login listener and receives the connection
	    	// result.
	    	HomeCloudConnChangeHandler hccHandler= new HomeCloudConnChangeHandler(this, apicfg);
	    	HccTask.setHomeLoginListener(hccHandler);
	    	HccTask.execute(null, (Void[]) null);
		}
        // Started on every resume, including when the session expired.
        OfflineInterfaceStartTask task = new OfflineInterfaceStartTask(this,apicfg);
        task.start();
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Marks that the screen has been left, so the next onResume does not sync again.
		firstIntent = true;
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /*
     * Back key runs the exit flow; other keys keep the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// For Back, super.onKeyDown is never called, so exitFunction replaces the default back
    	// handling.
    	boolean bRet = false;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		exitFunction(null);
    		bRet = false;
    		break;
    	default:
    		bRet = super.onKeyDown(keyCode, event);
    		break;
    	}
		return bRet;
	}
    @Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    	boolean bRet = false;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		exitFunction(null);
    		bRet = false;
    		break;
    	default:
    		bRet = super.onKeyLongPress(keyCode, event);
    		break;
    	}
		return bRet;
	}
    @Override
    public void backFunction(View V){
    	// The back button opens the sliding menu instead of leaving the screen.
    	getSlidingMenu().showMenu();
    }
    
    /**
     * Chooses how to leave. If auto-upload of photos or videos is on (value 1), only this activity
     * finishes. Otherwise, while an upload or download runs, a dialog asks the user: OK finishes,
     * Cancel calls exitAp. Otherwise exitAp runs unless the offline interface reports that it is
     * working, in which case only this activity finishes.
     */
    public void exitFunction(View V){
    	// Cleared first, whichever path follows.
    	ASUSWebstorage.nowActName = null;
    	if(ASUSWebstorage.getAccSetting(apicfg.userid).autoUploadPhoto == 1 || ASUSWebstorage.getAccSetting(apicfg.userid).autoUploadVideo == 1){
    		Log.e(TAG, "auto upload working!!!");
    		finish();
    	}else if(AWSService.isUploading || DownloadService.isDownLoading){
	        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	          builder.setMessage(Res.string.home_back_exit_msg)
	               .setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       ((Activity) ctx).finish();
	                   }
	               })
	               .setNegativeButton(Res.string.app_cancel, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   ASUSWebstorage.exitAp(ctx);
	                   }
	               }).show();
    	}else{
    		if(ASUSWebstorage.offlineInterface == null){
    			ASUSWebstorage.exitAp(ctx);
    		}else {
        		try {
    	    		if(ASUSWebstorage.offlineInterface.isWorking()){
    	    			Log.e(TAG, "offline working!!!");
    	    			finish();
    	    		}else{
    	    			ASUSWebstorage.exitAp(ctx);
    	    		}
    			} catch (RemoteException e) {
    				e.printStackTrace();
    			}
    		}
    		
    	}
    }
    
    public void goSetting(View V){
    	ASUSWebstorage.goSetting(ctx);
    }
    
    public void uploadFunction(View V){
    	fileUploadFunction();
    }
    
    public void searchData(View V){
    	// Opening search also ends first use, and the flag is stored as 0.
    	ASUSWebstorage.isFirstTimeToUse = false;
    	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
    	ASUSWebstorage.goSearch(ctx);
    }
    
    private void fileUploadFunction(){
    	Intent intent = new Intent();
		intent.setClass(ctx, SdUploadActivity.class);
		this.startActivity(intent);
    }
    
    private void switchSpaceDisplay(){
    	// With no local setting, the visibility of both buttons is left unchanged; otherwise a
    	// value of 0 hides a button and any other value shows it.
    	if(ASUSWebstorage.getLocalSetting() != null){
    		Button mBackupBt = (Button)findViewById(Res.id.mBackupBt);
    		Button mCollectionBt = (Button)findViewById(Res.id.mCollectionBt);
    		if(mBackupBt != null) {
    			if(ASUSWebstorage.getLocalSetting().showmybackup == 0)
    				mBackupBt.setVisibility(View.GONE);
    			else
    				mBackupBt.setVisibility(View.VISIBLE);
        		
         	}
    		if(mCollectionBt != null) {
    			if(ASUSWebstorage.getLocalSetting().showmycollection == 0)
    				mCollectionBt.setVisibility(View.GONE);
        		else
        			mCollectionBt.setVisibility(View.VISIBLE);
         	}
    	}
    	
    	// The office block is only ever made visible here, when omniApp is 1; it is never hidden
    	// again.
    	if(ASUSWebstorage.getApiCfg("0") != null && 
    			ASUSWebstorage.getApiCfg("0").userid != null && 
    			ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid) != null && 
    			ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.omniApp == 1){
    		if(this.findViewById(Res.id.office_block) != null)
    			this.findViewById(Res.id.office_block).setVisibility(View.VISIBLE);
    	}
    }
    public void spaceBtFunction(View V){
    	// Refreshes the static localSetting before reading it. When both backup and collection are
    	// hidden, the space screen is skipped and mSyncBtFunction runs instead.
    	ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
       	if(ASUSWebstorage.localSetting != null && ASUSWebstorage.localSetting.showmybackup == 0
				&& ASUSWebstorage.localSetting.showmycollection == 0) mSyncBtFunction(V);
    	else 
    		startActivity(new Intent().setClass(ctx, SpaceActivity.class));
    }
    
    public void saveSearchBtFunction(View V){
    	
    	// Takes a fresh config so the saved-search task uses the current user.
    	apicfg = ASUSWebstorage.getApiCfg("0");
    	new GoSavedSearchTask(ctx, apicfg, false).execute(null, (Void[]) null);
    	
    }
    public void shareBtFunction(View V){
    	ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
    	startActivity(new Intent().setClass(ctx, ShareSpaceActivity.class));

    }
    
    @Override
    public void recentChangedBtFunction(View V){
    	new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), false).execute(null, (Void[]) null);
    }
    public void recentUploadBtFunction(View V){
    	new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), false).execute(null, (Void[]) null);
    }
    
    @Override
    public void shareCollaborationBtFunction(View V){
    	startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
    }
    @Override
    public void allSharesBtFunction(View V){
    	new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), false).execute(null, (Void[]) null);
    }
    @Override
    public void shareCollectionBtFunction(View V){
    	ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
    	startActivity(new Intent().setClass(ctx, ShareCollectionActivity.class));
    }
    
	/**
	 * Pager pages are numbered 0, 1 and 2; this works only if onCreate set mIndicator.
	 */
	public void gotoIntro2(View V){
		mIndicator.setCurrentItem(1);
	}
	public void gotoIntro3(View V){
		mIndicator.setCurrentItem(2);
	}
	
	public void gotoStart(View V){
		mIndicator.setCurrentItem(0);
	}
	


	@Override
	protected void setMenuResource() {
		// -1 is stored as the menu resource for this screen.
		menuResource = -1;
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
	}

}
