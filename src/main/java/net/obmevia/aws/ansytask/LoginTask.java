/*
 * Runs a user login off the UI thread and turns the resulting LoginHandler status into dialogs,
 * settings writes and follow-up tasks. doInBackground may first open a HomeCloud tunnel for
 * home-box builds, then picks a service gateway, calls LoginHandler.doLogin and returns its
 * status. onPostExecute dispatches on that status, calling saveSG before most follow-ups and the
 * protected hooks (successLogin, goOtp, goCaptcha, loginFail and others) that subclasses can
 * replace. publishProgress(0) opens a progress dialog and any other value closes it. State is
 * shared through ASUSWebstorage statics such as isRememberLogin, localSetting and homeCloudIP.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import brireria.max.homeCloud.sdk1_0.HomeCloudLibrary;
import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask2;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;

public class LoginTask extends AWSBaseBaseAsynTask2 {
	/**
	 * Created when progress 0 is published and dismissed on any other progress value or on cancel.
	 */
	public ProgressDialog _mdialog;
	ApiConfig apicfg;
	/**
	 * Kept so successLogin can cancel this task after it has started BindAWSServiceTask.
	 */
	AsyncTask task = this;

	String TAG = "LoginTask";
	String uid;
	String pwd;
	String hashedPwd;
	String captcha;
	Intent startIntent = null;
	boolean isRemember = false;
	public Context ctx;
	/**
	 * Optional gateway that a caller sets before execute. doInBackground uses it only when its
	 * trimmed length is over 1, while saveSG stores it when the trimmed length is over 0, so a
	 * one-character value like "a" is saved but not used for this login.
	 */
	public String userDefineServiceGateway = null;

	/**
	 * Only the first captcha argument is kept, trimmed; a missing or blank one leaves captcha
	 * null, so doLogin is called without it. The remember flag is copied to the global
	 * ASUSWebstorage.isRememberLogin at construction, before the task runs.
	 */
	public LoginTask(Context ctx, String uid, String orgPwd, String hashedPwd,
			boolean isRemember, Intent startIntent, String... captcha) {
		this.ctx = ctx;
		task = this;

		this.uid = uid;
		this.pwd = orgPwd;
		this.hashedPwd = hashedPwd;

		this.isRemember = isRemember;
		ASUSWebstorage.isRememberLogin = this.isRemember;

		this.startIntent = startIntent;

		if (captcha != null && captcha.length > 0 && captcha[0] != null
				&& captcha[0].trim().length() > 0) {
			this.captcha = captcha[0].trim();
		}
	}

	/**
	 * Same as the other constructor, but hashedPwd stays null for doLogin.
	 */
	public LoginTask(Context ctx, String uid, String orgPwd, boolean isRemember,
			Intent startIntent, String... captcha) {
		this.ctx = ctx;
		task = this;

		this.uid = uid;
		this.pwd = orgPwd;

		this.isRemember = isRemember;
		ASUSWebstorage.isRememberLogin = this.isRemember;

		this.startIntent = startIntent;

		if (captcha != null && captcha.length > 0 && captcha[0] != null
				&& captcha[0].trim().length() > 0) {
			this.captcha = captcha[0].trim();
		}
	}

	@Override
	protected LoginHandler.AAAStatus doInBackground(Void... arg0) {
		// Runs onProgressUpdate on the UI thread, which opens the progress dialog.
		publishProgress(0);
		// The stored API config is cleared before a fresh ApiConfig is filled for this attempt.
		ASUSWebstorage.clearApiCfgPreferences();
		this.apicfg = new ApiConfig();

		LoginHandler.AAAStatus as;

		if (Res.isHomeBox(ctx) && ASUSWebstorage.haveInternet()) {
			// An existing tunnel instance or a busy library is stopped first; a new connection is
			// attempted only while getInst_id() is 0 or less.
			if (TunnelObject.getInst_id() > 0
					|| TunnelObject.checkIfHomeCloudLibraryBusy()) {
				HomeCloudLibrary.stopConnection(0);
			}
			if (TunnelObject.getInst_id() <= 0) {
				int result = HomeCloudUtil.HomeCloudConnect(ctx, uid, pwd);
				// Result 1 saves the relay config under key "0" and goes on to log in; 0 stops a
				// busy library and returns Err; 2 to 5 return the matching HOMECLOUD status; any
				// other value also continues to the login.
				switch (result) {
				case 1:
					ASUSWebstorage.saveApiCfg("0",
							HomeCloudUtil.changeHomeBoxRelayBySDK(ctx, apicfg));
					ASUSWebstorage.isAtFirstHomeLogin = false;
					break;
				case 0:
					if (TunnelObject.checkIfHomeCloudLibraryBusy()) {
						HomeCloudLibrary.stopConnection(0);
					}
					return LoginHandler.AAAStatus.Err;
				case 2:
					return LoginHandler.AAAStatus.HOMECLOUD_fail_authentication;
				case 3:
					return LoginHandler.AAAStatus.HOMECLOUD_fail_disconnection;
				case 4:
					return LoginHandler.AAAStatus.HOMECLOUD_fail_no_host;
				case 5:
					return LoginHandler.AAAStatus.HOMECLOUD_fail_host_offline;
				}

			}
		}
		// Whether SSL is bypassed comes from the resource settings.
		this.apicfg.isPrivate = Res.bypassSSL(ctx);

		// A user gateway wins over the resource default. For a home box the host gets the tunnel's
		// local SSL port and "/sg" appended, e.g. "host" with port 8443 becomes "host:8443/sg"; if
		// homeCloudIP is set it is used with the fixed ":50443/sg" suffix instead. With neither
		// gateway, ServiceGateway keeps the ApiConfig default.
		if (userDefineServiceGateway != null
				&& userDefineServiceGateway.trim().length() > 1) {
			if (Res.isHomeBox(ctx)) {
				if (ASUSWebstorage.homeCloudIP == null) {
					this.apicfg.ServiceGateway = userDefineServiceGateway
							+ ":" + TunnelObject.getLport_ssl() + "/sg";
				} else {
					this.apicfg.ServiceGateway = ASUSWebstorage.homeCloudIP
							.trim() + ":50443/sg";
				}
			} else {
				this.apicfg.ServiceGateway = userDefineServiceGateway;
			}
		} else if (Res.getResServiceGateway(ctx) != null) {
			if (Res.isHomeBox(ctx)) {
				if (ASUSWebstorage.homeCloudIP == null) {
					this.apicfg.ServiceGateway = Res.getResServiceGateway(ctx)
							+ ":" + TunnelObject.getLport_ssl() + "/sg";
				} else {
					this.apicfg.ServiceGateway = ASUSWebstorage.homeCloudIP
							.trim() + ":50443/sg";
				}
			} else {
				this.apicfg.ServiceGateway = Res.getResServiceGateway(ctx);
			}
		}
		LoginHandler.AAAStatus status = LoginHandler.AAAStatus.Err;
		// Without internet, doLogin is not called and the result is Err.
		if (ASUSWebstorage.haveInternet()) {
			if (captcha != null) {
				as = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd, isRemember,
						apicfg, captcha);
			} else {
				as = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd, isRemember,
						apicfg);
			}
		} else {
			as = LoginHandler.AAAStatus.Err;
		}
		// A captcha request saves settings here, and onPostExecute saves them again before
		// goCaptcha.
		switch (as) {
		case GO_CAPTCHA:
			saveSG();
			as.setCaptchaUri(as.getCaptchaUri());
			break;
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
		if (Res.isHomeBox(ctx)) {
			if (TunnelObject.checkIfHomeCloudLibraryBusy()) {
				HomeCloudLibrary.stopConnection(0);
			}
		}
		this.cancel(true);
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
		// Posts progress 100 so the progress dialog is dismissed.
		publishProgress(100);
		try {
			// ctx must be an Activity; another Context throws ClassCastException, which the catch
			// below logs, and no dialog is shown.
			if (ctx != null && ((Activity) ctx).getWindow() != null) {
				switch (result) {
				case OK:
					saveSG();
					successLogin();
					break;
				case NG:
					// On continue, loginFail finishes the activity.
					new AlertDialog.Builder(ctx)
							.setMessage(
									Res.string.dialog_login_fail_empty_title)
							.setPositiveButton(
									Res.string.app_continue,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											loginFail();
										}
									}).show();
					break;
				case Err:
					// On continue, connectFail may finish the activity.
					new AlertDialog.Builder(ctx)
							.setMessage(
									Res.string.dialog_na_server)
							.setPositiveButton(
									Res.string.app_continue,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											connectFail();
										}
									}).show();
					break;
				case FREEZE:
					// On continue, the account is logged out and the login flow restarted, and
					// this activity finishes.
					new AlertDialog.Builder(ctx)
							.setTitle(
									Res.string.dialog_warning)
							.setMessage(
									Res.string.dialog_acc_freeze)
							.setPositiveButton(
									Res.string.app_continue,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											ASUSWebstorage
													.logoutAndThenLogin(ctx);
											((Activity) ctx).finish();
										}
									}).show();
					break;
				// The OTP outcomes all save settings before calling their protected hook.
				case SHOW_OTP:
					saveSG();
					goOtp();
					break;
				case OTP_LOCK:
					saveSG();
					otpLock();
					break;
				case LDPA_ERR:
					// The LDAP error status carried on the result picks the message shown.
					int status = result.getErrStatus();
					showLDPAErrFunction(status);
					break;
				case OTP_NG:
					saveSG();
					otpNg();
					break;

				case GO_CAPTCHA:
					saveSG();
					goCaptcha(result.getCaptchaUri());
					break;
				case WAIT_FOR_EMAIL_COMFIRM:
					// Resending calls the onResendConfirmMail hook; the negative button only
					// closes the dialog.
					new AlertDialog.Builder(ctx)
							.setTitle(
									Res.string.Form_not_activate_WebStorage_ID_title)
							.setMessage(
									Res.string.popup_msg_have_not_avtivate_send_email_again)
							.setPositiveButton(
									Res.string.Btn_send_verification_mail_again,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											onResendConfirmMail();
										}
									})
							.setNegativeButton(
									Res.string.common_login_cancel_butt,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

										}
									}).show();
					break;
				// The HomeCloud statuses come only from the tunnel step in doInBackground.
				case HOMECLOUD_fail_authentication:
					ADialog.showMessage(
							ctx,
							ctx.getString(Res.string.dialog_buildtunnel_fail_login_title),
							ctx.getString(Res.string.dialog_buildtunnel_fail_auth_mesg));
					break;
				case HOMECLOUD_fail_disconnection:
					ADialog.showMessage(
							ctx,
							ctx.getString(Res.string.dialog_buildtunnel_fail_login_title),
							ctx.getString(Res.string.dialog_buildtunnel_fail_disconnection_mesg));
					break;
				case HOMECLOUD_fail_no_host:
					ADialog.showMessage(
							ctx,
							ctx.getString(Res.string.dialog_buildtunnel_fail_login_title),
							ctx.getString(Res.string.dialog_buildtunnel_fail_nohost_mesg));
					break;
				case HOMECLOUD_fail_host_offline:
					ADialog.showMessage(
							ctx,
							ctx.getString(Res.string.dialog_buildtunnel_fail_login_title),
							ctx.getString(Res.string.dialog_buildtunnel_fail_hostoffline_mesg));
					break;
				default:
					// Any other status gets the server-unavailable dialog with no follow-up
					// action.
					new AlertDialog.Builder(ctx)
							.setMessage(
									Res.string.dialog_na_server)
							.setPositiveButton(
									Res.string.app_continue,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0,
												int arg1) {
										}
									}).show();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void loginFail() {
		((Activity) ctx).finish();
	}

	/**
	 * Off a home box the login screen stays open so the user can retry.
	 */
	protected void connectFail() {
		if (Res.isHomeBox(ctx)) {
			((Activity) ctx).finish();
		}
	}

	/**
	 * Starts the upload receiver, offline service binding and message alarm, then
	 * BindAWSServiceTask with startIntent, and only then cancels this task.
	 */
	protected void successLogin() {
		ASUSWebstorage.setPhotoAutoUploadReceiver();
		ASUSWebstorage.setBindOfflineServiceTask();
		ASUSWebstorage.setMessageAlarm(ctx);
		new BindAWSServiceTask(ctx, startIntent, false).execute((Void[]) null);
		task.cancel(true);
	}

	/**
	 * No-op by default; protected so a subclass can handle the captcha URI.
	 */
	protected void goCaptcha(String captchaUri) {

	}

	/**
	 * goOtp, otpLock and otpNg each show the same OTP warning with a button that only closes it.
	 */
	protected void otpLock() {
		new AlertDialog.Builder(ctx)
				.setTitle(Res.string.dialog_warning)
				.setMessage(Res.string.OTP_nomobilesupport)
				.setPositiveButton(Res.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}

	protected void goOtp() {
		new AlertDialog.Builder(ctx)
				.setTitle(Res.string.dialog_warning)
				.setMessage(Res.string.OTP_nomobilesupport)
				.setPositiveButton(Res.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}

	protected void otpNg() {
		new AlertDialog.Builder(ctx)
				.setTitle(Res.string.dialog_warning)
				.setMessage(Res.string.OTP_nomobilesupport)
				.setPositiveButton(Res.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}

	protected void onResendConfirmMail() {

	}

	private void showLDPAErrFunction(int status) {
		// Turns the LDAP status code into display text.
		String msg = AWSFunction.getLDPAMessage(ctx, status);
		new AlertDialog.Builder(ctx)
				.setTitle(Res.string.dialog_warning)
				.setMessage(msg)
				.setPositiveButton(Res.string.app_continue, null).show();
	}

	/**
	 * Reloads local settings, sets the backup and collection flags to 1 when the resource defaults
	 * ask for it (they are never cleared here), stores a non-blank user gateway, then persists
	 * everything.
	 */
	private void saveSG() {
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
		if (ctx.getResources().getBoolean(Res.bool.default_backup_flag)) {
			ASUSWebstorage.localSetting.showmybackup = 1;
		}
		if (ctx.getResources().getBoolean(Res.bool.default_coll_flag)) {
			ASUSWebstorage.localSetting.showmycollection = 1;
		}
		if (userDefineServiceGateway != null
				&& userDefineServiceGateway.trim().length() > 0) {
			ASUSWebstorage.localSetting.userDefineServiceGateway = userDefineServiceGateway;
		}
		LocalSettingHelper.saveSetting(ctx, ASUSWebstorage.localSetting);
	}

}
