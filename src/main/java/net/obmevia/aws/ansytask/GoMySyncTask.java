/*
 * Opens the user's sync folder in BrowseActivity once the account is validated off the UI thread.
 * doInBackground runs validateApicfg, then asks ASUSWebstorage.awsInterface for the sync folder id
 * and stores it in apicfg. It builds the intent only when the id is non-empty. It returns 1 for
 * success, 2 for an empty id, and 0 for validation errors, a missing interface or a
 * RemoteException. onPostExecute turns each result into an activity start or an alert, and the
 * progress dialog lives between publishProgress(0) and publishProgress(100).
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
import com.zallenor.asuswebstorage.AWSConst;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.view.navigate.BrowseActivity;

public class GoMySyncTask extends AWSBaseBaseAsynTask implements AWSConst {
	Intent intent = null;
	String errMsg;
	AsyncTask task = this;
	ProgressDialog _mdialog = null;
	boolean isCloseSource = false;
	ApiConfig apicfg = null;
	Context ctx = null;
	/**
	 * Set only by the five-argument constructor; when true, the intent gets the extra
	 * "new_coll_create" = 900.
	 */
	boolean autoCreateFunction = false;
	boolean isDialog = true;
	public GoMySyncTask(Context _ctx,ApiConfig _apicfg,boolean closeSource,boolean isDialog) {
		apicfg = _apicfg;
		ctx = _ctx;
		task = this;
		isCloseSource = closeSource;
		autoCreateFunction = false;
		this.isDialog = isDialog;
	}
	public GoMySyncTask(Context _ctx,ApiConfig _apicfg,boolean closeSource,boolean _autoCreateNewFolder,boolean isDialog) {
		apicfg = _apicfg;
		ctx = _ctx;
		task = this;
		isCloseSource = closeSource;
		autoCreateFunction = _autoCreateNewFolder;
		this.isDialog = isDialog;
	}
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			publishProgress(0);
			validateApicfg(ctx, apicfg,0);
			// Any non-empty errMsg, including the frozen-account code, returns 0 before the
			// service is asked.
			if (errMsg!=null && errMsg.length()>0) {
				return 0;
			}else {
				if (ASUSWebstorage.awsInterface!=null) {
					// The id is written into the field apicfg, which validateApicfg has just
					// replaced with the stored config.
					apicfg.MySyncFolderId = ASUSWebstorage.awsInterface.getMySyncFolderId();
					// A null or empty id returns 2, which onPostExecute treats like a failed
					// login.
					if (apicfg.MySyncFolderId!=null && apicfg.MySyncFolderId.length()>0) {
						intent = new Intent().setClass(ctx, BrowseActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("fi.id", apicfg.MySyncFolderId);
						intent.putExtra("fi.display", ctx.getString(R.string.navigate_root_my_syncfolder));
						intent.putExtra("fi.isbackup", "0");
						intent.putExtra("fi.isReadOnly", false);
						// -511 marks this view; the backup and collection tasks use -512 and -513.
						intent.putExtra("now_browse_type", -511);
						if (autoCreateFunction) {
							intent.putExtra("new_coll_create", 900);
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						return 1;
					}else {
						return 2;
					}
				}else {
					// Returns 0 with errMsg empty, so onPostExecute falls through to its last
					// branch and calls goSplash.
					return 0;
				}
			}
		} catch (RemoteException e) {
			// A failed remote call ends the same way, with 0 and an empty errMsg.
			return 0;
		}
	}
	/**
	 * Runs instead of onPostExecute after a cancel, so the dialog is closed here.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog!=null) {
			if (_mdialog!=null) {
				try{
					_mdialog.dismiss();	
				}catch(Exception e){}
			}
		}
	}
	/**
	 * A value of 0 shows a cancelable progress dialog whose cancel cancels this task; other values
	 * dismiss it. Errors from either step are ignored.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (isDialog) {
			if (values[0]==0) {
				try{
					_mdialog = ProgressDialog.show(ctx, 
							ctx.getString(Res.string.app_name), 
							ctx.getString(Res.string.dialog_conn_svr), 
							true,
							true,
							new DialogInterface.OnCancelListener() {								
								@Override
								public void onCancel(DialogInterface dialog) {
									task.cancel(true);									
								}
							});
				}catch(Exception e){}
			}else {
				if (_mdialog!=null) {
					try{
						_mdialog.dismiss();	
					}catch(Exception e){}
				}
			}
		}
	}

	/**
	 * Mapping: result 1 starts the intent and, if isCloseSource is set, finishes ctx as an
	 * Activity. Result 2 shows the login-failure alert. Result 0 picks an alert from errMsg or,
	 * for an unmatched code, calls goSplash. Any exception in here is swallowed by the outer
	 * catch.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		// Closes the progress dialog through onProgressUpdate.
		publishProgress(100);
		try{
			if (result==-1) {
				new AlertDialog.Builder(ctx)
				.setMessage(Res.string.dialog_na_server)
				.setPositiveButton(Res.string.app_continue, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {		        	    	
						return;
					}
				}).show();
				return;
			}
			if (result==1) {//go to my sync folder
				ctx.startActivity(intent);
				if (isCloseSource) 
					((Activity)ctx).finish();
			}else 
				if (result==2) {
					new AlertDialog.Builder(ctx)
					.setMessage(Res.string.dialog_login_fail_authen)
					.setPositiveButton(Res.string.app_continue, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the external login screen if the account service exists, else
							// the app's login.
							if (ASUSWebstorage.isAsusServiceExist(ctx)) {
								Intent it = new Intent(ctx,ASUSExtLoginActivity.class);
								ctx.startActivity(it);
							}else {
								ASUSWebstorage.goLogin(ctx);
							}
						}
					}).show();
				}else {
					if (errMsg.equals("err.login.freeze")) {
						new AlertDialog.Builder(ctx)
						.setTitle(Res.string.dialog_warning)
						.setMessage(Res.string.dialog_acc_freeze)
						.setPositiveButton(Res.string.app_continue, 
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {		        	
								// For a frozen account, this logs out and then logs in again.
								ASUSWebstorage.logoutAndThenLogin(ctx);
							}
						}).show();
					}else
						if (errMsg.equals("err.login.fail")) {
							new AlertDialog.Builder(ctx)
							.setMessage(Res.string.dialog_login_fail_authen)
							.setPositiveButton(Res.string.app_continue, 
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (ASUSWebstorage.isAsusServiceExist(ctx)) {
										Intent it = new Intent(ctx,ASUSExtLoginActivity.class);
										ctx.startActivity(it);
									}else {
										ASUSWebstorage.goLogin(ctx);
									}
								}
							}).show();
						}else
							if (errMsg.equals("err.connect")){
								new AlertDialog.Builder(ctx)
								.setMessage(Res.string.dialog_na_server)
								.setPositiveButton(Res.string.app_continue, 
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {		        	    	
										return;
									}
								}).show();
							}else 
								ASUSWebstorage.goSplash(ctx);
				}	
		}catch(Exception e){}
	}
	// retries up to three times on connection errors
	public void validateApicfg(Context ctx,ApiConfig apicfg,int rtyCnt) {
		// Trace: an Err with count 0 becomes 1 and recurses, 1 becomes 2 and recurses, and 2
		// becomes 3, which stops with "err.connect". The check therefore runs at most three times.
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		// FREEZE still reloads the config but records an error, so doInBackground stops.
		if (aaastat ==LoginHandler.AAAStatus.OK || aaastat ==LoginHandler.AAAStatus.FREEZE) {
			if (aaastat ==LoginHandler.AAAStatus.FREEZE) {
				errMsg = "err.login.freeze";
			}else {
				errMsg = "";	
			}
			this.apicfg = ASUSWebstorage.getApiCfg("0");
			return;
		}else
			if (aaastat == LoginHandler.AAAStatus.NG) {
				errMsg = "err.login.fail";
				return;
			}else 
				if (aaastat == LoginHandler.AAAStatus.Err) {
					if (++rtyCnt<3) {
						validateApicfg(ctx, apicfg, rtyCnt);
					}else {
						errMsg = "err.connect";
						return;	
					}
				}
	}
}
