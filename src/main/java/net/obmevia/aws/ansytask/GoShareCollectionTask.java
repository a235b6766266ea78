/*
 * Looks up the share-collection folder id in the background and, on success, opens
 * ShareCollectionActivity on that folder; otherwise it shows a dialog matching the failure.
 * doInBackground first posts progress 0, which shows a cancelable progress dialog when isDialog is
 * set, and then runs validateApicfg, which records any account problem in errMsg. The integer
 * result drives onPostExecute: 1 opens the folder, -1 shows a server-unavailable message, and 0
 * falls through to the branches keyed by errMsg. Cancelling the progress dialog cancels the task
 * through the task field.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.view.sharefrom.ShareCollectionActivity;

public class GoShareCollectionTask extends AWSBaseBaseAsynTask {
	ProgressDialog _mdialog;
	AsyncTask task = this;
	Context ctx;
	String errMsg;
	boolean isCloseSource=false;
	/**
	 * Starts as a sentinel value; only a positive id returned by the service counts as found.
	 */
	private long shareCollectionFolderId = -999;
	ApiConfig apicfg;
	private boolean isDialog;

	public GoShareCollectionTask(Context context, ApiConfig apicfg,boolean isCloseSource,boolean isDialog) {
		this.apicfg = apicfg;
		this.ctx = context;
		task = this;
		this.isCloseSource=isCloseSource;
		this.isDialog=isDialog;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		publishProgress(new Integer[]{0});
		// Runs on the worker thread and may set errMsg, which the loop below checks; an empty
		// errMsg means the account is usable.
		validateApicfg(ctx, apicfg, 0);

		Integer rstVal=0;
		// A do-while(false) block, so each failure can break out with rstVal already set: leaving
		// with 0 means an account error, 1 means success, and -1 means no network or no folder.
		do {
			if (ASUSWebstorage.haveInternet()==false) {//no connection
				rstVal=-1;
				break;
			}
			// Account errors keep rstVal at 0, so onPostExecute reaches the errMsg branches
			// instead of the generic server message.
			if (errMsg!=null && errMsg.length()>0) {//account error
				break;
			}

			try {
				shareCollectionFolderId = ASUSWebstorage.awsInterface.getShareCollectionFolderId();
				if (shareCollectionFolderId > 0 ) {
					rstVal = 1;

				} else {
					rstVal=-1;
					break;
				}
			} catch (RemoteException e2) {
				rstVal=-1;
				break;
			}

		}while(false);

		return rstVal;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog!=null && _mdialog!=null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {}
		}
	};

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (isDialog) {
			// Progress 0 opens the dialog; any other value, such as the 100 sent from
			// onPostExecute, dismisses it.
			if (values[0]==0) {
				try {
					_mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name),
							ctx.getString(Res.string.dialog_conn_svr), true,true,new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface paramDialogInterface) {
							task.cancel(true);
						}
					});
				} catch (Exception ex) {}
			}else {
				if (_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception exg) {
					}
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Queues the update that dismisses the progress dialog before a result dialog or the next
		// activity appears.
		publishProgress(new Integer[]{100});
		if (result==-1) {
			new AlertDialog.Builder(ctx)
					.setMessage(ctx.getString(Res.string.dialog_na_server))
					.setPositiveButton(Res.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
								}
							}).show();

		}
		else
			if (result==1) {
			Intent sendIntent = new Intent(ctx, ShareCollectionActivity.class);
			sendIntent.putExtra("browseType", BrowseToObject.BrowseType.ShareCollection.getInt());
			// The folder id is sent as a string, so 12345 becomes "12345".
			sendIntent.putExtra("fi.id", String.valueOf(shareCollectionFolderId));
			sendIntent.putExtra("fi.display", ctx.getString(Res.string.upload_folder));
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			sendIntent.putExtra("fi.isbackup","0");

			ctx.startActivity(sendIntent);
			// Casts the context, so isCloseSource must only be true when the task was built with
			// an Activity.
			if (isCloseSource)  ((Activity)ctx).finish();
			
		} else {
			// Reached only with result 0, which doInBackground returns only after validateApicfg
			// has set a non-empty errMsg.
			if(errMsg.equals("err.login.freeze")){
				new AlertDialog.Builder(ctx).setTitle(Res.string.dialog_warning)
						.setMessage(ctx.getString(Res.string.dialog_acc_freeze))
						.setPositiveButton(Res.string.app_continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ASUSWebstorage.logoutAndThenLogin(ctx);
									}
								}).show();

			}else if(errMsg.equals("err.login.fail")){
				new AlertDialog.Builder(ctx)
						.setMessage(ctx.getString(Res.string.dialog_login_fail_authen))
						.setPositiveButton(Res.string.app_continue,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (ASUSWebstorage.isAsusServiceExist(ctx)) {
									Intent it = new Intent(ctx, ASUSExtLoginActivity.class);
									ctx.startActivity(it);
								}else {
									ASUSWebstorage.goLogin(ctx);
								}
							}
						}).show();
			}else if(errMsg.equals("err.connect")){
				new AlertDialog.Builder(ctx)
						.setMessage(ctx.getString(Res.string.dialog_na_server))
						.setPositiveButton(Res.string.app_continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {
									}
								}).show();
			}
		}
	}

	/**
	 * 取得ApiCfg
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt) {
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		// A frozen account still counts as usable, so the shared config is reloaded, but errMsg is
		// set so the user is warned after the task ends.
		if(aaastat==LoginHandler.AAAStatus.OK||aaastat==LoginHandler.AAAStatus.FREEZE){
			//帳號狀態為Freeze則顯示Dialog
			if(aaastat==LoginHandler.AAAStatus.FREEZE){
				errMsg = "err.login.freeze";
			}else{
				errMsg = "";
			}
			// Replaces this task's config with the one stored under key "0".
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		}else if(aaastat==LoginHandler.AAAStatus.NG){
			//登入驗証失敗
			errMsg = "err.login.fail";
		}else if(aaastat==LoginHandler.AAAStatus.Err){
			// Calls with rtyCnt 0, 1 and 2 give three validations; at rtyCnt 2, 2+1 reaches 3 and
			// the retries stop.
			if (rtyCnt + 1 >= 3) {//三次機會都失敗，則回拋Err至結束點
				errMsg = "err.connect";
			} else {
				validateApicfg(ctx, apicfg, rtyCnt + 1);
			}
		}
	}
}
