package com.zallenor.asuswebstorage;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Base of the app's tasks. execute(null, ...) runs on the given executor, or on the shared thread
 * pool when it is null, so a long task does not hold up the others.
 */
public abstract class AWSBaseBaseAsynTask extends AsyncTask<Void, Integer, Integer> {

	public AsyncTask<Void, Integer, Integer> execute(Executor exec, Void[] params) {
		return executeOnExecutor(exec != null ? exec : THREAD_POOL_EXECUTOR, params);
	}
}
