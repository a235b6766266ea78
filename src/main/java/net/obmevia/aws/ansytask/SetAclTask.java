/*
 * doInBackground maps the setAcl call to 1 (status 0), -1 (another status or a null reply) or 0
 * (exception), and onPostExecute routes that code to the listener. The response field, inherited
 * from AWSBaseAsynTask, carries the reply between the two phases.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.SetAclRequest;
import net.obmevia.aws.vo.AclVo;

/**
 * Sets the sharing (access list) of one entry as described by avo. The listener gets the
 * SetAclResponse on status 0, taskOtherProblem with it on another status, taskFail when the call failed.
 */
public class SetAclTask extends AWSBaseAsynTask {
	public final static String TAG = "SetAclTask";
	private AclVo avo;
	private int aclType;
	private int option;
	private String password;

	public SetAclTask(Context context, ApiConfig apicfg, AclVo avo, int aclType, int option, String password,
			AsynTaskListener listener) {
		super(context, apicfg);
		this.avo = avo;
		this.aclType = aclType;
		this.option = option;
		this.password = password;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		int rtn = 0;
		try {
			InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/",
					apicfg.isPrivate);
			response = api.setAcl(new SetAclRequest(apicfg.userid, apicfg.getToken(), avo, aclType, option, password));
			// A null reply also gives -1, so taskOtherProblem can receive null.
			rtn = (response != null && response.getStatus() == 0) ? 1 : -1;
		} catch (Exception e) {
			rtn = 0;
		} finally {
			// The progress is closed at 100 on every path, including after a caught exception.
			publishProgress(100);
		}
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			listener.taskSuccess(TAG, response);
		} else if (result == 0) {
			listener.taskFail(TAG);
		} else {
			listener.taskOtherProblem(TAG, response);
		}
	}
}
