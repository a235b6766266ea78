/*
 * After the inherited login check, opens ResultStarTagActivity with no extras; the only step this
 * class adds is that target.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.view.search.ResultStarTagActivity;

/**
 * Checks the login, then opens the starred-items screen.
 */
public class GoMarkedTask extends GoBrowseTask {

	/**
	 * Unlike the other navigation tasks here, the caller chooses isDialog.
	 */
	public GoMarkedTask(Context ctx, ApiConfig apicfg, boolean closeSource, boolean isDialog) {
		super(ctx, apicfg, closeSource, isDialog);
	}

	@Override
	protected Intent getTargetIntent() {
		return new Intent(ctx, ResultStarTagActivity.class);
	}
}
