/*
 * After the inherited login check, opens SavedActivity with no extras.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.view.search.SavedActivity;

/**
 * Checks the login, then opens the saved-searches screen.
 */
public class GoSavedSearchTask extends GoBrowseTask {

	/**
	 * isDialog is fixed to true for this task.
	 */
	public GoSavedSearchTask(Context ctx, ApiConfig apicfg, boolean closeSource) {
		super(ctx, apicfg, closeSource, true);
	}

	@Override
	protected Intent getTargetIntent() {
		return new Intent(ctx, SavedActivity.class);
	}
}
