/*
 * Makes one request for message entries, first page only, and shows no dialog. Each returned entry
 * becomes a model, and its read flag is merged from the local store. onPostExecute reports to the
 * listener only when one is set.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.GetEntriesRequest;
import net.obmevia.aws.api.entity.GetEntriesResponse;
import net.obmevia.aws.sqlite.helper.MessageInfoHelper;
import net.obmevia.aws.view.message.MessageInfoList;
import net.obmevia.aws.view.message.MessageInfoModel;

/**
 * Fetches the entries that have message threads for the user. The listener gets a
 * MessageInfoList; whether a thread was read is kept locally (message_info_list).
 */
public class GetMessageListTask extends AWSBaseAsynTask {
	public final static String TAG = "GetMessageListTask";
	/**
	 * Only page 1 is requested, so at most this many entries are asked for.
	 */
	private static final int PAGE_SIZE = 100;
	private MessageInfoList result;

	public GetMessageListTask(Context context, ApiConfig apicfg) {
		super(context, apicfg);
		this.isDialog = false;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			GetEntriesResponse response = new InfoRelayApi(apicfg.getInfoRelay(),
					"https://approxy.asuswebstorage.com/api/", apicfg.isPrivate)
					.getEntries(new GetEntriesRequest(apicfg.userid, apicfg.getToken(), "message", 1, PAGE_SIZE));
			if (response == null || response.getStatus() != 0) {
				// A null reply or a non-zero status returns -1, which goes to taskFail. An
				// exception returns 0, which goes to taskOtherProblem with no payload.
				return -1;
			}
			result = new MessageInfoList();
			for (BaseEntry entry : response.getEntries()) {
				MessageInfoModel model = new MessageInfoModel();
				model.setEntryId(entry.getId());
				model.setIsFolder("1".equals(entry.getIsfolder()));
				model.setType(1.0);
				model.setOwner(entry.getOwner());
				model.setRootFolder(entry.getParent());
				model.setFname(entry.getDisplay());
				model.setUserId(apicfg.userid);
				// An entry with no local record counts as unread.
				MessageInfoModel local = MessageInfoHelper.getMessageInfoByEntryId(context, entry.getId());
				model.setRead(local != null && local.isRead());
				result.models.add(model);
			}
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer rtn) {
		if (listener == null) {
			return;
		}
		if (rtn == 1) {
			listener.taskSuccess(TAG, result);
		} else if (rtn == 0) {
			listener.taskOtherProblem(TAG, null);
		} else {
			listener.taskFail(TAG);
		}
	}
}
