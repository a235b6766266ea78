package net.obmevia.aws.view.sharefrom.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.view.sharefrom.setting.CustomSettingActivity2;

/**
 * Opens the sharing settings of an entry (its link and collaboration members) straight away,
 * with the same extras as after a direct share.
 */
public class DirectGoCollMemberAction {
	private final Activity activity;
	private final boolean isFolder;
	private final boolean isBackup;
	private final String entryId;
	private final long fiSize;

	public DirectGoCollMemberAction(Activity activity, ApiConfig apicfg, boolean isFolder, boolean isBackup,
			String entryId, long fiSize) {
		this.activity = activity;
		this.isFolder = isFolder;
		this.isBackup = isBackup;
		this.entryId = entryId;
		this.fiSize = fiSize;
	}

	public void goCollMemeberActivity() {
		Intent it = new Intent(activity, CustomSettingActivity2.class);
		Bundle b = new Bundle();
		b.putString("entryId", entryId);
		b.putBoolean("isFolder", isFolder);
		b.putBoolean("isBackup", isBackup);
		b.putLong("fiSize", fiSize);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtras(b);
		activity.startActivity(it);
	}
}
