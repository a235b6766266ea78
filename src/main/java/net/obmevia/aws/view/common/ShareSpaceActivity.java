/*
 * Each button starts its own task or screen for a share list, and the tasks use the area "0"
 * ApiConfig. Only the all-shares button can be hidden, which onCreate decides from the account
 * settings.
 */
package net.obmevia.aws.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseActivity;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoShareCollectionTask;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

/**
 * Share chooser of the home hub: all shares (hidden when the package disables public shares),
 * the share collection and the collaborations.
 */
public class ShareSpaceActivity extends AWSBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_share_space);
		// The button is hidden only when the account settings and their feature list are loaded
		// and public shares are turned off; when either is missing, it stays visible.
		if (ASUSWebstorage.accSetting != null && ASUSWebstorage.accSetting.packageFeatureList != null
				&& ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare == 0) {
			findViewById(R.id.allSharesBt).setVisibility(View.GONE);
		}
	}

	public void allSharesBtFunction(View v) {
		// The boolean passed to the task is handed on as given; this screen does not read it.
		new GoAllSharesTask(this, ASUSWebstorage.getApiCfg("0"), false).execute(null, (Void[]) null);
	}

	public void shareCollectionBtFunction(View v) {
		new GoShareCollectionTask(this, ASUSWebstorage.getApiCfg("0"), false, false).execute(null, (Void[]) null);
	}

	public void shareCollaborationBtFunction(View v) {
		// The global flag is raised before the collaboration screen starts and is not cleared
		// here.
		ASUSWebstorage.isCollaborationBrowse = true;
		startActivity(new Intent(this, CollaborationBrowseActivity.class));
	}

	/**
	 * Back closes only this chooser.
	 */
	public void backFunction(View v) {
		finish();
	}
}
