/*
 * Converts a long share code into its compact form on a background thread and delivers the short
 * code. The request uses getApiCfg("0"), which replaces the apicfg given to the constructor. While
 * it runs, a cancellable progress dialog is shown, and cancelling the dialog cancels the task. On
 * success the code goes to the listener if one was given. Otherwise isResultDialog chooses between
 * a dialog that shows the code with a copy button and copying it straight to the clipboard. A
 * failure shows a toast and does not notify the listener.
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.AWSToast;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ToCompactFormResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ToCompactFormHelper;
import net.obmevia.aws.view.navigate.BrowseAdapter;

public class GetInputShareCodeTask extends AWSBaseBaseAsynTask {
	AsyncTask task = this;
	Context ctx;
	ApiConfig apicfg;
	ProgressDialog _mdialog;
	String error = null;
	String entryid, entrytype;
	/**
	 * ba and position are read only by isSharing, and both must be set for it to mark an entry.
	 */
	BrowseAdapter ba = null;
	int position = -1;
	AsynTaskListener listener = null;
	String longShareCode;
	String shortShareCode;
	/**
	 * True by default in both constructors; set it to false before execute to copy the code
	 * silently instead of showing the dialog.
	 */
	boolean isResultDialog;
	public final static String TAG = "GetInputShareCodeTask";

	public boolean isResultDialog() {
		return isResultDialog;
	}

	public void setResultDialog(boolean isResultDialog) {
		this.isResultDialog = isResultDialog;
	}

	public GetInputShareCodeTask(Context ctx, ApiConfig apicfg, String longShareCode) {
		this.ctx = ctx;
		this.apicfg = apicfg;
		task = this;
		this.longShareCode = longShareCode;
		isResultDialog = true;
	}

	public GetInputShareCodeTask(Context ctx, ApiConfig apicfg, String longShareCode, AsynTaskListener listener) {
		this.ctx = ctx;
		this.apicfg = apicfg;
		task = this;
		this.longShareCode = longShareCode;
		this.listener = listener;
		isResultDialog = true;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		// Every failure returns 0, the only value other than 1, and onPostExecute treats all
		// failures alike.
		int rtn = 0;
		ToCompactFormHelper helper = new ToCompactFormHelper(longShareCode);
		try {
			apicfg = ASUSWebstorage.getApiCfg("0");
			ToCompactFormResponse response = (ToCompactFormResponse) helper.process(apicfg);
			if (response == null) {
				error = ctx.getString(R.string.dialog_na_server) + "\rresponse is null";
				rtn = 0;
			} else if (response.getStatus() == 0) {
				shortShareCode = response.getCompactShareCode();
				rtn = 1;
			} else {
				rtn = 0;
				error = ctx.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
			}
		} catch (APIException e) {
			rtn = 0;
			error = ctx.getString(R.string.dialog_na_server) + "\r" + e.getMessage();
		} catch (Throwable e) {
			// any other failure keeps the current result
		} finally {
			publishProgress(100);
		}
		return rtn;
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
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// 0 is posted before the request and 100 in the finally block, so the dialog opens and
		// closes once per run.
		if (values[0] == 0) {
			try {
				_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name),
						ctx.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// cancel(true) interrupts the background request; AsyncTask then
								// calls onCancelled, which closes the dialog, instead of
								// onPostExecute.
								task.cancel(true);
							}
						});
			} catch (Exception e) {
			}
		} else {
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			if (listener == null) {
				if (isResultDialog) {
					// Marks the selected list entry as public before the dialog is built.
					isSharing();
					boolean isApi11 = false;
					// API level 11 and up gets the light Holo theme; older versions get the
					// default builder and white text on the two TextViews.
					if (Build.VERSION.SDK_INT >= 11)
						isApi11 = true;
					AlertDialog.Builder builder;
					if (isApi11)
						builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);
					else
						builder = new AlertDialog.Builder(ctx);
					builder.setTitle(String.format(ctx.getString(R.string.dialog_share_code), ""));

					LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View textEntryView = factory.inflate(R.layout.m_ibon_dialog, null);

					if (isApi11)
						((TextView) textEntryView.findViewById(R.id.ibon_dialog_ibon_sharecode_txt))
								.setText(shortShareCode);
					else {
						TextView ibonTxt = ((TextView) textEntryView.findViewById(R.id.ibon_dialog_ibon_sharecode_txt));
						ibonTxt.setText(shortShareCode);
						ibonTxt.setTextColor(Color.WHITE);
						TextView msgTxt = ((TextView) textEntryView.findViewById(R.id.ibon_dialog_msg_txt));
						msgTxt.setTextColor(Color.WHITE);
					}
					builder.setView(textEntryView);
					builder.setPositiveButton(ctx.getResources().getText(R.string.menu_copy_to_clipboard),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									ClipboardManager ClipMan = (ClipboardManager) ctx
											.getSystemService(Context.CLIPBOARD_SERVICE);
									// Copies the short code, not the long code the task was given.
									ClipMan.setText(shortShareCode);
									AWSToast.makeText(ctx.getApplicationContext(),
											R.string.msg_selected_content, Toast.LENGTH_LONG).show();
								}
							});
					builder.setNegativeButton(ctx.getResources().getText(R.string.app_close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
					builder.create().show();
				} else {
					// With isResultDialog false the code is copied at once, and only the toast
					// confirms it.
					ClipboardManager ClipMan = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipMan.setText(shortShareCode);
					AWSToast.makeText(ctx.getApplicationContext(), R.string.msg_selected_content, Toast.LENGTH_LONG)
							.show();
				}

			} else {
				listener.taskSuccess(TAG, shortShareCode);
			}
		} else {
			// Failure is reported only as a toast, even when a listener was supplied.
			AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		}
	}

	protected void isSharing() {
		// position must also be a valid index into ba.list, or get throws.
		if (ba != null && position >= 0)
			ba.list.get(position).ispublic = "1";
	}
}
