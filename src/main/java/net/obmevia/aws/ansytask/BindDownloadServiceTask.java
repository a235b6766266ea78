/*
 * Starts and binds the download service in the background, shows an optional "connecting" dialog
 * while it works, and then sends the user to the next screen. doInBackground has three outcomes: 2
 * when the service interface is already held and the service is running, 0 after a bind was
 * requested, and -1 when binding threw. For 2, onPostExecute calls goNextPage directly. For 0,
 * navigation waits until downloadConnection's onServiceConnected stores the interface and calls
 * goNextPage. For -1, an alert finishes the activity, so ctx must be an Activity on that path and
 * on the clear-top path, since both cast it.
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

import com.brireria.webstorage.util.ADialog;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.DownloadServiceInterface;
import com.zallenor.asuswebstorage.offlineaction.OfflineInterfaceStartTask;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class BindDownloadServiceTask extends AWSBaseBaseAsynTask {

	Context ctx;
	/**
	 * Points back at this task; the constructor assigns it again.
	 */
	AsyncTask task = this;
	ProgressDialog _mdialog;
	boolean bBind = false;
	/**
	 * Activity to open once the service is ready; null selects the guide, sync or login flow in
	 * goNextPage.
	 */
	Intent startIntent;
	/**
	 * When false, onProgressUpdate neither shows nor dismisses any dialog.
	 */
	boolean isShaowDialod = true;

	public BindDownloadServiceTask(Context ctx, Intent startIntent,
			boolean isShaowDialod) {
		super();
		this.ctx = ctx;
		task = this;
		this.startIntent = startIntent;
		this.isShaowDialod = isShaowDialod;
	}

	// Returns 2 if the service is already bound and running, 0 after binding, -1 on failure
	@Override
	protected Integer doInBackground(Void... arg0) {
		// Value 0 makes onProgressUpdate show the dialog on the UI thread; any other value
		// dismisses it.
		publishProgress(0);
		Intent intent = new Intent(ctx.getApplicationContext(),
				DownloadService.class);
		// Keeps the explicit service intent resolving only inside this app's own package.
		intent.setPackage(ctx.getApplicationContext().getPackageName());
		// Binding is skipped only when both hold: an interface is already stored and the process
		// list shows the service as started.
		if (ASUSWebstorage.downloadInterface == null
				|| !checkDownloadServiceExit()) {
			// A started service keeps running after the binding is released, whereas
			// BIND_AUTO_CREATE alone ties its life to the connection.
			ctx.getApplicationContext().startService(intent);
			try {
				bBind = ctx
						.getApplicationContext()
						.bindService(intent, downloadConnection,
								Context.BIND_AUTO_CREATE);
			} catch (Exception ex) {
				// bindService threw before bBind was assigned, so bBind is still false and the
				// task reports -1.
				if (!bBind) {
					return -1;
				}
			}
		} else {
			return 2;
		}
		// Result 0 leaves navigation to onServiceConnected rather than onPostExecute.
		return 0;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Dismiss errors are swallowed, for example when the dialog's window is already gone.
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
					// The dialog is indeterminate and cancelable, and its cancel listener is
					// empty, so backing out hides the dialog without cancelling the task.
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
		// Sends 100 through the progress path so the dialog is dismissed.
		publishProgress(100);
		// Result 0 does nothing here, because goNextPage will come from the connection callback.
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
		} else if (result == 2) {
			goNextPage();
		}

	}

	/**
	 * With no startIntent, the stored "has_show_guide" flag decides the route. If the flag is
	 * unset, the guide opens. If config "0" must be fetched again, the app shows an
	 * expired-session dialog leading to logout and login when the use_open_id resource is true,
	 * and otherwise opens the splash screen. If no refetch is needed, GoMySyncTask runs with that
	 * config. The offline start task is launched after whichever of these routes ran.
	 */
	protected void goNextPage() {

		if (startIntent == null) {

			boolean hasShowGuide = ASUSWebstorage.mPrefs.getBoolean("has_show_guide", false);
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
			if (hasShowGuide) {

				if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {

					if (ctx.getResources().getBoolean(
							com.zallenor.asuswebstorage.Res.bool.use_open_id)) {
						ADialog.showDialog(ctx,
								ctx.getResources()
										.getString(
												com.zallenor.asuswebstorage.Res.string.dialog_warning),
								ctx.getResources()
										.getString(
												com.zallenor.asuswebstorage.Res.string.Your_login_session_has_expired),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
										ASUSWebstorage.logoutAndThenLogin(ctx);
									}
								});
					} else {
						ASUSWebstorage.goSplash(ctx);
					}
				} else {
					new GoMySyncTask(ctx, apicfg, false, false).execute((Void) null);
				}
			} else {
				ASUSWebstorage.goGuide(ctx);
			}

			OfflineInterfaceStartTask startTask = new OfflineInterfaceStartTask(
					ctx, apicfg);
			startTask.start();

		} else {
			ctx.startActivity(startIntent);
			// Compares the whole flag set for equality, so the activity finishes only when
			// CLEAR_TOP is the sole flag; CLEAR_TOP combined with NEW_TASK does not finish it.
			if (startIntent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
				((Activity) ctx).finish();
			}
		}

	}

	private ServiceConnection downloadConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Storing the proxy in the shared static field lets later runs of doInBackground
			// return 2 while the service stays started.
			ASUSWebstorage.downloadInterface = DownloadServiceInterface.Stub.asInterface(service);

			if (_mdialog != null) {
				if (_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception ex) {

					}
				}
			}
			goNextPage();

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the field forces the next run to start and bind again.
			ASUSWebstorage.downloadInterface = null;
		}

	};

	/**
	 * Scans running services for the class servicePackageName + ".DownloadService"; the result is
	 * true only if that entry is found and started, and false if it is absent or merely bound.
	 */
	private boolean checkDownloadServiceExit() {
		boolean mReturn = false;
		ActivityManager manager = (ActivityManager) ctx.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for the full list so the match cannot be cut off.
		List<ActivityManager.RunningServiceInfo> mServiceList = manager
				.getRunningServices(Integer.MAX_VALUE);

		// Check whether the service is running
		for (ActivityManager.RunningServiceInfo mInfo : mServiceList) {
			if (mInfo.service.getClassName().compareTo(ASUSWebstorage.servicePackageName + ".DownloadService") == 0) {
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
}
