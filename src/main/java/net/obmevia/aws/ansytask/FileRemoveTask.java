/*
 * Removes one listed entry on a background thread and then updates the list on the UI thread.
 * doInBackground reads the entry at position from the adapter's list and returns 1 only when the
 * server answers with status 0. onPostExecute either removes that row and refreshes the adapter or
 * shows a failure toast, and it calls onFinish in both cases.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import android.view.AWSToast;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.RemoveEntryRequest;
import net.obmevia.aws.api.entity.RemoveEntryResponse;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

/**
 * Removes the file (or saved search, kept as a folder) at position of the adapter's list from the
 * cloud and drops its row; onFinish runs afterwards whatever the outcome.
 */
public class FileRemoveTask extends AWSBaseAsynTask {
	private FsInfoArrayAdapter ba;
	private int position;

	public FileRemoveTask(Context context, ApiConfig apicfg, FsInfoArrayAdapter ba, int position) {
		super(context, apicfg);
		this.ba = ba;
		this.position = position;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		int rtn = 0;
		try {
			FsInfo fi = ba.list.get(position);
			InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/",
					apicfg.isPrivate);
			// Only a saved search is sent as a folder. Every other entry type, ordinary folders
			// included, is sent with the flag false.
			boolean isFolder = fi.entryType == FsInfo.EntryType.SavedSearch;
			RemoveEntryResponse response = api.removeEntry(
					new RemoveEntryRequest(apicfg.userid, apicfg.getToken(), fi.id, isFolder));
			rtn = (response != null && response.getStatus() == 0) ? 1 : 0;
		} catch (Exception e) {
			rtn = 0;
		} finally {
			publishProgress(100);
		}
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			// The row is removed by index, so the list must still hold the same entry at position
			// as when the task started.
			ba.list.remove(position);
			ba.notifyDataSetChanged();
		} else {
			AWSToast.makeText(context.getApplicationContext(), Res.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		}
		onFinish();
	}

	protected void onFinish() {
	}
}
