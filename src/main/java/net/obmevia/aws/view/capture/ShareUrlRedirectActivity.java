package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.view.sharefrom.AdvanceSharedBrowseActivity;
import net.obmevia.aws.view.sharefrom.SharedBrowseActivity;

/**
 * Reached after the login that a share link started: opens the shared entry of the link's share
 * code ("inputShareCode", or the long form "inputLongShareCode"), or home without one.
 */
public class ShareUrlRedirectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String shareCode = getIntent().getStringExtra("inputShareCode");
		String longShareCode = getIntent().getStringExtra("inputLongShareCode");
		Intent it = new Intent();
		if (shareCode != null) {
			it.setClass(this, SharedBrowseActivity.class);
			it.putExtra("inputShareCode", shareCode);
		} else if (longShareCode != null) {
			it.setClass(this, AdvanceSharedBrowseActivity.class);
			it.putExtra("inputLongShareCode", longShareCode);
		} else {
			ASUSWebstorage.goHome(this);
			return;
		}
		startActivity(it);
		finish();
	}
}
