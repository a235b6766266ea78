package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.view.capture.action.OpenIDRequestToken;

/**
 * OpenID sign-on: the portal's reply (already parsed into openIDReq) carries the user and a
 * token reply. The config built from it (account info included) is saved and handed to
 * listener.taskSuccess; taskFail otherwise.
 */
public class OpenIDAsyncTask extends AWSBaseAsynTask {
	public final static String TAG = "OpenIDAsyncTask";
	private OpenIDRequestToken openIDReq;

	public OpenIDAsyncTask(Context context, ApiConfig apicfg, OpenIDRequestToken openIDReq) {
		super(context, apicfg);
		this.openIDReq = openIDReq;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		int rtn = 0;
		try {
			RequestTokenResponse response = openIDReq.getResponse();
			if (response != null && response.getStatus() == 0) {
				apicfg.userid = openIDReq.getUserid();
				apicfg = LoginHandler.genApiConfig(response, apicfg);
				ASUSWebstorage.saveApiCfg("0", apicfg, true);
				rtn = 1;
			}
		} catch (Exception e) {
			rtn = 0;
		} finally {
			publishProgress(100);
		}
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			listener.taskSuccess(TAG, apicfg);
		} else {
			listener.taskFail(TAG);
		}
	}
}
