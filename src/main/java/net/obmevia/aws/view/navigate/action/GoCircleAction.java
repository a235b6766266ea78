/*
 * Starts CollaborationBrowseActivity in circle mode after setting the application-wide
 * collaboration-browse flag, and can close the calling activity.
 */
package net.obmevia.aws.view.navigate.action;

import android.app.Activity;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

/**
 * Opens the team circle: the collaboration listing in circle mode, titled home_circle_sub.
 */
public class GoCircleAction {
	private final Activity activity;

	public GoCircleAction(Activity activity) {
		this.activity = activity;
	}

	public void gotoCircle(boolean finishCaller) {
		// Set before startActivity so the new screen already sees it; nothing here clears it
		// again.
		ASUSWebstorage.isCollaborationBrowse = true;
		Intent it = new Intent(activity, CollaborationBrowseActivity.class);
		it.putExtra("isCircle", true);
		activity.startActivity(it);
		if (finishCaller) {
			activity.finish();
		}
	}
}
