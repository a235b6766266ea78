/*
 * onPreExecute flags the entry as busy and redraws the list, and doInBackground sends the mark
 * request with the inverted star state. onPostExecute then clears the flag, flips isStarred only
 * on success and redraws again. The adapter and the FsInfo taken from its list are shared with the
 * UI thread across these three steps.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.os.RemoteException;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.offlineaction.OfflineTask;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.SetMarkRequest;
import net.obmevia.aws.api.entity.SetMarkResponse;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

/**
 * Stars or unstars (the opposite of its state) the entry at position. Starred files are kept
 * offline, so the offline service is asked to sync afterwards.
 */
public class MarkTask extends AWSBaseAsynTask {
	private FsInfoArrayAdapter ba;
	private FsInfo fi;

	public MarkTask(Context context, ApiConfig apicfg, FsInfoArrayAdapter ba, int position) {
		super(context, apicfg);
		this.ba = ba;
		// The FsInfo is captured at construction, so reordering the adapter's list afterwards does
		// not change which entry is marked.
		this.fi = ba.list.get(position);
		this.isDialog = false;
	}

	@Override
	protected void onPreExecute() {
		fi.isMarkProcessing = true;
		ba.notifyDataSetChanged();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/",
					apicfg.isPrivate);
			SetMarkResponse response = api.setMark(new SetMarkRequest(
					apicfg.userid, apicfg.getToken(), fi.id, fi.entryType == FsInfo.EntryType.Folder, !fi.isStarred));
			return (response != null && response.getStatus() == 0) ? 1 : 0;
		} catch (Exception e) {
			// An exception is treated like a refused request: 0, which leads to the failure toast.
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		fi.isMarkProcessing = false;
		if (result == 1) {
			fi.isStarred = !fi.isStarred;
			successStarMark();
		} else {
			AWSToast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		}
		ba.notifyDataSetChanged();
	}

	protected void successStarMark() {
		// When offlineInterface is null the sync request is skipped, though the star state has
		// already changed.
		if (ASUSWebstorage.offlineInterface != null) {
			OfflineItem item = new OfflineItem();
			item.fsItemId = OfflineTask.STARTAG;
			item.userId = apicfg.userid;
			try {
				ASUSWebstorage.offlineInterface.addInfoToTaskList(item);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
