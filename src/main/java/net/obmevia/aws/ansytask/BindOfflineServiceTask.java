/*
 * Starts the offline file-list service and an account service in another package, binds to the
 * offline service, and then calls the successExecute hook. doInBackground returns 2 when
 * awsInterface is set and the AWSService class is listed as started. It returns 0 after requesting
 * the bind, and -1 if anything in the try block throws. onPostExecute calls successExecute for
 * both 0 and 2 without waiting for offlineConnection. As a result, offlineInterface may not yet be
 * stored when the hook runs. The progress dialog follows the same show-on-0,
 * dismiss-on-other-values scheme as in the download task.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.teltario.service.AccountAuthenticator.ASUSAccountInterface;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.OfflineFileListService;
import com.zallenor.asuswebstorage.OfflineServiceInterface;

import java.util.List;

public class BindOfflineServiceTask extends AWSBaseBaseAsynTask {

	Context ctx;
	AsyncTask task = this;
	ProgressDialog _mdialog;
	boolean bBind = false;
	/**
	 * When false, onProgressUpdate neither shows nor dismisses any dialog.
	 */
	boolean isShaowDialod = true;

	public BindOfflineServiceTask(Context ctx, boolean isShaowDialod) {
		super();
		this.ctx = ctx;
		task = this;
		this.isShaowDialod = isShaowDialod;
	}

	// Returns 2 if the service is already running, 0 after binding, -1 on failure
	@Override
	protected Integer doInBackground(Void... arg0) {
		// Value 0 shows the connecting dialog on the UI thread.
		publishProgress(0);
		Intent intent = new Intent(ctx.getApplicationContext(),
				OfflineFileListService.class);
		intent.setPackage(ctx.getApplicationContext().getPackageName());
		
		Intent it2 = new Intent();
		// Explicit class name, package and action for the account service in another package; this
		// intent is only started here, never bound.
		it2.setClassName("com.teltario.service.AccountAuthenticator", "com.teltario.service.AccountAuthenticator.ASUSAccountService");
		it2.setPackage("com.teltario.service.AccountAuthenticator");
		it2.setAction("com.teltario.accounts.loginasus");
		// The decision to skip depends on awsInterface and the AWSService class, not on the
		// offline service this method binds.
		if (ASUSWebstorage.awsInterface == null || !checkAWSServiceExit()) {
			// Both services are started before binding, so they keep running independently of this
			// connection.
			ctx.getApplicationContext().startService(intent);
			ctx.getApplicationContext().startService(it2);
			try {
				checkAccountServiceExit();
				bBind = ctx
						.getApplicationContext()
						.bindService(intent, offlineConnection,
								Context.BIND_AUTO_CREATE );
				
			} catch (Exception ex) {
				// Any exception from the scan or from bindService yields -1, whatever bBind holds.
				return -1;
			}

		} else {
			return 2;
		}
		return 0;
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
			// Cancelling this dialog does not cancel the task, because the listener is empty.
			if (values[0] == 0) {
				try {
					_mdialog = ProgressDialog.show(
							ctx,
							ctx.getString(com.zallenor.asuswebstorage.Res.string.app_name),
							ctx.getString(com.zallenor.asuswebstorage.Res.string.dialog_conn_svr),
							true, true, new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface arg0) {

								}
							});

				} catch (Exception exx) {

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
	protected void onPostExecute(Integer result) {
		// Value 100 dismisses the dialog.
		publishProgress(100);
		if (result == -1) {
			new AlertDialog.Builder(ctx)
					.setMessage(
							com.zallenor.asuswebstorage.Res.string.dialog_na_server)
					.setPositiveButton(
							com.zallenor.asuswebstorage.Res.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									((Activity) ctx).finish();

								}
							}).show();
		} else if (result == 0 || result == 2) {
			successExecute();
		}

	}

	/**
	 * Empty hook run after the service step succeeds; a subclass can override it to continue its
	 * own flow.
	 */
	protected void successExecute() {

	}

	private ServiceConnection offlineConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stores the offline proxy in the shared static field and closes the dialog if it is
			// still showing.
			ASUSWebstorage.offlineInterface = OfflineServiceInterface.Stub
					.asInterface(service);

			if (_mdialog != null) {
				if (_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception ex) {

					}
				}
			}

		}

		// offlineInterface keeps its last value after a disconnect.
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	};
	
	/**
	 * On connection, stores the account proxy in the shared static field and closes the dialog.
	 */
	private ServiceConnection asusConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ASUSWebstorage.asusAccountInterface = ASUSAccountInterface.Stub
			.asInterface(service);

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
		public void onServiceDisconnected(ComponentName name) {
		}

	};

	/**
	 * Returns true only if the class servicePackageName + ".AWSService" is listed as running and
	 * started; an absent or only-bound entry gives false.
	 */
	private boolean checkAWSServiceExit() {
		boolean mReturn = false;
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> mServiceList = manager
				.getRunningServices(Integer.MAX_VALUE);

		// Check whether the service is running
		for (ActivityManager.RunningServiceInfo mInfo : mServiceList) {
			if (mInfo.service.getClassName().compareTo(ASUSWebstorage.servicePackageName + ".AWSService") == 0) {
				if (mInfo.started) {
					mReturn = true;
				} else {
					mReturn = false;
				}
				break;
			}

		}
		return mReturn;
	}
	
	/**
	 * Same scan for the account service's fixed class name, except that each non-matching entry
	 * checked before a match is logged at error level.
	 */
	private boolean checkAccountServiceExit() {
		boolean mReturn = false;
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> mServiceList = manager
				.getRunningServices(Integer.MAX_VALUE);

		// Check whether the service is running
		for (ActivityManager.RunningServiceInfo mInfo : mServiceList) {
			if (mInfo.service.getClassName().compareTo("com.teltario.service.AccountAuthenticator.ASUSAccountService") == 0) {
				if (mInfo.started) {
					mReturn = true;
				} else {
					mReturn = false;
				}
				break;
			}else{
				Log.e("xxx", mInfo.service.getClassName());
			}

		}
		return mReturn;
	}
}
