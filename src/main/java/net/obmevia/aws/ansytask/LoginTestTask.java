/*
 * Runs a test login without remembering it and reports whether the server could be reached.
 * doInBackground calls LoginHandler.doLogin and keeps any exception message on the returned
 * status. onPostExecute shows a success dialog on OK; on other statuses it shows either a
 * no-network dialog or a failure dialog whose button opens an email chooser with the error text.
 * The progress dialog follows the same publishProgress 0/other scheme as LoginTask.
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask2;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.utility.MD5;

public class LoginTestTask extends AWSBaseBaseAsynTask2 {
	ProgressDialog _mdialog;
	ApiConfig apicfg;
	AsyncTask task = this;

	String TAG = "LoginTestTask";

	/**
	 * Defaults used unless the constructor gets a uid and pwd that are both longer than 3
	 * characters.
	 */
	String uid = "sampletest";
	String pwd = MD5.encode("TEST_ACCOUNT_PASSWORD");
	String hashedPwd;
	String captcha;
	boolean isRemember = false;

	Context ctx;

	public LoginTestTask(Context ctx, String uid, String pwd,
			String... captcha) {
		this.ctx = ctx;
		task = this;

		if (uid != null && uid.length() > 3 && pwd != null && pwd.length() > 3) {
			this.uid = uid;
			this.pwd = pwd;
		}

		// isRemember is always false here, so the global remember flag is reset to false.
		ASUSWebstorage.isRememberLogin = isRemember;

		if (captcha != null && captcha.length > 0 && captcha[0] != null
				&& captcha[0].trim().length() > 0) {
			this.captcha = captcha[0].trim();
		}
	}

	@Override
	protected LoginHandler.AAAStatus doInBackground(Void... arg0) {
		publishProgress(0);

		ASUSWebstorage.clearApiCfgPreferences();
		this.apicfg = new ApiConfig();

		LoginHandler.AAAStatus as = LoginHandler.AAAStatus.Err;
		// Enum constants are shared, so a message left on any status by an earlier run is cleared
		// before this attempt.
		for (LoginHandler.AAAStatus s : LoginHandler.AAAStatus.values()) s.exceptionMsg = null;

		try {
			if (ASUSWebstorage.haveInternet()) {
				if (captcha != null) {
					as = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd,
							isRemember, apicfg, captcha);
				} else {
					as = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd,
							isRemember, apicfg);
				}
			} else {
				as = LoginHandler.AAAStatus.Err;
			}

			switch (as) {
			case OK:
				break;
			case NG:
				break;
			case Err:
				break;
			case FREEZE:
				break;
			case SHOW_OTP:

				break;
			case OTP_LOCK:

				break;

			case GO_CAPTCHA:
				as.setCaptchaUri(as.getCaptchaUri());
				break;
			case OTP_NG:

				break;
			}
		} catch (Exception e) {
			// If doLogin throws, as is still Err, and the exception message rides on that constant
			// to onPostExecute.
			if (ASUSWebstorage.DEBUG) {
				Log.d(TAG, e.toString());
			}
			as.exceptionMsg = e.getMessage();
		}

		return as;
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
		if (values[0].intValue() == 0) {
			try {
				_mdialog = ProgressDialog.show(ctx,
						ctx.getString(Res.string.app_name),
						ctx.getString(Res.string.dialog_conn_svr), true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface di) {
							}
						});
			} catch (Exception e) {
			}

		} else {
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(LoginHandler.AAAStatus result) {
		publishProgress(100);

		switch (result) {
		case OK:
			loginSuccess();
			break;
		default:
			// Internet is checked again here: with a connection the failure dialog gets
			// exceptionMsg, which may be null; without one noNetWork runs.
			if (ASUSWebstorage.haveInternet()) {
				loginFail(result.exceptionMsg);
			} else {
				noNetWork();
			}
			break;
		}
	}

	protected void loginSuccess() {
		// Stored account info is removed before the result is reported.
		AccInfoHelper.removeAccInfo(ctx);

		new AlertDialog.Builder(ctx)
				.setMessage(Res.string.connection_normal)
				.setPositiveButton(Res.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}

	protected void noNetWork() {
		// Stored account info is removed here as well, unlike loginFail.
		AccInfoHelper.removeAccInfo(ctx);

		new AlertDialog.Builder(ctx)
				.setMessage(Res.string.dialog_na_server)
				.setPositiveButton(Res.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}

	protected void loginFail(final String errMsg) {
		// The failure message itself is fixed text; errMsg goes only into the email body when the
		// user continues.
		new AlertDialog.Builder(ctx)
				.setMessage(Res.string.dialog_na_server)
				.setPositiveButton(Res.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent it = new Intent(Intent.ACTION_SEND);
								// EXTRA_EMAIL expects an array of addresses
								it.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
								it.putExtra(Intent.EXTRA_TEXT, errMsg);
								it.setType("text/plain");
								ctx.startActivity(Intent.createChooser(it,
										"Choose Email Client"));
							}
						}).show();
	}
}
