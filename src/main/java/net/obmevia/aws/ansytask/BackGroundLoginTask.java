/*
 * Runs a background login and routes the user by its outcome. On a home box with a stored user and
 * password, doInBackground first opens the home connection and maps its failure codes straight to
 * AAAStatus values. Otherwise, or after that connection succeeds, it runs
 * LoginHandler.doBackgroundLogin and copies its status. onPostExecute dismisses the progress
 * dialog by publishing 100. On OK it sets up receivers and alarms and chains a BindAWSServiceTask;
 * on each failure it shows a dialog or the login screen, mostly finishing the host Activity, so
 * ctx must be an Activity.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import brireria.max.homeCloud.sdk1_0.HomeCloudLibrary;
import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask2;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.HomeCloudConnChangeHandler;
import net.obmevia.aws.handler.HomeLoginHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.LoginHandler.AAAStatus;

public class BackGroundLoginTask extends AWSBaseBaseAsynTask2 {

	String TAG = "BackGroundLoginTask";
	ProgressDialog _mdialog;
	Context ctx;

	Intent startIntent;
	/**
	 * When false, onProgressUpdate neither creates nor dismisses the dialog; the flag is also
	 * handed on to BindAWSServiceTask.
	 */
	boolean isShaowDialod = true;

	public BackGroundLoginTask(Context ctx, Intent startIntent, boolean isShaowDialod) {
		this.ctx = ctx;
		this.startIntent = startIntent;
		this.isShaowDialod = isShaowDialod;
	}

	@Override
	protected AAAStatus doInBackground(Void... arg0) {
		AAAStatus mReturn = AAAStatus.Err;
		publishProgress(0);

		try {
			// Config stored under key "0"; the same key is re-read and saved again after a
			// successful home connection.
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");

			if (Res.isHomeBox(ctx) && ASUSWebstorage.isUserPwdExist(apicfg)) {
				HomeCloudConnChangeHandler hccHandler = new HomeCloudConnChangeHandler(ctx, apicfg);
				HomeLoginHandler hmHandler = new HomeLoginHandler(ctx.getApplicationContext(), hccHandler);
				// The int code means 1 connected, 0 no connection, 2 to 5 specific failures; any
				// other value falls through to the normal login as if connected.
				int ret = hmHandler.homeBoxConnect(apicfg.userid, apicfg.orgPwd);

				switch (ret) {
				case 1: //success
					// Re-reads config "0", updates it through changeHomeBoxRelayBySDK and saves it
					// back, then continues to the normal login below.
					ASUSWebstorage.saveApiCfg("0", HomeCloudUtil.changeHomeBoxRelayBySDK(ctx, ASUSWebstorage.getApiCfg("0")));
					break;
				case 0: //connection could not be built
					// Stops a connection the library still reports as busy, so the failed attempt
					// does not leave it running.
					if (TunnelObject.checkIfHomeCloudLibraryBusy())
						HomeCloudLibrary.stopConnection(0);
					return AAAStatus.Err;
				case 2: //authentication failed
					return AAAStatus.HOMECLOUD_fail_authentication;
				case 3: //disconnected
					return AAAStatus.HOMECLOUD_fail_disconnection;
				case 4: //no host
					return AAAStatus.HOMECLOUD_fail_no_host;
				case 5: //host offline
					return AAAStatus.HOMECLOUD_fail_host_offline;
				default:
					break;
				}
			}

			// Reached on devices that are not home boxes, when no user and password are stored, or
			// after the home connection succeeded.
			mReturn = AAAStatus.Err;
			AAAStatus as = LoginHandler.doBackgroundLogin(ctx);
			// The six known statuses are copied unchanged; any other status, including the
			// home-box ones, becomes EXCEPTION.
			switch (as) {
			case OK:
				mReturn = AAAStatus.OK;
				break;

			case NG:
				mReturn = AAAStatus.NG;
				break;

			case Err:
				mReturn = AAAStatus.Err;
				break;

			case FREEZE:
				mReturn = AAAStatus.FREEZE;
				break;

			case SHOW_OTP:
				mReturn = AAAStatus.SHOW_OTP;
				break;

			case OTP_LOCK:
				mReturn = AAAStatus.OTP_LOCK;
				break;

			default:
				mReturn = AAAStatus.EXCEPTION;
				break;
			}
		} catch (Exception ex) {
			if (ASUSWebstorage.DEBUG) {
				Log.d(TAG, ex.toString());
			}

			// On a home box a failure counts as NG, which goes straight to the login screen;
			// elsewhere it becomes EXCEPTION, which shows an error dialog first.
			mReturn = Res.isHomeBox(ctx) ? AAAStatus.NG : AAAStatus.EXCEPTION;
		}
		return mReturn;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null) {
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (isShaowDialod) {
			if (values[0] == 0) {
				try {
					_mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name),
							ctx.getString(Res.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
						}
					});
				} catch (Exception ex) {
				}
			} else {
				if (_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	@Override
	protected void onPostExecute(final AAAStatus result) {
		// The value 100 takes onProgressUpdate's else branch, which dismisses the dialog opened by
		// the 0 published at the start.
		this.publishProgress(100);
		switch (result) {
		case OK:
			// Only a successful login sets up the photo auto-upload receiver, offline service task
			// and message alarm, then binds the service with the same start intent and dialog
			// flag.
			ASUSWebstorage.setPhotoAutoUploadReceiver();
			ASUSWebstorage.setBindOfflineServiceTask();
			ASUSWebstorage.setMessageAlarm(ctx);
			new BindAWSServiceTask(ctx, startIntent, isShaowDialod).execute(null, (Void[]) null);
			break;

		case NG:
			// NG sends the user to the login screen at once, with no dialog.
			ASUSWebstorage.goLoginSwitch(ctx);
			((Activity) ctx).finish();
			break;

		case Err:
			new AlertDialog.Builder(ctx)
					.setMessage(Res.string.dialog_na_server)
					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) ctx).finish();
						}
					}).show();
			break;

		case FREEZE:
			new AlertDialog.Builder(ctx).setTitle(Res.string.dialog_warning)
					.setMessage(Res.string.dialog_acc_freeze)
					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After the user confirms, a frozen account is logged out and sent
							// back to log in.
							ASUSWebstorage.logoutAndThenLogin(ctx);
							((Activity) ctx).finish();
						}
					}).show();
			break;

		case SHOW_OTP:
			// SHOW_OTP and OTP_LOCK show the same message, and its button leaves the Activity
			// open.
			new AlertDialog.Builder(ctx)
					.setTitle(Res.string.dialog_warning).setMessage(Res.string.OTP_nomobilesupport)

					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;

		case OTP_LOCK:
			new AlertDialog.Builder(ctx)
					.setTitle(Res.string.dialog_warning).setMessage(Res.string.OTP_nomobilesupport)

					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;

		case EXCEPTION:
			new AlertDialog.Builder(ctx)
					.setMessage(Res.string.dialog_na_server)
					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ASUSWebstorage.goLoginSwitch(ctx);
							((Activity) ctx).finish();
						}
					}).show();
			break;
		// Of the home-box failures only failed authentication returns to the login screen; the
		// other three just finish the Activity.
		case HOMECLOUD_fail_authentication:
			ADialog.showMessage(ctx, ctx.getString(Res.string.dialog_buildtunnel_fail_login_title), ctx.getString(Res.string.dialog_buildtunnel_fail_auth_mesg), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ASUSWebstorage.goLoginSwitch(ctx);
					((Activity) ctx).finish();
				}
			});
			break;
		case HOMECLOUD_fail_disconnection:
			ADialog.showMessage(ctx, ctx.getString(Res.string.dialog_buildtunnel_fail_login_title), ctx.getString(Res.string.dialog_buildtunnel_fail_disconnection_mesg), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((Activity) ctx).finish();
				}
			});
			break;
		case HOMECLOUD_fail_no_host:
			ADialog.showMessage(ctx, ctx.getString(Res.string.dialog_buildtunnel_fail_login_title), ctx.getString(Res.string.dialog_buildtunnel_fail_nohost_mesg), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((Activity) ctx).finish();
				}
			});
			break;
		case HOMECLOUD_fail_host_offline:
			ADialog.showMessage(ctx, ctx.getString(Res.string.dialog_buildtunnel_fail_login_title), ctx.getString(Res.string.dialog_buildtunnel_fail_hostoffline_mesg), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((Activity) ctx).finish();
				}
			});
			break;
		default:
			break;

		}
	}
}
