package com.zallenor.asuswebstorage;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

import net.obmevia.aws.handler.LoginHandler.AAAStatus;

/**
 * Base of the login tasks, whose result is a login status.
 */
public abstract class AWSBaseBaseAsynTask2 extends AsyncTask<Void, Integer, AAAStatus> {

	public AsyncTask<Void, Integer, AAAStatus> execute(Executor exec, Void[] params) {
		return executeOnExecutor(exec != null ? exec : THREAD_POOL_EXECUTOR, params);
	}
}
