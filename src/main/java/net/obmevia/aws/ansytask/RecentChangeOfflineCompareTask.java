package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.model.RecentChangeOfflineModel;

/**
 * Brings the local copies of the recent changes up to date (RecentChangeOfflineModel) in the
 * background.
 */
public class RecentChangeOfflineCompareTask extends AWSBaseAsynTask {

	public RecentChangeOfflineCompareTask(Context context, ApiConfig apicfg) {
		super(context, apicfg);
		this.isDialog = false;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return new RecentChangeOfflineModel(context, apicfg).startSync() ? 1 : 0;
	}
}
