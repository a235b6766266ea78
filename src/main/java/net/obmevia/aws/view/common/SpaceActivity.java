/*
 * Shows the space buttons and starts the task for the one tapped, each with the area "0"
 * ApiConfig. Which of the backup and collection buttons show is worked out again on every resume.
 */
package net.obmevia.aws.view.common;

import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseActivity;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.GoMyBackupTask;
import net.obmevia.aws.ansytask.GoMyCollectionTask;
import net.obmevia.aws.ansytask.GoMySyncTask;

/**
 * Space chooser of the home hub: MySync, and MyBackup and MyCollection when the local setting
 * shows them.
 */
public class SpaceActivity extends AWSBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_space);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a local setting, the two buttons keep the visibility set by the layout.
		if (ASUSWebstorage.getLocalSetting() != null) {
			// Only 0 hides a button; any other value shows it.
			findViewById(R.id.mBackupBt).setVisibility(
					ASUSWebstorage.getLocalSetting().showmybackup == 0 ? View.GONE : View.VISIBLE);
			findViewById(R.id.mCollectionBt).setVisibility(
					ASUSWebstorage.getLocalSetting().showmycollection == 0 ? View.GONE : View.VISIBLE);
		}
	}

	public void mSyncBtFunction(View v) {
		// The MySync button has no visibility setting, so it is always offered.
		new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), false, false).execute(null, (Void[]) null);
	}

	public void mBackupBtFunction(View v) {
		new GoMyBackupTask(this, ASUSWebstorage.getApiCfg("0"), false, false).execute(null, (Void[]) null);
	}

	public void mCollectionBtFunction(View v) {
		new GoMyCollectionTask(this, ASUSWebstorage.getApiCfg("0"), false, false).execute(null, (Void[]) null);
	}

	public void backFunction(View v) {
		finish();
	}
}
