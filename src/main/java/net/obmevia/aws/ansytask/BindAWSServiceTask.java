/*
 * Binds the application to the background service when it is not already connected, then chains a
 * BindDownloadServiceTask. doInBackground waits on serviceLock until no other bind is in progress
 * and sets serviceBinding. It then binds with awsConnection unless awsInterface is set and the
 * service is running. onPostExecute clears the flag and wakes one waiter. The chained task starts
 * from onServiceConnected or onPostExecute, whichever runs first, and hasBindDownload keeps it to
 * once per task instance.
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

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.AWSServiceInterface;
import com.zallenor.asuswebstorage.Res;

import java.util.List;

public class BindAWSServiceTask extends AWSBaseBaseAsynTask {
	Context ctx;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	boolean bBind = false;
	Intent startIntent = null;
	boolean isShaowDialod = true;
	boolean hasBindDownload = false;
	/**
	 * Static, so the last successful connection outlives the task that made it; each new
	 * successful bind takes its place and unbinds the previous one.
	 */
	private static ServiceConnection boundConnection = null;

	public BindAWSServiceTask(Context ctx, Intent startIntent, boolean isShaowDialod) {
		this.ctx = ctx;
		task = this;
		this.startIntent = startIntent;
		this.isShaowDialod = isShaowDialod;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int mReturn = 0;// 0:bind requested 2:service already running -1:bind failed
		publishProgress(0);
		synchronized (ASUSWebstorage.serviceLock) {
			// A loop rather than one wait, so a thread woken while another bind is still flagged
			// waits again; interrupts are ignored and it keeps waiting.
			while (ASUSWebstorage.serviceBinding) {
				try {
					ASUSWebstorage.serviceLock.wait();
				} catch (InterruptedException e) {
				}
			}
			ASUSWebstorage.serviceBinding = true;

			Intent it = new Intent(ctx.getApplicationContext(), AWSService.class);
			it.setPackage(ctx.getApplicationContext().getPackageName());

			// Binds when there is no interface yet or the service is not listed as started, e.g.
			// an interface left from a stopped service still leads to a new bind.
			if (ASUSWebstorage.awsInterface == null || !checkAWSServiceExit()) {
				try {
					bBind = ctx.getApplicationContext().bindService(it, awsConnection, Context.BIND_AUTO_CREATE);
					if (bBind) {
						ServiceConnection oldConnection = boundConnection;
						boundConnection = awsConnection;
						if (oldConnection != null && oldConnection != awsConnection)
							ctx.getApplicationContext().unbindService(oldConnection);
					}
				} catch (Exception ex) {
					// Returns -1 only if the exception came before bindService succeeded; after a
					// successful bind the result stays 0.
					if (!bBind)
						return -1;
				}
				mReturn = 0;
			} else {
				mReturn = 2;
			}
			// Leaving the block releases the lock, but serviceBinding stays true until
			// onPostExecute, so the next task keeps waiting until then.
			return mReturn;
		}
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
	protected void onPostExecute(Integer result) {
		this.publishProgress(100);
		// Runs for every result, including -1, so a failed bind still releases the next waiting
		// task.
		synchronized (ASUSWebstorage.serviceLock) {
			ASUSWebstorage.serviceBinding = false;
			ASUSWebstorage.serviceLock.notify();
		}
		if (result == -1) {
			new AlertDialog.Builder(ctx)
					.setMessage(Res.string.dialog_na_server)
					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) ctx).finish();
						}
					}).show();
		} else {
			if (!hasBindDownload) {
				hasBindDownload = true;
				new BindDownloadServiceTask(ctx, startIntent, isShaowDialod).execute(null, (Void[]) null);
			}

		}
	}

	private ServiceConnection awsConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Stores the bound interface where other tasks, such as AddUploadTask, make their
			// calls.
			ASUSWebstorage.awsInterface = AWSServiceInterface.Stub.asInterface(service);
			if (_mdialog != null) {
				if (_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception ex) {
					}
				}
			}
			if (!hasBindDownload) {
				hasBindDownload = true;
				new BindDownloadServiceTask(ctx, startIntent, isShaowDialod).execute(null, (Void[]) null);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	private boolean checkAWSServiceExit() {
		boolean mReturn = false;
		ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for all running services; the first whose class name equals
		// servicePackageName plus ".AWSService" decides, giving true only when it is started.
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo mInfo : mServiceList) {
			if (mInfo.service.getClassName().compareTo(ASUSWebstorage.servicePackageName + ".AWSService") == 0) {
				if (mInfo.started)
					mReturn = true;
				break;
			}
		}
		return mReturn;
	}
}
