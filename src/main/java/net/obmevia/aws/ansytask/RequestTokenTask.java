package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;

/**
 * Asks the service gateway for a new token with the stored account (the server refused the old
 * one). On success the new config is saved and handed to renewTokenSuccess; a refused login calls
 * loginFail.
 */
public class RequestTokenTask extends AWSBaseAsynTask {
	private LoginHandler.AAAStatus status = LoginHandler.AAAStatus.Err;

	public RequestTokenTask(Context context, ApiConfig apicfg) {
		super(context, apicfg);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
		if (cfg == null) {
			status = LoginHandler.AAAStatus.NG;
		} else if (ASUSWebstorage.haveInternet()) {
			status = LoginHandler.requestToken(cfg);
		}
		publishProgress(100);
		return status.getInt();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (status == LoginHandler.AAAStatus.OK) {
			renewTokenSuccess(ASUSWebstorage.getApiCfg("0"));
		} else if (status == LoginHandler.AAAStatus.NG) {
			loginFail();
		} else {
			try {
				new AlertDialog.Builder(context).setMessage(Res.string.dialog_na_server)
						.setPositiveButton(Res.string.app_continue, null).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The stored account was refused: the user is sent to log in again.
	 */
	protected void loginFail() {
		try {
			new AlertDialog.Builder(context).setMessage(Res.string.dialog_login_fail_authen)
					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ASUSWebstorage.logoutAndThenLogin(context);
						}
					}).show();
		} catch (Exception e) {
		}
	}

	protected void renewTokenSuccess(ApiConfig apicfg) {
		this.apicfg = apicfg;
	}
}
