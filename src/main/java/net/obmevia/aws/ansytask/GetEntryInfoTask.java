/*
 * Fetches entry information for one folder id on a background thread. On success it packs that
 * information into an FsInfo describing a folder, and onPostExecute hands it to the listener; any
 * other outcome reaches taskFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.handler.entity.FsInfo;

public class GetEntryInfoTask extends AWSBaseAsynTask {
	public final static String TAG = "GetEntryInfoTask";
	private long accessFolderId;
	private FsInfo useFi;

	public GetEntryInfoTask(Context context, ApiConfig apicfg, long accessFolderId) {
		super(context, apicfg);
		this.accessFolderId = accessFolderId;
		useFi = null;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int result = -1;
		BaseHelper apihelper = new GetEntryInfoHelper(true, accessFolderId);
		if (apicfg != null) {
			try {
				GetEntryInfoResponse response = (GetEntryInfoResponse) apihelper.process(apicfg);
				// Only a status 0 response that is not flagged infected builds the FsInfo, so
				// isinfected below always ends up "0", and isowner is fixed at "0".
				if ((response != null) && (response.getStatus() == 0) && (response.getIsInfected() == false)) {
					useFi = new FsInfo();
					useFi.id = Long.toString(accessFolderId);
					// A non-numeric areaid throws here, and the catch turns that into result -1.
					useFi.area = Integer.parseInt(apicfg.areaid);
					useFi.display = response.getDisplay();

					useFi.entryType = FsInfo.EntryType.Folder;
					useFi.fsize = response.getFileSize();
					useFi.attribute = response.getAttribute();
					useFi.isowner = "0";
					useFi.isinfected = (response.getIsInfected() == true) ? "1" : "0";
					// The icon is chosen from the display name and the Folder type, so both must
					// be set before this line.
					useFi.icon = useFi.getBrowseRawIcon(useFi.display, useFi.entryType);
					result = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		} else
			result = -1;
		publishProgress(new Integer[] { 100 });
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1)
			listener.taskSuccess(TAG, useFi);
		else
			listener.taskFail(TAG);
	}
}
