package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;

import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.AddUploadTask;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;

/**
 * Upload from the SD card in two tabs: the files (FileActivity), then the cloud folder
 * (SelectTargetFolderActivity, which writes currentTargetFolder here on OK). When the folder tab
 * closes with a folder, the ticked files are queued into it, or the file tab comes back when none
 * is ticked; closing either tab otherwise closes the screen.
 */
public class SdUploadActivity extends TabActivity {
	private static final String TAB_FILES = "files";
	public String currentTargetFolder = null;
	public String currentTargetFolderDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTabHost().addTab(getTabHost().newTabSpec(TAB_FILES)
				.setIndicator(getString(R.string.menu_upload_bttn))
				.setContent(new Intent(this, FileActivity.class)));
		Intent target = new Intent(this, SelectTargetFolderActivity.class);
		target.putExtra("windowtitle", getString(R.string.window_choose_upload_location));
		getTabHost().addTab(getTabHost().newTabSpec("target")
				.setIndicator(getString(R.string.window_choose_upload_location))
				.setContent(target));
	}

	@Override
	public void finishFromChild(Activity child) {
		FileActivity files = (FileActivity) getLocalActivityManager().getActivity(TAB_FILES);
		if (child instanceof SelectTargetFolderActivity && currentTargetFolder != null && files != null) {
			if (files.selected.isEmpty()) {
				getTabHost().setCurrentTab(0);
			} else {
				new AddUploadTask(this, files.selected, currentTargetFolder).execute(null, (Void[]) null);
			}
		} else {
			finish();
		}
	}
}
