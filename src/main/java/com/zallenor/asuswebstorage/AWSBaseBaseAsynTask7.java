package com.zallenor.asuswebstorage;

import android.os.AsyncTask;

/**
 * Base of the tasks that choose their own parameter, progress and result types.
 */
public abstract class AWSBaseBaseAsynTask7<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
