package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.helper.RequestTokenHelper;
import net.obmevia.aws.handler.LoginHandler;

/**
 * Single sign-on: logs in with the values the SSO page handed back (user id, then its password
 * or ticket) and the optional auxiliary password. The listener gets the saved ApiConfig; a reply
 * with a bad status goes to taskOtherProblem, a failed call to taskFail.
 */
public class FetchTokenTask extends AWSBaseAsynTask {
	public final static String TAG = "FetchTokenTask";
	private List<String> values;
	private String auxPassword;
	private RequestTokenResponse tokenResponse;

	public FetchTokenTask(Context context, ApiConfig apicfg, List<String> values, String auxPassword) {
		super(context, apicfg);
		this.values = values;
		this.auxPassword = auxPassword;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		int rtn = 0;
		try {
			apicfg.userid = values.get(0);
			apicfg.hashedPwd = values.size() > 1 ? values.get(1) : "";
			RequestTokenHelper helper = new RequestTokenHelper();
			if (auxPassword != null) {
				helper.setAuxpassword(auxPassword);
			}
			tokenResponse = (RequestTokenResponse) helper.process(apicfg);
			if (tokenResponse != null && tokenResponse.getStatus() == 0) {
				apicfg = LoginHandler.genApiConfig(tokenResponse, apicfg);
				ASUSWebstorage.saveApiCfg("0", apicfg, true);
				rtn = 1;
			} else {
				rtn = -1;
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
		} else if (result == -1) {
			listener.taskOtherProblem(TAG, tokenResponse);
		} else {
			listener.taskFail(TAG);
		}
	}
}
