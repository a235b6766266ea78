/*
 * Downloads an image from a URL on a background thread and hands the decoded Bitmap to the
 * overridable bitmapFinish hook. fetch opens the URL with URL.getContent, and ImageOperations
 * decodes the returned stream and closes it. doInBackground stores the result in the bitmap field
 * that onPostExecute reads. Progress values pass through onUpdateStatus, where 0 opens a
 * cancellable dialog and any other value dismisses it.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.homebox.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GetInternetDrawableTask extends AWSBaseBaseAsynTask {
	AsyncTask task = this;
	Context ctx;
	ProgressDialog _mdialog;
	Bitmap bitmap;
	String previewUrl;

	public GetInternetDrawableTask(Context ctx, String previewUrl) {
		this.ctx = ctx;
		task = this;
		this.previewUrl = previewUrl;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// The return value is always 0, so success shows only in whether bitmap is null.
		int rtn = 0;
		publishProgress(0);
		// A null previewUrl leaves bitmap null, so bitmapFinish still runs and receives null.
		if (previewUrl != null)
			bitmap = ImageOperations(this.ctx, this.previewUrl);
		publishProgress(100);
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
		onUpdateStatus(values[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		bitmapFinish(bitmap);
	}

	private Bitmap ImageOperations(Context ctx, String url) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = (InputStream) fetch(url);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			// The finally block still closes the stream before this null is returned.
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	private Object fetch(String address) throws MalformedURLException, IOException {
		URL url = new URL(address);
		Object content = url.getContent();
		return content;
	}

	protected void onUpdateStatus(int value) {
		if (value == 0) {
			try {
				_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name),
						ctx.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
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

	protected void bitmapFinish(Bitmap bitmap) {
	}
}
