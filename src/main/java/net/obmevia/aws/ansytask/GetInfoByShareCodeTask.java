/*
 * Looks up the details behind a share code on a background thread and passes the parsed response
 * to the listener. doInBackground returns 1 for status 0 and -1 for a null response. It returns -2
 * for any other status, with status 245 getting its own message, and 0 when the helper throws.
 * onPostExecute maps 1 to success, 0 to taskOtherProblem and the rest to taskFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetInfoBySharecodeHelper;

public class GetInfoByShareCodeTask extends AWSBaseAsynTask {
	public final static String TAG = "GetInfoByShareCodeTask";
	private String shareCode;

	/**
	 * Leaves listener as inherited; with no listener set, a result of 1 calls onSuccess instead.
	 */
	public GetInfoByShareCodeTask(Context context, ApiConfig apicfg, String shareCode) {
		super(context, apicfg);
		this.shareCode = shareCode;
	}

	public GetInfoByShareCodeTask(Context context, ApiConfig apicfg, String shareCode, AsynTaskListener listener) {
		super(context, apicfg);
		this.shareCode = shareCode;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		publishProgress(0);
		GetInfoBySharecodeHelper helper = new GetInfoBySharecodeHelper(shareCode);
		try {
			// this call always goes through the "0" API configuration
			this.apicfg = ASUSWebstorage.getApiCfg("0");
			GetInfoBySharecodeResponse response = (GetInfoBySharecodeResponse) helper.process(apicfg);
			if (response == null) {
				error = context.getString(R.string.dialog_na_server) + "\rresponse is null";
				rtn = -1;
			} else if (response.getStatus() == 0) {
				this.response = response;
				rtn = 1;
			} else if (response.getStatus() == 245) {
				error = context.getString(R.string.sharing_245status);
				rtn = -2;
			} else {
				error = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
				rtn = -2;
			}
		} catch (APIException e) {
			// rtn stays 0, so onPostExecute reports this case through taskOtherProblem.
			error = context.getString(R.string.dialog_na_server) + "\rstatus:" + e.status;
			errorStatus = e.status;
		} catch (Throwable e) {
			// any other failure keeps the current result
		} finally {
			publishProgress(100);
		}
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Example: status 245 gives -2, which skips both branches and calls taskFail.
		if (result == 1) {
			if (listener == null)
				onSuccess();
			else
				listener.taskSuccess(TAG, this.response);
		} else if (result == 0)
			listener.taskOtherProblem(TAG, null);
		else
			listener.taskFail(TAG);
	}
}
