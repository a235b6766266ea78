/*
 * Runs one BaseHelper API request off the UI thread, then reports the result to an ApiListener on
 * the UI thread, tagged with the caller's key.
 */
package com.brireria.webstorage.util;

import android.os.AsyncTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;

public class ApiCall {
	
	private ApiListener listener;
	private ApiConfig apicfg;
	private String key;
	private BaseHelper apiHelper;
	
	public ApiCall(ApiListener listener, ApiConfig apicfg, BaseHelper apiHelper, String key){
		this.listener = listener;
		this.apicfg = apicfg;
		this.apiHelper = apiHelper;
		this.key = key;
	}
	
	/**
	 * Each call starts a new AsyncTask, so calling it twice sends the request twice.
	 */
	public void execute(){
		new AsyncTask<Void, Void, Void>(){ 
			ApiResponse response = null;
			boolean failed = false;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					response = apiHelper.process(apicfg);
					// On an APIException, response keeps what was assigned before the throw, which
					// is null if process itself threw. That value is then passed to onFail.
					response.getStatus();
				} catch (APIException e) {
					e.printStackTrace();
					failed = true;
				}				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (failed) {
					listener.onFail(key,response);
				} else {
					listener.onSuccess(key,response);
				}
			}
		}.execute();		
	}

}
