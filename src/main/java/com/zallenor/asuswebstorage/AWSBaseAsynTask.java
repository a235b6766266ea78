package com.zallenor.asuswebstorage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Base of the tasks that make one server call for a listener. Progress 0 opens the wait dialog
 * (when isDialog is set) and any other value closes it.
 */
public abstract class AWSBaseAsynTask extends AWSBaseBaseAsynTask {
	protected Context context;
	protected ApiConfig apicfg;
	protected AsynTaskListener listener;
	protected ApiResponse response;
	protected String error;
	protected int errorStatus;
	protected boolean isDialog = true;
	private ProgressDialog _mdialog;

	public AWSBaseAsynTask(Context context, ApiConfig apicfg) {
		this.context = context;
		this.apicfg = apicfg;
	}

	public void setAsynTaskInterface(AsynTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Success hook for callers that set no listener.
	 */
	protected void onSuccess() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (!isDialog) {
			return;
		}
		if (values[0] == 0) {
			try {
				_mdialog = ProgressDialog.show(context, context.getString(Res.string.app_name),
						context.getString(Res.string.dialog_conn_svr), true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								cancel(true);
							}
						});
			} catch (Exception e) {
			}
		} else {
			dismissDialog();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissDialog();
	}

	private void dismissDialog() {
		if (_mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
