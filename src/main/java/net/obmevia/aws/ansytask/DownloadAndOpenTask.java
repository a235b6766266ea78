/*
 * Runs one download on a background thread while a horizontal progress dialog tracks it from 0 to
 * 100. Cancelling the dialog cancels the task, and onCancelled then stops the download model and
 * closes the dialog. doInBackground picks the area's config, works through its web relays, and
 * records the saved file through the model's success callback. onPostExecute opens that file or
 * reports a failure. The return code picks the outcome: 1 opens the file, -1 calls onConnectFail,
 * and 0 (no config or no cache folder) shows the no-server message.
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.model.DownloadModel.DownloadStatus;

/**
 * Downloads one cloud file into the open cache, with a progress dialog, then opens it with a
 * viewer app. Each web relay of the area is tried in turn; when none delivers, onConnectFail runs.
 * With setOffline(true) a copy already in the cache is opened without downloading.
 */
public class DownloadAndOpenTask extends AWSBaseBaseAsynTask {
	private Context ctx;
	private int area;
	private ApiConfig apicfg;
	private long fileId;
	private String fileName;
	private long fileSize;
	private boolean isOffline = false;
	private ProgressDialog _mdialog;
	private DownloadModel downloadModel;
	private File savedFile;

	public DownloadAndOpenTask(Context ctx, int area, ApiConfig apicfg, long fileId, String fileName, long fileSize,
			long fileTime) {
		this.ctx = ctx;
		this.area = area;
		this.apicfg = apicfg;
		this.fileId = fileId;
		this.fileName = fileName;
		this.fileSize = fileSize;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	@Override
	protected void onPreExecute() {
		try {
			_mdialog = new ProgressDialog(ctx);
			_mdialog.setTitle(fileName);
			_mdialog.setMessage(ctx.getString(R.string.dialog_downloading));
			_mdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_mdialog.setMax(100);
			_mdialog.setCancelable(true);
			_mdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			_mdialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Area 0 uses the config passed in. Any other area loads its stored config, keyed by the
		// area number as text.
		ApiConfig cfg = (area == 0) ? apicfg : ASUSWebstorage.getApiCfg(String.valueOf(area));
		String savePath = ExternalStorageHandler.getOpenCacheRoot();
		if (cfg == null || savePath == null) {
			return 0;
		}
		// The anonymous subclass ties the model's callbacks to this task. Progress goes through
		// publishProgress so onProgressUpdate can move the dialog, and a saved file is kept in
		// savedFile for onPostExecute.
		downloadModel = new DownloadModel(".awsdltmp", savePath, 0, 0) {
			@Override
			protected void reportProgress(int progress) {
				publishProgress(progress);
			}

			@Override
			protected void successSaveFile(long idx, File file) {
				savedFile = file;
			}
		};
		DownloadStatus status = DownloadStatus.Fail;
		// There is at least one try even when the config lists no relays. For example, three
		// relays give up to three tries. The relay moves on after each Fail, and the loop stops
		// early on any other status or on cancel.
		int tries = Math.max(1, cfg.getWebRelaysSize());
		for (int i = 0; i < tries && status == DownloadStatus.Fail && !isCancelled(); i++) {
			String url = "https://" + cfg.getWebRelay() + "/webrelay/directdownload/" + cfg.getToken() + "/?dis="
					+ ApiCookies.sid + "&fi=" + fileId + "&pv=0";
			status = downloadModel.download(-1L, url, fileName, fileSize, isOffline, -1L);
			if (status == DownloadStatus.Fail) {
				cfg.nextWebRelay();
			}
		}
		// FileExist brings no success callback, so the path of the existing copy in the cache
		// folder is built here.
		if (status == DownloadStatus.FileExist) {
			savedFile = new File(savePath, fileName);
		}
		return (status == DownloadStatus.Success || status == DownloadStatus.FileExist) ? 1 : -1;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (_mdialog != null) {
			_mdialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (downloadModel != null) {
			downloadModel.cancelDownload();
		}
		dismissDialog();
	}

	@Override
	protected void onPostExecute(Integer result) {
		dismissDialog();
		// A result of 1 with no savedFile falls through to the last branch and shows the no-server
		// message, not onConnectFail.
		if (result == 1 && savedFile != null) {
			ASUSWebstorage.openFile(ctx, savedFile, fileName);
		} else if (result == -1) {
			onConnectFail();
		} else {
			showNoServer();
		}
	}

	/**
	 * No relay delivered the file.
	 */
	protected void onConnectFail() {
		showNoServer();
	}

	private void showNoServer() {
		try {
			new AlertDialog.Builder(ctx).setMessage(Res.string.dialog_na_server)
					.setPositiveButton(Res.string.app_continue, null).show();
		} catch (Exception e) {
		}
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
