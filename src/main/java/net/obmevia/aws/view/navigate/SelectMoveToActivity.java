package net.obmevia.aws.view.navigate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Folder picker of a move: returns the chosen folder (currentTargetFolder,
 * currentTargetFolderDisplay, isgroupaware) and, unlike the plain picker, leaves the auto-upload
 * settings alone. The folders being moved ("exe_folders") are not offered.
 */
public class SelectMoveToActivity extends SelectTargetFolderActivity {

	@Override
	public void okFunction(View v) {
		isExitByAction = true;
		if (bv != null) {
			Bundle bundle = new Bundle();
			bundle.putString("currentTargetFolder", bv.getBrowseFolderId());
			bundle.putString("currentTargetFolderDisplay", bv.getBrowseFolderName());
			bundle.putInt("isgroupaware", bv.isGroup() ? 1 : 0);
			setResult(RESULT_OK, new Intent().putExtras(bundle));
		}
		finish();
	}

	@Override
	public void cancelFunction(View v) {
		isExitByAction = true;
		setResult(RESULT_CANCELED);
		finish();
	}
}
