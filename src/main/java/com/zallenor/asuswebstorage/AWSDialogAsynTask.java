package com.zallenor.asuswebstorage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Base of the tasks that show the wait dialog. Progress 0 opens it (when isDialog is set) and any
 * other value closes it; cancelling the dialog cancels the task.
 */
public abstract class AWSDialogAsynTask extends AWSBaseBaseAsynTask {
	protected Context context;
	protected boolean isDialog = true;
	private ProgressDialog _mdialog;

	public AWSDialogAsynTask(Context context) {
		this.context = context;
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

	protected void dismissDialog() {
		if (_mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
