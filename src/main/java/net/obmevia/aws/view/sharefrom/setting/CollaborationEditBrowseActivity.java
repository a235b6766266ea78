package net.obmevia.aws.view.sharefrom.setting;

import android.os.Bundle;
import android.view.View;

import net.obmevia.aws.view.navigate.BrowseActivity;

/**
 * A collaboration folder of the user's own, browsed with its owner ("ownerId") and the user's
 * "privilege" there; "isCircle" when opened from the team circle.
 */
public class CollaborationEditBrowseActivity extends BrowseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ownerId = getIntent().getStringExtra("ownerId");
		privilege = getIntent().getStringExtra("privilege");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setInitBrowseFolder() {
		isCircle = getIntent().getBooleanExtra("isCircle", false);
		super.setInitBrowseFolder();
	}

	/**
	 * Above the shared root lies the owner's own space, so back from the root closes the screen.
	 */
	@Override
	protected void backProcess(View v) {
		if (bv != null && bv.getBrowseFolderId().equals(getIntent().getStringExtra("fi.id"))) {
			finish();
		} else {
			super.backProcess(v);
		}
	}
}
