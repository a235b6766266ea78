/*
 * Sends one removal on a background thread with the folder flag set. On status 0 it drops the row
 * at position, refreshes the adapter and calls onRemoveSuccess; otherwise it shows a failure
 * toast.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.RemoveEntryRequest;
import net.obmevia.aws.api.entity.RemoveEntryResponse;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

/**
 * Removes a folder (or a saved share-collection entry) from the cloud and drops its row at
 * position; onRemoveSuccess runs after a successful removal.
 */
public class FolderRemoveTask extends AWSBaseAsynTask {
	private String folderId;
	private FsInfoArrayAdapter ba;
	private int position;

	public FolderRemoveTask(Context context, ApiConfig apicfg, String folderId, FsInfoArrayAdapter ba, int position) {
		super(context, apicfg);
		this.folderId = folderId;
		this.ba = ba;
		this.position = position;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		int rtn = 0;
		try {
			InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/",
					apicfg.isPrivate);
			RemoveEntryResponse response = api.removeEntry(
					new RemoveEntryRequest(apicfg.userid, apicfg.getToken(), folderId, true));
			rtn = (response != null && response.getStatus() == 0) ? 1 : 0;
		} catch (Exception e) {
			rtn = 0;
		} finally {
			// Progress reaches 100 in finally, so it is reported even when the call throws.
			publishProgress(100);
		}
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			// The bounds check lets a list that changed or got shorter skip the row update, while
			// onRemoveSuccess still runs.
			if (position >= 0 && position < ba.list.size()) {
				ba.list.remove(position);
				ba.notifyDataSetChanged();
			}
			onRemoveSuccess();
		} else {
			AWSToast.makeText(context.getApplicationContext(), Res.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		}
	}

	protected void onRemoveSuccess() {
	}
}
