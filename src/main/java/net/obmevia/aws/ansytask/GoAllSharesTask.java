package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.view.navigate.BrowseActivity;

/**
 * Checks the login, then opens BrowseActivity on the list of everything the user shares.
 */
public class GoAllSharesTask extends GoBrowseTask {

	public GoAllSharesTask(Context ctx, ApiConfig apicfg, boolean closeSource) {
		super(ctx, apicfg, closeSource, true);
	}

	@Override
	protected Intent getTargetIntent() {
		Intent intent = new Intent(ctx, BrowseActivity.class);
		intent.putExtra("browseType", BrowseToObject.BrowseType.AllShares.getInt());
		return intent;
	}
}
