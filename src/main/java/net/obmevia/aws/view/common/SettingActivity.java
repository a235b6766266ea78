/*
 * Shows account details and cache size and lets the user change photo and video auto-upload,
 * browse sort order, Wi-Fi-only transfers, space display, a lock password, logout and exit.
 * Handlers change shared static records on the application class (account setting, local setting,
 * the config for key "0", service interfaces) and persist them through sqlite helpers or
 * SharedPreferences "aws". onResume either goes to the splash screen or calls refreshData, which
 * binds views and starts getUIdataTask to load account data. Picking auto-upload opens a folder
 * picker handled in onActivityResult; onDestroy saves the setting and starts or stops media upload
 * to match.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.brireria.webstorage.util.ADialog;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import net.obmevia.aws.ansytask.CacheClearTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.InitAutoUploadTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.sqlite.entity.AccInfo;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.SettingTransformActivity;
import net.obmevia.aws.view.navigate.DownloadQueueActivity;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;
import net.obmevia.aws.view.navigate.UploadQueueActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

/**
 * The activity itself is the listener for the Wi-Fi limit radio group, registered in refreshData;
 * the sort radio group gets its own listener inside getUIdataTask.
 */
public class SettingActivity extends AWSBaseSherlockActivity implements RadioGroup.OnCheckedChangeListener {
    private final static String TAG = "Setting";
    /**
     * Application instance, assigned in getUIdataTask.doInBackground.
     */
    ASUSWebstorage application;
    private Handler handler = new Handler();
    private ProgressDialog mdialog;
    /**
     * Context used for dialogs, intents and helper calls; set to this in onCreate and again in
     * refreshData.
     */
    Context ctx;
    SharedPreferences mPrefs;

    /**
     * Inserted as the link target of the special link in referralFunction's email body.
     */
    private String referralUrl;

    private Button logoutBt;
    private ImageButton helpBt;

    /**
     * Set true just before the lock password screen is launched in pwdSetting, and reset to false
     * on each onCreate.
     */
    private boolean isPwdSettingMode;

    private RadioGroup stp_grp = null;
    private RadioButton stp_sqs = null;
    private RadioButton stp_fts = null;

    private LinearLayout userDataBlock = null;
    private LinearLayout userDataProcess = null;

    private LinearLayout offlineSubSetting = null;

    private CheckBox displayMyBackup = null;
    private CheckBox displayMyCollection = null;
    private CheckBox mediaAutoUpload = null;
    private CheckBox oldMediaUpload = null;

    /**
     * Last auto-upload init task started; kept so a new request can cancel one that is still
     * running before replacing it.
     */
    private InitAutoUploadTask initAutoUploadTask;

    /**
     * Built inside the first-auto-upload dialog in onActivityResult and read by that dialog's
     * positive button to choose between autoNowUploadAction and autoLaterUploadAction.
     */
    private CheckBox confirmCheckBox = null;
    /**
     * Set by offlineSetting and offlineFileTypeSetting when the user changes an offline option.
     */
    private boolean isOfflineSettingChg = false;

    private String googleAnalytics = "0000";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPwdSettingMode = false;
        ctx = this;
        // initSetting must run first because it sets the layout that every findViewById call below
        // depends on.
        initSetting();

        // On a home-box build only the free space row is shown; the total and used rows are
        // hidden.
        if(Res.isHomeBox(this)){
            findViewById(Res.id.totalSpaceLayout).setVisibility(View.GONE);
            findViewById(Res.id.freeSpaceLayout).setVisibility(View.VISIBLE);
            findViewById(Res.id.useSpaceLayout).setVisibility(View.GONE);
        }else if(AWSFunction.isASUSPackageExist(this, "com.teltario.service.AccountAuthenticator")){
            ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
            if(ASUSWebstorage.accSetting==null  || ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)){
                Log.e("SettingActivity", "count empty");
                Intent it = new Intent(this, SettingTransformActivity.class);
                startActivity(it);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The config is re-read on each resume; if it is stale or either service interface is not
        // bound, the splash screen takes over instead of refreshing views with missing data.
        apicfg = ASUSWebstorage.getApiCfg("0");
        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg) || ASUSWebstorage.awsInterface==null || ASUSWebstorage.downloadInterface==null ){
            ASUSWebstorage.goSplash(this);
        }else{
            // The introduction section follows the showIntroduction boolean resource, and only
            // when that view exists in the layout.
            if(findViewById(Res.id.awsFaqSwitch)!=null){
                if(getResources().getBoolean(Res.bool.showIntroduction)){
                    findViewById(Res.id.awsFaqSwitch).setVisibility(View.VISIBLE);
                }else{
                    findViewById(Res.id.awsFaqSwitch).setVisibility(View.GONE);
                }
            }
            refreshData();
        }
    }

    private void initSetting() {
        // The theme is applied before setContentView so the inflated layout uses it; the action
        // bar shows the settings title without an up arrow.
        setTheme(Res.style.Theme_Sherlock_Light);
        getSupportActionBar().setTitle(Res.string.tab_seeting_butt);
        setContentView(Res.layout.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Persists the media auto-upload fields. An unchecked auto-upload box sets both folders to
     * -999, and any photo folder of zero or below turns photo and video auto-upload off; so
     * unchecked gives folder -999, which then forces both flags to 0 before the update is written.
     * If the account setting, the service interface or the check box is missing, nothing is saved
     * and only a log line is written.
     */
    private void saveAccSetting() {
        if (ASUSWebstorage.accSetting != null && ASUSWebstorage.awsInterface != null
                && mediaAutoUpload != null) {
            if (!mediaAutoUpload.isChecked()) {
                ASUSWebstorage.accSetting.photoUploadFolder = -999;
                ASUSWebstorage.accSetting.videoUploadFolder = -999;
            }
            if (ASUSWebstorage.accSetting.photoUploadFolder <= 0) {
                ASUSWebstorage.accSetting.autoUploadPhoto = 0;
                ASUSWebstorage.accSetting.autoUploadVideo = 0;
            }
            AccSettingHelper.updateMediaAutoUpload(ASUSWebstorage.applicationContext,
                    ASUSWebstorage.accSetting);
        } else {
            if (ASUSWebstorage.accSetting == null)
                Log.e("SettingActivity", "accSetting null!!!");
            else if (ASUSWebstorage.awsInterface == null)
                Log.e("SettingActivity", "awsInterface null!!!");
        }
    }

    @Override
    protected void onDestroy() {
        // The setting is saved first so the service call below matches what was just persisted: a
        // positive autoUploadPhoto starts media upload, zero or below stops it. A RemoteException
        // from the service is printed and ignored.
        saveAccSetting();
        if (ASUSWebstorage.accSetting != null && ASUSWebstorage.awsInterface != null
                && (ASUSWebstorage.accSetting.autoUploadPhoto > 0)) {

            try {
                ASUSWebstorage.awsInterface.startMediaUpload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (ASUSWebstorage.accSetting != null && ASUSWebstorage.awsInterface != null
                && (ASUSWebstorage.accSetting.autoUploadPhoto <= 0)) {
            try {
                ASUSWebstorage.awsInterface.stopMediaUpload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Local settings, including the space display flags changed in spaceSetting, are written
        // each time the screen leaves the foreground.
        LocalSettingHelper.saveSetting(ctx, ASUSWebstorage.localSetting);
    }

    /**
     * Rebinds every settings view from current state and starts getUIdataTask to load account data
     * in the background. Because onResume calls it, values changed on other screens show up when
     * the user returns.
     */
    public void refreshData() {
        ctx = this;
        // When the camera package is present, a system setting value of 0 for the webstorage
        // auto-upload key turns photo and video auto-upload off and saves that. A missing key
        // raises SettingNotFoundException, which is only printed.
        if (AWSFunction.isPackageNormalExist(this, "com.teltario.camera")) {
            try {
                if (Settings.System.getInt(getContentResolver(), "setting_autoupload_webstorage") == 0) {
                    if (ASUSWebstorage.accSetting != null) {
                        ASUSWebstorage.accSetting.autoUploadPhoto = 0;
                        ASUSWebstorage.accSetting.autoUploadVideo = 0;

                        AccSettingHelper.saveSetting(ctx.getApplicationContext(),
                                ASUSWebstorage.accSetting);
                    }
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The offline view section is hidden when the config disables download-and-open.
        if(ASUSWebstorage.getApiCfg("0").enableDownloadAndOpen == 0){
            findViewById(Res.id.offlineViewSwitch).setVisibility(View.GONE);
        }
        SharedPreferences settings=getSharedPreferences("aws",0);
        // The saved choice is restored before the listener is attached, so on the first call
        // restoring it does not run onCheckedChanged and its upload-queue side effects.
        if(settings.getBoolean("wifi_limit", false)){
        	((RadioButton)findViewById(Res.id.setting_only_wifi_rbn)).setChecked(true);
        }else{
        	((RadioButton)findViewById(Res.id.setting_no_internet_limit_rbn)).setChecked(true);
        }
        ((RadioGroup)findViewById(Res.id.setting_internet_status_rgp)).setOnCheckedChangeListener(this);
        // The tutorial switch state set here does not last: initSpaceSetting, called later in this
        // method, hides it.
        if (ASUSWebstorage.showToturialSwitch) {
            findViewById(Res.id.toturialSwitch).setVisibility(View.VISIBLE);
        } else {
            findViewById(Res.id.toturialSwitch).setVisibility(View.GONE);
        }
        initSpaceSwitch();
        userDataBlock = (LinearLayout) findViewById(Res.id.user_data_block);
        userDataProcess = (LinearLayout) findViewById(Res.id.user_data_process);

        stp_grp = (RadioGroup) findViewById(Res.id.stp_grp);
        stp_sqs = (RadioButton) findViewById(Res.id.stp_sqs);
        stp_fts = (RadioButton) findViewById(Res.id.stp_fts);

        // The task has to start after userDataBlock, userDataProcess and the sort radios are
        // looked up, since its progress callback toggles those blocks and its background step
        // attaches a listener to stp_grp.
        new getUIdataTask().execute(null, null);

        logoutBt = (Button) findViewById(Res.id.present_logout);
        helpBt = (ImageButton) findViewById(Res.id.present_help);

        // Stored sort values map to radios: 1 and unknown values check stp_sqs, and 3 checks
        // stp_fts. Value 2 also checks stp_fts, but it rewrites the stored value to sort 3 with
        // descending flag 1.
        if (ASUSWebstorage.accSetting != null) {
            switch (ASUSWebstorage.accSetting.browseSort) {
            case 1:
                stp_sqs.setChecked(true);
                break;
            case 2:
                stp_fts.setChecked(true);
                updateBrowseSort(apicfg.userid, 3, 1);
                break;
            case 3:
                stp_fts.setChecked(true);
                break;
            default:
                stp_sqs.setChecked(true);
                break;
            }
        }

        // With OpenID login the logout button is shown and the help button is hidden; otherwise it
        // is the other way round.
        if (getResources().getBoolean(Res.bool.use_open_id)) {
            logoutBt.setVisibility(View.VISIBLE);
            helpBt.setVisibility(View.GONE);
        } else {
            logoutBt.setVisibility(View.GONE);
            helpBt.setVisibility(View.VISIBLE);
        }

        // These views must be bound before initSpaceSetting and initUploadSetting, which set their
        // checked states.
        offlineSubSetting = (LinearLayout)findViewById(Res.id.offline_subsetting);
        displayMyBackup = (CheckBox)findViewById(Res.id.displayMyBackup);
        displayMyCollection = (CheckBox)findViewById(Res.id.displayMyCollection);
        mediaAutoUpload = (CheckBox)findViewById(Res.id.mediaAutoUpload);
        oldMediaUpload = (CheckBox)findViewById(Res.id.oldMediaUpload);

        initSpaceSetting();
        initUploadSetting();

        // The password check box is ticked only when the stored account info has a non-empty key
        // password.
        if (AccInfoHelper.getAccInfo(this) != null) {
            AccInfo accInfo = AccInfoHelper.getAccInfo(this);
            if (accInfo.keyPwd == null || accInfo.keyPwd.length() <= 0) {
                ((CheckBox) findViewById(Res.id.setting_pwd_setting_check)).setChecked(false);
            } else {
                ((CheckBox) findViewById(Res.id.setting_pwd_setting_check)).setChecked(true);
            }
        }
    }

    @Override
    public void backFunction(View v) {
        // Finishing returns to the previous screen; onKeyDown also routes the back key here.
        this.finish();
    }

    public void goUploadQueue(View v){
        startActivity(new Intent().setClass(ctx, UploadQueueActivity.class));
    }

    /**
     * Restarts the first-use tutorial: it sets the in-memory flag and the stored flag to 1, goes
     * home and closes settings.
     */
    public void toturialSetting(View v) {
        ASUSWebstorage.isFirstTimeToUse = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 1);
        ASUSWebstorage.goHome(ctx);
        this.finish();
    }

    public void goDownloadQueue(View v){
        startActivity(new Intent().setClass(ctx, DownloadQueueActivity.class));
    }

    public void goOfflineSetting(View v){
        startActivity(new Intent().setClass(ctx, OfflineSettingActivity.class));
    }

    public void goChangePassword(View v){
        startActivity(new Intent().setClass(ctx, ChangePasswordActivity.class));
    }

    /**
     * Toggles the general settings block between VISIBLE and GONE, and does nothing if the view is
     * absent. The two handlers below do the same for their own sections.
     */
    public void genSetSwitch(View v) {
        if (findViewById(Res.id.genSet) != null) {
            if (findViewById(Res.id.genSet).getVisibility() == View.VISIBLE) {
                findViewById(Res.id.genSet).setVisibility(View.GONE);
            } else {
                findViewById(Res.id.genSet).setVisibility(View.VISIBLE);
            }
        }
    }

    public void awsFaqSwitch(View v) {
        if (findViewById(Res.id.awsFaqSwitch) != null) {
            if (findViewById(Res.id.awsFaqSwitch).getVisibility() == View.VISIBLE) {
                findViewById(Res.id.awsFaqSwitch).setVisibility(View.GONE);
            } else {
                findViewById(Res.id.awsFaqSwitch).setVisibility(View.VISIBLE);
            }
        }
    }

    public void offlineViewSwitch(View v) {
        if (findViewById(Res.id.offlineViewSwitch) != null) {
            if (findViewById(Res.id.offlineViewSwitch).getVisibility() == View.VISIBLE) {
                findViewById(Res.id.offlineViewSwitch).setVisibility(View.GONE);
            } else {
                findViewById(Res.id.offlineViewSwitch).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The whole space section is hidden only when both the mycollectionchecked and mybackupchecked
     * resources are false. Each check box whose resource is false has its parent row hidden and is
     * unchecked.
     */
    private void initSpaceSwitch() {
        if ((!getResources().getBoolean(Res.bool.mycollectionchecked) && !getResources().getBoolean(Res.bool.mybackupchecked))) {
            findViewById(Res.id.spaceSwitch).setVisibility(View.GONE);
        } else {
            findViewById(Res.id.spaceSwitch).setVisibility(View.VISIBLE);
        }
        displayMyBackup = (CheckBox) findViewById(Res.id.displayMyBackup);
        displayMyCollection = (CheckBox) findViewById(Res.id.displayMyCollection);
        if(!getResources().getBoolean(Res.bool.mybackupchecked)){
            ((View)displayMyBackup.getParent()).setVisibility(View.GONE);
            displayMyBackup.setChecked(false);
        }
        if(!getResources().getBoolean(Res.bool.mycollectionchecked)){
            ((View)displayMyCollection.getParent()).setVisibility(View.GONE);
            displayMyCollection.setChecked(false);
        }
    }

    @SuppressWarnings("deprecation")
    private void initSpaceSetting() {
        Log.e("SettingActivity", "initSpaceSetting");

        Log.e("SettingActivity", "!ASUSWebstorage.showToturialSwitch");
        findViewById(Res.id.toturialSwitch).setVisibility(View.GONE);
        // Any exception while reading package info is logged with its message, and the rest of the
        // setup continues.
        try {
            Log.e("SettingActivity", "try");
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getApplicationInfo().packageName, 0);
            ApplicationInfo ai = pi.applicationInfo;
            if (((ai.flags & 262144) == 262144) && Build.VERSION.SDK_INT < 11) {
                findViewById(Res.id.toturialSwitch).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("SettingActivity", e.getMessage());
        }

        if (ASUSWebstorage.getLocalSetting() != null) {
            Log.e("SettingActivity", "LocalSetting not null.");
            Log.e("SettingActivity", "Back: " + ASUSWebstorage.getLocalSetting().showmybackup);
            Log.e("SettingActivity", "Collection: " + ASUSWebstorage.getLocalSetting().showmycollection);
            if (ASUSWebstorage.getLocalSetting().showmybackup == 0) {
                displayMyBackup.setChecked(false);
            } else {
                displayMyBackup.setChecked(true);
            }
            if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
                displayMyCollection.setChecked(false);
            } else {
                displayMyCollection.setChecked(true);
            }
        } else {
            Log.e("SettingActivity", "LocalSetting null!!!!");
        }
    }

    /**
     * Creates an account setting for the current user if none exists, then sets both upload boxes.
     * The second test decides their final checked state: both end up checked exactly when the
     * photo folder is positive and autoUploadPhoto is non-zero. For example, folder 42 with
     * autoUploadPhoto 1 and autoUploadVideo 0 fails the first test, whose sum must exceed 1, yet
     * ends with both boxes checked.
     */
    private void initUploadSetting() {
        if (ASUSWebstorage.accSetting == null) {
            ASUSWebstorage.accSetting = new AccSetting(ASUSWebstorage.getApiCfg("0").userid);
        }
        if (ASUSWebstorage.accSetting != null) {

            if (ASUSWebstorage.accSetting.autoUploadPhoto
                    + ASUSWebstorage.accSetting.autoUploadVideo > 1
                    && ASUSWebstorage.accSetting.photoUploadFolder > 0) {
                mediaAutoUpload.setChecked(true);
                oldMediaUpload.setEnabled(true);
            } else {
                mediaAutoUpload.setChecked(false);
                oldMediaUpload.setChecked(false);
            }

            if (ASUSWebstorage.accSetting.photoUploadFolder > 0
                    && ASUSWebstorage.accSetting.autoUploadPhoto != 0) {
                oldMediaUpload.setChecked(true);
                mediaAutoUpload.setChecked(true);
            } else {
                oldMediaUpload.setChecked(false);
                mediaAutoUpload.setChecked(false);
            }
        }
    }

    /**
     * Writes the sort field and the descending flag into the shared account setting, then persists
     * only the sort columns.
     */
    private void updateBrowseSort(String uid, int sort, int sordByDesc) {
        ASUSWebstorage.accSetting.browseSort = sort;
        ASUSWebstorage.accSetting.browseSortByDesc = sordByDesc;
        AccSettingHelper.updateBrowseSort(ctx.getApplicationContext(), ASUSWebstorage.accSetting);
    }

    /**
     * Marks the offline setting as changed, hides the offline sub-settings and clears the offline
     * root path in the account setting.
     */
    public void offlineSetting(View v) {
        isOfflineSettingChg = true;
        offlineSubSetting.setVisibility(View.GONE);
        ASUSWebstorage.accSetting.offlineRootStr = null;
    }

    public void offlineFileTypeSetting(View v){
        isOfflineSettingChg = true;
    }

    /**
     * Copies the two space boxes into the local setting as 1 or 0; onPause writes the record to
     * storage.
     */
    public void spaceSetting(View v) {
        ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
        if (displayMyBackup.isChecked()) {
            ASUSWebstorage.localSetting.showmybackup = 1;
        } else {
            ASUSWebstorage.localSetting.showmybackup = 0;
        }
        if (displayMyCollection.isChecked()) {
            ASUSWebstorage.localSetting.showmycollection = 1;
        } else {
            ASUSWebstorage.localSetting.showmycollection = 0;
        }
        switchMenuSpaceDisplay();
    }

    /**
     * Checking the box turns on photo and video auto-upload, enables the existing-media option
     * with its stored state, saves, and opens the folder picker whose result onActivityResult
     * handles. Unchecking clears both flags, writes 0 to the system auto-upload key that
     * refreshData reads, and saves.
     */
    public void mediaAutoUploadSetting(View v) {
        if(ASUSWebstorage.accSetting!=null){
            if (mediaAutoUpload.isChecked()) {
                ASUSWebstorage.accSetting.autoUploadPhoto = 1;
                ASUSWebstorage.accSetting.autoUploadVideo = 1;
                oldMediaUpload.setEnabled(true);
                if (ASUSWebstorage.accSetting.uploadOldMedia == 1) {
                    oldMediaUpload.setChecked(true);
                } else {
                    oldMediaUpload.setChecked(false);
                }
                AccSettingHelper.saveSetting(ctx.getApplicationContext(), ASUSWebstorage.accSetting);
                selectAutoUploadFolder(v);
            } else {
                ASUSWebstorage.accSetting.autoUploadPhoto = 0;
                ASUSWebstorage.accSetting.autoUploadVideo = 0;
                Settings.System.putInt(getContentResolver(), "setting_autoupload_webstorage", 0);
                AccSettingHelper.saveSetting(ctx.getApplicationContext(), ASUSWebstorage.accSetting);
            }
        }
    }


    /**
     * Opens the folder picker with request code 0. It preselects the current photo folder when
     * that is positive, otherwise the sync folder root with its display label. autoUploadOldData
     * is reset so that only the dialog choice can turn it on again.
     */
    public void selectAutoUploadFolder(View v) {
        if (ASUSWebstorage.accSetting != null) {
            Intent intent = new Intent();
            intent.putExtra("windowtitle", ctx.getString(Res.string.window_choose_upload_location));
            intent.putExtra("rulesave", getString(Res.string.btn_complete));
            intent.setClass(ctx, SelectTargetFolderActivity.class);
            if (ASUSWebstorage.accSetting.photoUploadFolder > 0) {
                intent.putExtra("currentTargetFolder",String.valueOf(ASUSWebstorage.accSetting.photoUploadFolder));
            } else {
                intent.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
                intent.putExtra("currentTargetFolderDisplay", getString(Res.string.navigate_root_my_syncfolder));
            }
            autoUploadOldData = false;
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes 1 to 5 come from the password screen and need no handling here
        if (resultCode != 1 && resultCode != 2 && resultCode != 3 && resultCode != 5 && resultCode != 4) {
            // Only request 0 with RESULT_OK and data is processed here. Any other result outside 1
            // to 5, such as a cancelled picker, turns off photo and video auto-upload and unchecks
            // the box.
            if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
                switch (requestCode) {
                case 0:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String autoUploadFolder = bundle.getString("currentTargetFolder");
                        String autoUploadFolderDisplay = bundle.getString("currentTargetFolderDisplay");
                        if (ASUSWebstorage.accSetting != null) {
                            // On the first auto-upload, a dialog asks whether existing photos
                            // should be uploaded too. show() does not block, so the folder fields
                            // below are set before the user answers, and the chosen action then
                            // saves those values.
                            if (ASUSWebstorage.accSetting.firstAutoUpload == 0) {
                                LinearLayout autoCheckLayout = new LinearLayout(this);
                                autoCheckLayout.setOrientation(LinearLayout.HORIZONTAL);
                                autoCheckLayout.setGravity(Gravity.CENTER);
                                confirmCheckBox = new CheckBox(this);
                                autoCheckLayout.addView(confirmCheckBox);
                                TextView checkText = new TextView(this);
                                checkText.setText(Res.string.instant_upload_checkbox_exist_photos);
                                autoCheckLayout.addView(checkText);
                                if (ctx != null) {
                                    new AlertDialog.Builder(ctx)
                                            .setTitle(Res.string.widget_name)
                                            .setMessage(Res.string.popup_msg_confirm_upload)
                                            .setView(autoCheckLayout)
                                            .setPositiveButton(Res.string.btn_complete,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            if (confirmCheckBox.isChecked()) {
                                                                autoNowUploadAction();
                                                            } else {
                                                                autoLaterUploadAction();
                                                            }
                                                        }
                                                    }).show();
                                }

                            } else if (ASUSWebstorage.accSetting.autoUploadPhoto == 1) {
                                ASUSWebstorage.accSetting.photoUploadFolder = Long
                                        .parseLong(autoUploadFolder);
                                ASUSWebstorage.accSetting.videoUploadFolder = Long
                                        .parseLong(autoUploadFolder);
                                autoLaterUploadAction();
                            }
                            // Both folders take the picked id on every path; a picked id of 1234
                            // sets the photo and video folders to 1234.
                            ASUSWebstorage.accSetting.photoUploadFolder = Long
                                    .parseLong(autoUploadFolder);
                            ASUSWebstorage.accSetting.videoUploadFolder = Long
                                    .parseLong(autoUploadFolder);

                        }
                        // A negative folder id turns auto-upload off and disables the
                        // existing-media option.
                        if (ASUSWebstorage.accSetting.photoUploadFolder < 0) {
                            ASUSWebstorage.accSetting.autoUploadPhoto = 0;
                            ASUSWebstorage.accSetting.autoUploadVideo = 0;
                            oldMediaUpload.setEnabled(false);
                        }
                    }
                    break;
                }
            }else{
                ASUSWebstorage.accSetting.autoUploadPhoto = 0;
                ASUSWebstorage.accSetting.autoUploadVideo = 0;
                mediaAutoUpload.setChecked(false);
            }
        }
    }

    /**
     * Builds an HTML email with the referral link and a video link, with a subject formatted from
     * the user id, and opens a chooser so the user can pick a mail app.
     */
    public void referralFunction(View v) {
        Intent it = new Intent(android.content.Intent.ACTION_SEND);
        it.setType("text/html");
        String[] tos = { "" };
        it.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        String initData = getString(Res.string.Referral_email_content1) + "<br>"
                + getString(Res.string.Referral_email_content2) + "<br><a href = '" + referralUrl
                + "'>" + getString(Res.string.Referral_special_link)
                + "</a><a href='http://www.youtube.com/user/examplechannel?feature=mhsn#p/u/5/zpLTDeSx8aU'>"
                + getString(Res.string.Referral_vedio_link) + "</a>";
        it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(initData));
        it.putExtra(Intent.EXTRA_SUBJECT,
                String.format(getString(Res.string.Referral_email_title), apicfg.userid));
        startActivity(Intent.createChooser(it, "Choose Email Client"));
    }

    /**
     * Opens the video page in the default browser.
     */
    public void watchAWSVideo(View v) {
        String urlStr = "https://www.cloudapp.example/navigate/clips/?n=0";
        Uri uri = Uri.parse(urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Opens a mail app addressed to support, with the subject formatted from the user id.
     */
    public void faqFunction(View v) {
        Uri uri = Uri.parse("mailto:contact@cloudapp.example");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_SUBJECT,
                String.format(getString(Res.string.Feedback_email_title), apicfg.userid));
        startActivity(Intent.createChooser(it, "Choose Email Client"));
    }

    /**
     * Opens the forum page in the default browser.
     */
    public void feedBackFunction(View v) {
        String urlStr = "http://forum.cloudapp.example";
        Uri uri = Uri.parse(urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Shows the bundled license text in a dialog. Any failure while reading the asset or building
     * the dialog is swallowed, so nothing appears.
     */
    public void licenceFunction(View v) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(Res.string.setting_open_source_license)
                    .setMessage(
                            ((ASUSWebstorage) getApplicationContext())
                                    .getAssetString("licence.txt"))
                    .setIcon(1).show();
        } catch (Exception e) {

        }
    }

    /**
     * Picks the logout hint: the general text by default and on private-cloud or home-box builds,
     * and the account-specific text when the account authenticator package exists.
     */
    public void helpFunction(View v) {
        String message = getString(Res.string.logout_hint_message);
        if(Res.isPrivateCloud(this) || Res.isHomeBox(this)){
            message =  getString(Res.string.logout_hint_message);
        }else if(AWSFunction.isASUSPackageExist(this, "com.teltario.service.AccountAuthenticator")){
            message =  getString(Res.string.logout_hint_message_asus);
        }
        ADialog.showMessage(this, getString(Res.string.logout_hint_title), message);
    }

    /**
     * After the user confirms, the local account file is deleted, the logout flag is set before
     * logout runs, and the screen closes.
     */
    public void logoutFunction(View v) {
        new AlertDialog.Builder(ctx).setMessage(Res.string.logout_confirm)
                .setPositiveButton(Res.string.dialog_really_logout_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tryDeleteAccInfo();
                        ASUSWebstorage.logoutflg = true;
                        ASUSWebstorage.logout(ctx);
                        finish();
                    }
                }).setNegativeButton(Res.string.dialog_really_logout_no, null).show();
    }

    /**
     * Runs the cache clear task only when the cache folder exists, handing it the cache size
     * label.
     */
    public void clearCacheFunction(View v) {
        if (ASUSWebstorage.cacheRoot.exists()) {
            new CacheClearTask(ctx, (TextView) findViewById(Res.id.cacheUsed)).execute(null, (Void) null);
        }
    }

    /**
     * Asks for confirmation before exitAp; cancel does nothing.
     */
    public void exitFunction(View v) {
        new AlertDialog.Builder(ctx).setTitle(Res.string.exit_confirm_title)
                .setMessage(Res.string.exit_confirm)
                .setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ASUSWebstorage.exitAp(ctx);
                    }
                }).setNegativeButton(Res.string.app_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Builds the account info path under the external storage root only when storage is mounted,
     * and deletes the file if it exists. Any error during deletion is ignored.
     */
    private void tryDeleteAccInfo(){
        File awsacc = null;
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            awsacc = new File(ExternalStorageHandler.getSdRoot() +  "/asus/webstorage/account.info");
        }
        try{
            if(awsacc!=null && awsacc.exists()){
                awsacc.delete();
            }
        }catch(Exception ex){}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            backFunction(null);
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Background loader for the account block. doInBackground refreshes the token when needed and
     * fetches quota if it is missing. Progress 0 shows the loading view and 100 shows the data
     * block. onPostExecute fills the views for result 1 and shows a server error dialog for result
     * 0.
     */
    private class getUIdataTask extends AWSBaseBaseAsynTask {
        ProgressDialog _mdialog;

        AsyncTask task;

        String error = null;

        Date expireDate;

        /**
         * Current year counted as years since 1900, the same base that Date's deprecated
         * constructor uses for expire[0].
         */
        int nowY = 0;

        /**
         * Expiry parts in the form the Date constructor takes: year minus 1900, zero-based month,
         * day, hour, minute, second.
         */
        int[] expire = new int[6];

        /**
         * Cache folder size in bytes, summed by getFileSize.
         */
        long cacheUsed = 0;

        @Override
        protected Integer doInBackground(Void... params) {
            task = this;
            // Progress 0 is delivered on the UI thread and replaces the data block with the
            // loading view.
            publishProgress(0);

            cacheUsed = getFileSize(ASUSWebstorage.cacheRoot);

            nowY = new Date().getYear();
            application = (ASUSWebstorage) getApplication();
            SettingActivity.this.apicfg = ASUSWebstorage.getApiCfg("0");

            if (SettingActivity.this.apicfg != null && SettingActivity.this.apicfg.userid != null
                    && SettingActivity.this.apicfg.getToken() != null) {
                // With password login the config is validated and, when online, a new token is
                // requested; OpenID login skips both steps. The config is read again afterwards to
                // pick up any change.
                if (!getResources().getBoolean(Res.bool.use_open_id)) {
                    LoginHandler.validateApiCfg(SettingActivity.this.apicfg);
                    if(ASUSWebstorage.haveInternet()){
                        LoginHandler.requestToken(SettingActivity.this.apicfg);
                    }
                }
                SettingActivity.this.apicfg = ASUSWebstorage.getApiCfg("0");
                // The sort radio listener stores sort 1 with descending 0 for stp_sqs, and sort 3
                // with descending 1 for stp_fts.
                if (stp_grp != null) {
                    stp_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (checkedId == stp_sqs.getId()) {
                                updateBrowseSort(SettingActivity.this.apicfg.userid, 1, 0);
                            } else if (checkedId == stp_fts.getId()) {
                                updateBrowseSort(SettingActivity.this.apicfg.userid, 3, 1);
                            }
                        }
                    });
                }

                // Spaces and colons become dashes so one split yields every part; a value in
                // year-month-day hour:minute:second form gives six parts, with year Y stored as Y
                // minus 1900 and month M as M minus 1. A date with three parts leaves the time at
                // midnight; fewer than three parts leave expire unchanged.
                String[] expireStr = SettingActivity.this.apicfg.expireDate.replace(" ", "-").replace(":", "-")
                        .split("-");
                if (expireStr.length >= 3) {
                    expire[0] = Integer.valueOf(expireStr[0]) - 1900;
                    expire[1] = Integer.valueOf(expireStr[1]) - 1;
                    expire[2] = Integer.valueOf(expireStr[2]);

                    if (expireStr.length == 6) {
                        expire[3] = Integer.valueOf(expireStr[3]);
                        expire[4] = Integer.valueOf(expireStr[4]);
                        expire[5] = Integer.valueOf(expireStr[5]);
                    } else {
                        expire[3] = 0;
                        expire[4] = 0;
                        expire[5] = 0;
                    }
                }

                // Used quota is fetched only when the config lacks it. The response supplies used
                // capacity and free disk space, and the config is saved even if the call threw.
                if (SettingActivity.this.apicfg.usedquota == null || SettingActivity.this.apicfg.usedquota.length() <= 0) {
                    GetAccountInfoHelper apihelper = new GetAccountInfoHelper();
                    
                    GetAccountInfoResponse accresponse;
                    
                    try {
                        accresponse = (GetAccountInfoResponse)apihelper.process(SettingActivity.this.apicfg);
                        
                        SettingActivity.this.apicfg.usedquota = Long.toString(accresponse.getUsedcapacity());
                        SettingActivity.this.apicfg.setDiskFreeSpace(accresponse.getDiskFreeSpace());
                    } catch (APIException e) {

                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    
                    ASUSWebstorage.saveApiCfg("0", SettingActivity.this.apicfg);
                }

                // Result 1 means the config had a user id and a token, so the data views can be
                // filled; result 0 leads to the error dialog.
                publishProgress(100);
                return 1;
            } else {
                publishProgress(100);
                return 0;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (_mdialog != null && _mdialog != null) {
                try {
                    _mdialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Progress is 0 at the start and 100 at the end, so any non-zero value brings the data
            // block back.
            if (progress[0] == 0) {
                userDataBlock.setVisibility(View.GONE);
                userDataProcess.setVisibility(View.VISIBLE);
            } else {
                userDataBlock.setVisibility(View.VISIBLE);
                userDataProcess.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The version label drops the last dot-separated part, so a.b.c.d is shown as a.b.c;
            // when no client version is set, the label shows null.
            String versionStr = null;
            if (ASUSWebstorage.clientversion != null
                    && ASUSWebstorage.clientversion.trim().length() > 0) {
                versionStr = ASUSWebstorage.clientversion.substring(0,
                        ASUSWebstorage.clientversion.lastIndexOf("."));
            }
            TextView text = (TextView) findViewById(Res.id.version_value);
            text.setText(getString(Res.string.present_about) + " ("
                    + getString(Res.string.present_version) + versionStr + ")");

            if (result == 1) {
                // The expire parts built in doInBackground are passed to the deprecated Date
                // constructor.
                expireDate = new Date(expire[0], expire[1], expire[2], expire[3], expire[4],
                        expire[5]);
                ((TextView) findViewById(Res.id.accname_value)).setText(SettingActivity.this.apicfg.userid);
                ((TextView) findViewById(Res.id.capacity_value))
                        .setText(displayCapacity(SettingActivity.this.apicfg.capacity));

                ((TextView) findViewById(Res.id.cacheUsed))
                        .setText(getString(Res.string.present_cache) + " " + AWSFunction.getSizeDisp(cacheUsed));
                ((TextView) findViewById(Res.id.used_capacity_value))
                        .setText(displayCapacity(SettingActivity.this.apicfg.usedquota));
                ((TextView) findViewById(Res.id.free_value))
                        .setText(displayCapacity(Long.toString(SettingActivity.this.apicfg.getDiskFreeSpace())));
                View expiredDateLayout = (View) findViewById(Res.id.expiredDateLayout);
                TextView titleView = (TextView) findViewById(Res.id.expired_title);
                TextView valueView = (TextView) findViewById(Res.id.expired_value);
                // An expiry more than 50 years after the current year hides the expiry row;
                // otherwise the expiry is shown in the default date format.
                if (expire[0] - nowY > 50) {
                    expiredDateLayout.setVisibility(View.GONE);
                } else {
                    DateFormat dateFormat = DateFormat.getDateInstance();
                    valueView.setText(dateFormat.format(expireDate));
                    expiredDateLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (SettingActivity.this.ctx != null) {
                    new AlertDialog.Builder(SettingActivity.this.ctx)
                            .setTitle(Res.string.dialog_login_fail_empty_title)
                            .setMessage(Res.string.dialog_na_server)
                            .setIcon(1)
                            .setPositiveButton(Res.string.app_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }
            }
        }

        /**
         * Adds up file lengths through subfolders recursively; a folder that does not exist gives
         * 0.
         */
        public long getFileSize(File folder) {
            long foldersize = 0;
            if (folder.exists()) {
                File[] filelist = folder.listFiles();
                for (int i = 0; i < filelist.length; i++) {
                    if (filelist[i].isDirectory()) {
                        foldersize += getFileSize(filelist[i]);
                    } else {
                        foldersize += filelist[i].length();
                    }
                }
            }
            return foldersize;
        }
    }

    /**
     * Returns the unlimited label unless the capacity parses to a value from 0 up to just below
     * 1.024E06, which getSettingSizeDisp formats. For example, 500 is formatted, while 2000000, a
     * negative value, null or a blank string all show unlimited. A non-numeric string throws
     * NumberFormatException.
     */
    private String displayCapacity(String capacity) {
        String capDsp = getString(Res.string.present_capacity_unlimited);
        if (capacity != null && capacity.trim().length() > 0) {
            Double capDouble = Double.parseDouble(capacity);
            if (capDouble < 1.024E06 && capDouble >= 0) {// larger values are shown
                                                         // as unlimited
                capDsp = AWSFunction.getSettingSizeDisp(capDouble);
            }
        }
        return capDsp;
    }

    /**
     * Passed to InitAutoUploadTask; it becomes true only when the user asks to upload existing
     * media as well.
     */
    private boolean autoUploadOldData = false;

    /**
     * Sets the old-media, first-upload and photo flags, saves, cancels any running init task and
     * starts a new one. A progress dialog shows from progress 0 until the next update. Result 1
     * reloads the account setting and starts media upload through the service.
     */
    private void autoNowUploadAction() {
        autoUploadOldData = true;
        ASUSWebstorage.accSetting.uploadOldMedia = 1;
        ASUSWebstorage.accSetting.firstAutoUpload = 1;
        ASUSWebstorage.accSetting.autoUploadPhoto = 1;
        saveAccSetting();
        if (initAutoUploadTask != null && !initAutoUploadTask.isCancelled()) {
            initAutoUploadTask.cancel(true);
        }
        initAutoUploadTask = (InitAutoUploadTask) new InitAutoUploadTask(ctx, autoUploadOldData) {
            ProgressDialog _mdialog;

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 1) {
                    ASUSWebstorage.getAccSetting(userid);
                    try {
                        ASUSWebstorage.awsInterface.startMediaUpload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (_mdialog != null) {
                    try {
                        _mdialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
            }

            // 后台耗时操作中被调用,通常是被publishProgress()激发。
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                if (values[0] == 0) {
                    try {
                        _mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name),
                                ctx.getString(Res.string.dialog_set_apply), true, false);
                    } catch (Exception ex) {
                    }
                } else {
                    if (_mdialog != null) {
                        try {
                            _mdialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        };
        initAutoUploadTask.execute(null, null);
    }

    /**
     * Does the same as autoNowUploadAction, but with uploadOldMedia 0 and autoUploadOldData false,
     * and without a progress dialog.
     */
    private void autoLaterUploadAction() {
        autoUploadOldData = false;
        ASUSWebstorage.accSetting.uploadOldMedia = 0;
        ASUSWebstorage.accSetting.firstAutoUpload = 1;
        ASUSWebstorage.accSetting.autoUploadPhoto = 1;
        saveAccSetting();
        if (initAutoUploadTask != null && !initAutoUploadTask.isCancelled()) {
            initAutoUploadTask.cancel(true);
        }
        initAutoUploadTask = (InitAutoUploadTask) new InitAutoUploadTask(ctx, autoUploadOldData) {

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 1) {
                    ASUSWebstorage.getAccSetting(userid);
                    try {
                        ASUSWebstorage.awsInterface.startMediaUpload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        initAutoUploadTask.execute(null, null);
    }
    /**
     * Both menu resources are set to -1 for this screen.
     */
    @Override
    protected void setMenuResource() {
        menuResource = -1;
    }

    @Override
    protected void setOrgMenuResource() {
        orgMenuRes = -1;
    }
    
    /**
     * Each navigation handler passes the config for key "0" and true to its task, except the
     * collaboration and search handlers, which open their screens directly.
     */
    @Override
    public void recentChangedBtFunction(View v) {
        new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void)null);
    }

    public void recentUploadBtFunction(View v) {
        new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void)null);
    }
    
    @Override
    public void shareCollaborationBtFunction(View v) {
        startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
    }
    
    @Override
    public void allSharesBtFunction(View v) {
        new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void)null);
    }
    
    public void saveSearchBtFunction(View v){
        new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void)null);
    }

    public void searchData(View v){
        ASUSWebstorage.goSearch(ctx);
    }
    
    @Override
    public void goSettingBtFunction(View v) {
        // The settings button calls toggle() while on this screen.
        toggle();
    }

    /**
     * Opens the password screen with status -1 when the box is now checked and -4 when unchecked,
     * using request code 9999; onActivityResult leaves result codes 1 to 5 unhandled.
     */
    public void pwdSetting(View v) {
        Intent it = new Intent(this, PwdKeyActivity.class);
        Bundle b = new Bundle();

        if (((CheckBox) v).isChecked()) {
            b.putInt("status", -1);
        } else {
            b.putInt("status", -4);
        }
        isPwdSettingMode = true;
        it.putExtras(b);
        startActivityForResult(it, 9999);
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The Wi-Fi-only choice is committed to preference wifi_limit before the reads below.
		if(checkedId==Res.id.setting_only_wifi_rbn){
			SharedPreferences sp=getSharedPreferences("aws",Context.MODE_PRIVATE);
			sp.edit().putBoolean("wifi_limit", true).commit();
		}else if(checkedId==Res.id.setting_no_internet_limit_rbn){
			SharedPreferences sp=getSharedPreferences("aws",Context.MODE_PRIVATE);
			sp.edit().putBoolean("wifi_limit", false).commit();
		}
        // With the service bound, isNetworkChange becomes true only when no upload item qualifies
        // under the new limit. When Wi-Fi-only is chosen without a Wi-Fi connection, uploading is
        // marked as stopped, and one thread waiting on uploadTaskLock is woken while uploadTasking
        // is cleared under the same lock.
        if (ASUSWebstorage.awsInterface != null) {
            Log.e("ConnectionChangeReceiver", "connect change");

            SharedPreferences sp=getSharedPreferences("aws",Context.MODE_PRIVATE);
            UploadItem ui=UploadQueueHelper.getTopUploadQueueItem(SettingActivity.this,apicfg.userid,sp.getBoolean("wifi_limit", false));
            AWSService.isNetworkChange = (ui==null)?true:false;
            if(sp.getBoolean("wifi_limit", false) && !AWSFunction.isWifiConnect(this)){
            	 AWSService.isUploading = false;
        	     synchronized (ASUSWebstorage.uploadTaskLock) {
             	    ASUSWebstorage.uploadTaskLock.notify();
             	    ASUSWebstorage.uploadTasking = false;
                 }
            }
        }
        // After each change, the offline download service, if bound, is asked to add an offline
        // download task.
        if(ASUSWebstorage.offlineInterface!=null){
            try {
                ASUSWebstorage.offlineInterface.addOfflineDonwloadTask();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
	}
}
