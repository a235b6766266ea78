/*
 * Fetches, in the background, the response of ListAclFromOthersHelper for the given clientSet and
 * reports the outcome to a listener or to onSuccess. doInBackground returns 1 when the response
 * status is 0, -2 for any other status, -1 for a null response, and 0 when the call throws. On
 * failure it fills in error, and for an APIException also errorStatus.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ListAclFromOthersResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ListAclFromOthersHelper;

public class ListAclFromOthersTask extends AWSBaseAsynTask {
	
	public static final String TAG = "ListAclFromOthersTask";
	private String clientSet;
	
	public ListAclFromOthersTask(Context context, ApiConfig apicfg,String clientSet) {
		super(context, apicfg);
		this.clientSet = clientSet;
	}
	
	public ListAclFromOthersTask(Context context, ApiConfig apicfg, AsynTaskListener listener,String clientSet) {
		super(context, apicfg);
		this.listener = listener;
		this.clientSet = clientSet;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(new Integer[] { 0 });
		int rtn = 0;
		ListAclFromOthersHelper helper = new ListAclFromOthersHelper(clientSet);
		
		try {
			try {
				// Always uses the config stored under "0", replacing the one passed to the
				// constructor.
				apicfg = ASUSWebstorage.getApiCfg("0");
				ListAclFromOthersResponse response=(ListAclFromOthersResponse) helper.process(apicfg);
				if (response!=null) {
					if(response.getStatus()==0){
						rtn=1;
						this.response = response;
					}else{
						rtn=-2;
						// "\r" separates the server message from the status; for example, status 5
						// appends "status:5".
						error = context.getString(Res.string.dialog_na_server)+"\rstatus:"+response.getStatus() ;
					}
				}else{
					rtn = -1;
					error = context.getString(Res.string.dialog_na_server)+"\rresponse is null" ;
				}
			}catch (APIException e) {
				error = context.getString(Res.string.dialog_na_server)+"\rstatus:"+e.status ;
		    	errorStatus=e.status;
			}
		}catch (Throwable throwable) {
		}finally {
			publishProgress(new Integer[] { 100 });
		}
			
		return rtn;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Only result 1 falls back to onSuccess when there is no listener; results 0 and below
		// call the listener, so they expect the constructor that takes one.
		if (result==1) {
			if (listener==null) {
				onSuccess();
			} else {
				listener.taskSuccess(TAG, response);
			}
		}else if (result==0){
			listener.taskOtherProblem(TAG, null);
		} else {
			listener.taskFail(TAG);
		}
	}
}
