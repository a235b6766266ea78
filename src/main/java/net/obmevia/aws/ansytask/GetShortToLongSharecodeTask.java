/*
 * Resolves a compact share code in two server calls on a background thread; the second call uses
 * the long code returned by the first. Both must return status 0 for success. doInBackground sets
 * a return code that onPostExecute maps to the listener: 1 is success with both replies in order,
 * -1 is a refusal, and 0 means no answer could be had.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetInfoBySharecodeHelper;
import net.obmevia.aws.api.helper.ToNormalFormHelper;
import net.obmevia.aws.api.status.APIStatus;

/**
 * Resolves a compact share code: its long form and service area (ToNormalForm), then its entry
 * (GetInfoBySharecode).
 * The listener gets [ToNormalFormResponse, GetInfoBySharecodeResponse]; taskFail when the server
 * refuses the code; taskOtherProblem with the code itself when it could not be asked.
 */
public class GetShortToLongSharecodeTask extends AWSBaseAsynTask {
	public final static String TAG = "GetShortToLongSharecodeTask";
	private String shortShareCode;
	private ArrayList<ApiResponse> result;

	public GetShortToLongSharecodeTask(Context context, ApiConfig apicfg, String shortShareCode,
			AsynTaskListener listener, boolean isDialog) {
		super(context, apicfg);
		this.shortShareCode = shortShareCode;
		this.listener = listener;
		this.isDialog = isDialog;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		int rtn = 0;
		try {
			// The stored config for area 0 replaces the one passed in, and both calls use it.
			apicfg = ASUSWebstorage.getApiCfg("0");
			ToNormalFormResponse normal = (ToNormalFormResponse) new ToNormalFormHelper(shortShareCode).process(apicfg);
			if (normal != null && normal.getStatus() == 0) {
				GetInfoBySharecodeResponse info = (GetInfoBySharecodeResponse) new GetInfoBySharecodeHelper(
						normal.getShareCode()).process(apicfg);
				if (info != null && info.getStatus() == 0) {
					result = new ArrayList<ApiResponse>();
					result.add(normal);
					result.add(info);
					rtn = 1;
				} else {
					rtn = -1;
				}
			} else {
				rtn = -1;
			}
		} catch (APIException e) {
			// An API exception with the unknown-error status counts as not asked: it gives 0 and
			// goes to taskOtherProblem. Any other API status counts as a refusal: it gives -1 and
			// goes to taskFail. Any other exception also gives 0.
			rtn = e.status == APIStatus.UNKNOW_ERR ? 0 : -1;
		} catch (Exception e) {
			rtn = 0;
		} finally {
			publishProgress(100);
		}
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer rtn) {
		if (rtn == 1) {
			listener.taskSuccess(TAG, result);
		} else if (rtn == 0) {
			listener.taskOtherProblem(TAG, shortShareCode);
		} else {
			listener.taskFail(TAG);
		}
	}
}
