package net.obmevia.aws.ansytask;

import android.content.Context;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.helper.GetShareCodeHelper;

/**
 * Shares an entry (gets or creates its share code). On success isSharing runs and the code is
 * shown in compact form with a copy button (GetInputShareCodeTask).
 */
public class GetShareCodeTask extends AWSBaseAsynTask {
	private String entryType;
	private String entryId;
	private String shareCode;

	public GetShareCodeTask(Context context, ApiConfig apicfg, String entryType, String entryId) {
		super(context, apicfg);
		this.entryType = entryType;
		this.entryId = entryId;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		int rtn = 0;
		try {
			GetShareCodeResponse response = (GetShareCodeResponse) new GetShareCodeHelper(entryType, entryId, true)
					.process(apicfg);
			if (response != null && response.getStatus() == 0) {
				shareCode = response.getShareCode();
				rtn = 1;
			}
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
			isSharing();
			new GetInputShareCodeTask(context, apicfg, shareCode).execute(null, (Void[]) null);
		} else {
			AWSToast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs once the entry is shared.
	 */
	protected void isSharing() {
	}
}
