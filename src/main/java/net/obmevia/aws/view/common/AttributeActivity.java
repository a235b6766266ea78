/*
 * A navigation screen with buttons for recent changes, recent uploads, all shares, saved searches,
 * collaboration settings and home. The button handlers start an async task or an activity, and
 * each gets the static ctx as its context. On every resume, the backup and collection buttons are
 * shown or hidden according to flags in the local settings. Back finishes the screen, and a long
 * press of back is swallowed.
 */
package net.obmevia.aws.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseActivity;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class AttributeActivity extends AWSBaseActivity {

    static Context ctx = null;

    private ApiConfig apicfg;

    private static final String TAG = "AttributeActivity";

    /**
     * Back goes through backFunction, which finishes the activity, and the method then returns
     * false. Every other key is passed to the base class, and its result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean testResult = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backFunction(null);
                break;
            default:
                testResult = super.onKeyDown(keyCode, event);
                break;
        }

        return testResult;
    }

    /**
     * A long press of back does nothing and returns false without reaching the base class. Other
     * keys keep their default handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean testResult = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                testResult = super.onKeyLongPress(keyCode, event);
                break;
        }

        return testResult;
    }

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.m_attr);
        // ctx is static and holds this activity until it is destroyed. Every button handler
        // passes it to the task or intent it starts.
        ctx = this;

    }

    @Override
    protected void onDestroy() {
        // ctx is cleared only if it still points at this instance, so a newer instance that has
        // already stored itself keeps its reference.
        if (ctx == this) {
            ctx = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only in onCreate, so a flag changed elsewhere takes
        // effect when the user comes back.
        switchSpaceDisplay();
    }

    public void backFunction(View v) {
        finish();
    }

    /**
     * A flag of 0 sets the button to GONE, so it takes no layout space, and any other value shows
     * it. With no local settings, or with a button missing from the layout, that button stays as
     * the layout declares it.
     */
    private void switchSpaceDisplay() {
        if (ASUSWebstorage.getLocalSetting() != null) {
            Button mBackupBt = (Button) findViewById(R.id.mBackupBt);
            Button mCollectionBt = (Button) findViewById(R.id.mCollectionBt);
            if (mBackupBt != null) {
                if (ASUSWebstorage.getLocalSetting().showmybackup == 0)
                    mBackupBt.setVisibility(View.GONE);
                else
                    mBackupBt.setVisibility(View.VISIBLE);
            }
            if (mCollectionBt != null) {
                if (ASUSWebstorage.getLocalSetting().showmycollection == 0)
                    mCollectionBt.setVisibility(View.GONE);
                else
                    mCollectionBt.setVisibility(View.VISIBLE);
            }
        }
    }

    public void goHomeFunction(View v) {
        ASUSWebstorage.goHome(ctx);
    }

    public void recentChangedBtFunction(View v) {
        // The config is fetched under key "0" at click time and stored in apicfg. The other task
        // handlers do the same, and each passes false as the third argument.
        apicfg = ASUSWebstorage.getApiCfg("0");
        new GoRecentChangesTask(ctx, apicfg, false).execute(null, (Void[]) null);
    }

    public void recentUploadBtFunction(View v) {
        apicfg = ASUSWebstorage.getApiCfg("0");
        new GoRecentUploadFilesTask(ctx, apicfg, false).execute(null, (Void[]) null);
    }

    public void shareCollaborationBtFunction(View v) {

        Intent intent = new Intent().setClass(ctx, CollaborationBrowseActivity.class);
        startActivity(intent);
    }

    public void allSharesBtFunction(View v) {

        apicfg = ASUSWebstorage.getApiCfg("0");

        new GoAllSharesTask(ctx, apicfg, false).execute(null, (Void[]) null);
    }

    public void saveSearchBtFunction(View v) {

        // The config is passed straight to the task here, so apicfg is left unchanged.
        new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), false).execute(null, (Void[]) null);
    }

}
