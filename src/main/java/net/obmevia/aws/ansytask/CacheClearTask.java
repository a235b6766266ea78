/*
 * Clears the cache folder on a background thread behind a spinner dialog the user cannot cancel,
 * then writes the size still left into the label. doInBackground deletes the folder and stores the
 * measured size in sizeLeft. onPostExecute runs on the UI thread, closes the dialog and reads
 * sizeLeft.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;

import java.io.File;

/**
 * Deletes the files in the app cache folder (browse cache, opened files, thumbnails) and shows
 * the cache size left in cacheUsed.
 */
public class CacheClearTask extends AWSBaseBaseAsynTask {
	private Context ctx;
	private TextView cacheUsed;
	private ProgressDialog _mdialog;
	private long sizeLeft = 0;

	public CacheClearTask(Context ctx, TextView cacheUsed) {
		this.ctx = ctx;
		this.cacheUsed = cacheUsed;
	}

	@Override
	protected void onPreExecute() {
		try {
			_mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name),
					ctx.getString(Res.string.dialog_set_apply), true, false);
		} catch (Exception e) {
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		ASUSWebstorage.deleteFile(ASUSWebstorage.cacheRoot);
		// The size is measured after the delete rather than set to zero, so anything the delete
		// did not remove still shows in the label.
		sizeLeft = getSize(ASUSWebstorage.cacheRoot);
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (_mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
		if (cacheUsed != null) {
			cacheUsed.setText(ctx.getString(Res.string.present_cache) + " " + AWSFunction.getSizeDisp(sizeLeft));
		}
	}

	/**
	 * Adds up file lengths recursively: a plain file gives its own length, and a folder gives the
	 * sum over its children. A null listing counts as zero.
	 */
	private long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
