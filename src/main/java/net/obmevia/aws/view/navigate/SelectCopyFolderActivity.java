/*
 * Copies the files named in the "fileid" extra into the folder being browsed, one request per id
 * on a background thread, and reports the outcome as a toast. Only a full success returns the
 * folder through SelectMoveToActivity.okFunction. Without a browse view or ids, the screen acts
 * exactly as the move picker.
 */
package net.obmevia.aws.view.navigate;

import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileCopyRequest;
import net.obmevia.aws.api.status.APIStatus;

/**
 * Folder picker of a copy: on OK the files "fileid" are copied into the chosen folder, then the
 * folder is returned as by SelectMoveToActivity. A failed copy shows its status.
 */
public class SelectCopyFolderActivity extends SelectMoveToActivity {
	private static final String TAG = "SelectCopyFolderActivity";

	@Override
	public void okFunction(View v) {
		final ArrayList<String> fileIds = getIntent().getStringArrayListExtra("fileid");
		if (bv == null || fileIds == null) {
			super.okFunction(v);
			return;
		}
		// A folder id starting with "system." is replaced by "0" as the copy target.
		final String parent = bv.getBrowseFolderId().startsWith("system.") ? "0" : bv.getBrowseFolderId();
		final ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					InfoRelayApi ir = new InfoRelayApi(cfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", cfg.isPrivate);
					// Stops at the first failed copy and returns its status, or UNKNOW_ERR for a
					// null response; files copied before it stay copied.
					for (String fileId : fileIds) {
						ApiResponse response = ir.fileCopy(new FileCopyRequest(cfg.userid, cfg.getToken(), fileId, parent));
						if (response == null || response.getStatus() != 0) {
							return response == null ? APIStatus.UNKNOW_ERR : response.getStatus();
						}
					}
					return 0;
				} catch (Exception e) {
					Log.e(TAG, "copy to " + parent + ": " + e.getMessage());
					return APIStatus.UNKNOW_ERR;
				}
			}

			@Override
			protected void onPostExecute(Integer status) {
				// The toast shows for success (status 0) as well as for failure; on failure the
				// picker stays open.
				AWSToast.makeText(getApplicationContext(), ASUSWebstorage.getProcessStatus(SelectCopyFolderActivity.this, status),
						Toast.LENGTH_LONG).show();
				if (status == 0) {
					SelectCopyFolderActivity.super.okFunction(null);
				}
			}
		}.execute();
	}
}
