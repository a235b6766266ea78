/*
 * After the inherited login check, opens BrowseActivity in recent-changes mode, passing both the
 * BrowseType code and the AWSConst recent browse type as extras.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.AWSConst;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.view.navigate.BrowseActivity;

/**
 * Checks the login, then opens BrowseActivity on the recent-changes list.
 */
public class GoRecentChangesTask extends GoBrowseTask {

	/**
	 * isDialog is fixed to true; closeSource true makes the base class cast ctx to Activity and
	 * finish it after the start.
	 */
	public GoRecentChangesTask(Context ctx, ApiConfig apicfg, boolean closeSource) {
		super(ctx, apicfg, closeSource, true);
	}

	@Override
	protected Intent getTargetIntent() {
		Intent intent = new Intent(ctx, BrowseActivity.class);
		intent.putExtra("browseType", BrowseToObject.BrowseType.RecentChanges.getInt());
		intent.putExtra("now_browse_type", AWSConst.BROWSE_TYPE_RECENT);
		return intent;
	}
}
