/*
 * Loads the version history of one file on a background thread and sends the parsed response to
 * the listener. doInBackground returns 1 for success, -1 for a null response and -2 for a non-zero
 * status, and leaves 0 when the helper throws. onPostExecute sends 1 to taskSuccess or onSuccess,
 * 0 to taskOtherProblem and everything else to taskFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.homebox.R;

import java.util.List;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.HistoryFileInfo;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetFileHistoryHelper;

public class GetFileHistoryListTask extends AWSBaseAsynTask {
	public final static String TAG = "GetFileHistoryListTask";
	private List<HistoryFileInfo> filehistory;
	private String fileId;

	public GetFileHistoryListTask(Context context, ApiConfig apicfg, String fileId, AsynTaskListener listener) {
		super(context, apicfg);
		this.fileId = fileId;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		publishProgress(0);
		GetFileHistoryHelper helper = new GetFileHistoryHelper(fileId);
		try {
			GetFileHistoryResponse response = (GetFileHistoryResponse) helper.process(apicfg);
			if (response == null) {
				error = context.getString(R.string.dialog_na_server) + "\rresponse is null";
				rtn = -1;
			} else if (response.getStatus() == 0) {
				// Kept in the inherited response field so that onPostExecute can pass it on.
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
			// rtn stays 0 here, so an API exception is reported through taskOtherProblem, with the
			// server status saved in errorStatus.
			error = context.getString(R.string.dialog_na_server) + "\rstatus:" + e.status;
			errorStatus = e.status;
		} catch (Throwable e) {
			// any other failure keeps the current result
		} finally {
			// Posts 100 on every path, including after an exception.
			publishProgress(100);
		}
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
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
