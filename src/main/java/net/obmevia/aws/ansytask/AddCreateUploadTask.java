/*
 * Hands one UploadItem to the bound upload service in the background, asks the service to start
 * uploading, and then shows a toast telling whether the file joined the queue.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.sqlite.entity.UploadItem;

/**
 * Queues a file just captured or picked on the screen (photo, video, audio, note) for upload and
 * starts the upload service.
 */
public class AddCreateUploadTask extends AWSBaseBaseAsynTask {
	private Context ctx;
	private UploadItem ui;
	private String fileName;

	public AddCreateUploadTask(Context ctx, UploadItem ui, String fileName) {
		this.ctx = ctx;
		this.ui = ui;
		this.fileName = fileName;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// With no service bound, this returns 0, so the user gets the cannot-upload message.
		if (ASUSWebstorage.awsInterface == null) {
			return 0;
		}
		try {
			ASUSWebstorage.awsInterface.addUploadItem(ui);
			ASUSWebstorage.awsInterface.startUpload(true);
			return 1;
		} catch (RemoteException e) {
			// fileName serves only to tag this log line.
			Log.e("AddCreateUploadTask", fileName + ": " + e.toString());
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Result 1 means both remote calls went through; 0 shows the cannot-upload text.
		AWSToast.makeText(ctx.getApplicationContext(),
				result == 1 ? Res.string.msg_create_file_add_to_uploadq : Res.string.capture_confirm_canot_upload,
				Toast.LENGTH_LONG).show();
	}
}
