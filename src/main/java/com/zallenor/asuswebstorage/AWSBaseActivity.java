/*
 * Tracks in preIsBackground whether the screen stopped because the whole app left the foreground,
 * and asks for the PIN on the next resume.
 */
package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.content.Intent;

import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.IntentUtil;

/**
 * Base of the plain (non action-bar) screens: the same password check on return from the
 * background as AWSBaseListActivity, and backFunction.
 */
public class AWSBaseActivity extends Activity {

	private boolean preIsBackground = false;

	@Override
	protected void onResume() {
		super.onResume();
		// A set ASUSWebstorage.clearBackgroundState skips the PIN for this one resume and is then
		// cleared, so it acts only once.
		if (ASUSWebstorage.clearBackgroundState) {
			preIsBackground = false;
			ASUSWebstorage.clearBackgroundState = false;
		}
		if (AsusUtil.isNeedPassword(this) && preIsBackground) {
			IntentUtil.goPasswordViewForResult(this);
		}
		preIsBackground = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onResume leaves the flag false, so it normally becomes whether the app has gone to the
		// background.
		preIsBackground = !preIsBackground && AppUtil.isApplicationBroughtToBackground(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IntentUtil.REQUEST_PASSWORD && resultCode == 2) {
			IntentUtil.goHome(this);
		}
	}

	protected void backFunction() {
		finish();
	}
}
