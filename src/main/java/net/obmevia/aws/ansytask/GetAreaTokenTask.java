/*
 * Asks the server for an area token for one area id on a background thread and reports the outcome
 * through three overridable hooks. doInBackground converts the LoginHandler.AAAStatus into an
 * integer code, and onPostExecute turns that code into a call to onSuccess, onFail or
 * onConnectionFail. Progress values drive an optional progress dialog: 0 opens it and any other
 * value closes it.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.homebox.R;

import net.obmevia.aws.handler.LoginHandler;

public class GetAreaTokenTask extends AWSBaseBaseAsynTask {

	AsyncTask task = this;
	Context ctx;
	ProgressDialog _mdialog;
	String TAG = "GetAreaTokenTask";
	/**
	 * When false, onProgressUpdate ignores every value, so no dialog is shown or dismissed.
	 */
	boolean isShaowDialod = false;
	String areaId = null;

	public GetAreaTokenTask(Context ctx, String areaId, boolean shaowDialod) {
		this.ctx = ctx;
		task = this;
		this.areaId = areaId;
		isShaowDialod = shaowDialod;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		// Starts at -1, so an exception or a status the switch does not list ends in
		// onConnectionFail.
		Integer rtn = -1;
		try {
			LoginHandler.AAAStatus rt = ASUSWebstorage.requestAreaToken(areaId);
			switch (rt) {
			case OK:
				rtn = 0;
				break;
			case NG:
				rtn = 1;
				break;
			case Err:
				rtn = 2;
				break;
			case FREEZE:
				rtn = 3;
				break;
			case SHOW_OTP:
				rtn = 4;
				break;
			case OTP_LOCK:
				rtn = 5;
				break;
			}
		} catch (Exception e) {
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, e.toString());
			rtn = -1;
		}
		return rtn;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null && _mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (isShaowDialod) {
			if (values[0] == 0) {
				try {
					_mdialog = ProgressDialog.show(ctx,
							ctx.getString(R.string.app_name),
							ctx.getString(R.string.dialog_conn_svr), true, true,
							new DialogInterface.OnCancelListener() {

								// The listener is empty, so cancelling the dialog only closes it
								// and the request keeps running.
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
				} catch (Exception e) {
				}
			} else {
				if (_mdialog != null)
					try {
						_mdialog.dismiss();
					} catch (Exception e) {
					}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Posting 100 makes onProgressUpdate dismiss the dialog that was opened by the 0 posted at
		// the start.
		publishProgress(100);
		// Codes 3 (FREEZE), 4 (SHOW_OTP) and 5 (OTP_LOCK) fall to default and end in onFail, the
		// same as NG.
		switch (result) {
		case -1:
			onConnectionFail();
			break;
		case 0:
			onSuccess();
			break;
		case 1:
			onFail();
			break;
		case 2:
			onConnectionFail();
			break;
		default:
			onFail();
		}
	}

	protected void onConnectionFail() {
	}

	protected void onSuccess() {
	}

	protected void onFail() {
	}
}
