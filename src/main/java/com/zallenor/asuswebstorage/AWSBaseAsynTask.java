package com.zallenor.asuswebstorage;

import android.content.Context;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Base of the tasks that make one server call for a listener.
 */
public abstract class AWSBaseAsynTask extends AWSDialogAsynTask {
	protected ApiConfig apicfg;
	protected AsynTaskListener listener;
	protected ApiResponse response;
	protected String error;
	protected int errorStatus;

	public AWSBaseAsynTask(Context context, ApiConfig apicfg) {
		super(context);
		this.apicfg = apicfg;
	}

	public void setAsynTaskInterface(AsynTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Success hook for callers that set no listener.
	 */
	protected void onSuccess() {
	}
}
