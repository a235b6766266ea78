package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSDialogAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;

/**
 * Shared part of the slide-menu navigation tasks (recent changes, recent uploads, all shares,
 * starred, saved searches, search): the login is checked in the background, then the screen given
 * by getTargetIntent opens, or the dialog for the login error shows, as in GoMyBackupTask.
 */
abstract class GoBrowseTask extends AWSDialogAsynTask {
	protected Context ctx;
	protected ApiConfig apicfg;
	private String errMsg;
	private boolean isCloseSource;

	GoBrowseTask(Context ctx, ApiConfig apicfg, boolean closeSource, boolean isDialog) {
		super(ctx);
		this.ctx = ctx;
		this.apicfg = apicfg;
		this.isCloseSource = closeSource;
		this.isDialog = isDialog;
	}

	/**
	 * The screen to open once the login is confirmed.
	 */
	protected abstract Intent getTargetIntent();

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		validateApicfg(apicfg, 0);
		return (errMsg != null && errMsg.length() > 0) ? 0 : 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		publishProgress(100);
		try {
			if (result == 1) {
				Intent intent = getTargetIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				ctx.startActivity(intent);
				if (isCloseSource) {
					((Activity) ctx).finish();
				}
			} else if (errMsg.equals("err.login.freeze")) {
				new AlertDialog.Builder(ctx).setTitle(Res.string.dialog_warning)
						.setMessage(Res.string.dialog_acc_freeze)
						.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ASUSWebstorage.logoutAndThenLogin(ctx);
							}
						}).show();
			} else if (errMsg.equals("err.login.fail")) {
				onLoginFail();
			} else {
				new AlertDialog.Builder(ctx).setMessage(Res.string.dialog_na_server)
						.setPositiveButton(Res.string.app_continue, null).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The stored login was refused: offers the login screen.
	 */
	protected void onLoginFail() {
		new AlertDialog.Builder(ctx).setMessage(Res.string.dialog_login_fail_authen)
				.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (ASUSWebstorage.isAsusServiceExist(ctx)) {
							ctx.startActivity(new Intent(ctx, ASUSExtLoginActivity.class));
						} else {
							ASUSWebstorage.goLogin(ctx);
						}
					}
				}).show();
	}

	// retries up to three times on connection errors
	private void validateApicfg(ApiConfig cfg, int rtyCnt) {
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(cfg);
		if (aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE) {
			errMsg = (aaastat == LoginHandler.AAAStatus.FREEZE) ? "err.login.freeze" : "";
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		} else if (aaastat == LoginHandler.AAAStatus.NG) {
			errMsg = "err.login.fail";
		} else if (aaastat == LoginHandler.AAAStatus.Err) {
			if (++rtyCnt < 3) {
				validateApicfg(cfg, rtyCnt);
			} else {
				errMsg = "err.connect";
			}
		} else {
			errMsg = "err.connect";
		}
	}
}
