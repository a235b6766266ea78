/*
 * doInBackground writes the folder's id and name into the current user's stored AccSetting and
 * persists it through AccSettingHelper. onPostExecute redraws the adapter whatever the result.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.navigate.BrowseAdapter;

/**
 * Makes the folder at position the account's quick-upload (default upload) folder.
 */
public class SetDefaultUploadFolderTask extends AWSBaseAsynTask {
	private BrowseAdapter ba;
	private FsInfo fi;

	public SetDefaultUploadFolderTask(Context context, ApiConfig apicfg, BrowseAdapter ba, int position) {
		super(context, apicfg);
		this.ba = ba;
		// The entry is captured when the task is built, not when it runs.
		this.fi = ba.list.get(position);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		int rtn = 0;
		AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
		// With no stored setting for this user, rtn stays 0 and nothing is written.
		if (accSetting != null) {
			// fi.id must be numeric; Long.parseLong throws here, outside any catch.
			accSetting.quickUploadFolder = Long.parseLong(fi.id);
			accSetting.quickUploadFolderName = fi.display;
			AccSettingHelper.updateQuickUploadSetting(context.getApplicationContext(), accSetting);
			rtn = 1;
		}
		publishProgress(100);
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		ba.notifyDataSetChanged();
	}
}
