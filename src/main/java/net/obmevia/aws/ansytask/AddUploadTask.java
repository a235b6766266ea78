/*
 * Hands a batch of upload items to the bound service and starts uploading, with a progress dialog
 * on screen meanwhile. doInBackground publishes 0 to open the dialog. It then passes each map
 * value to awsInterface.addUploadItem and calls startUpload(true), publishing 100 in finally to
 * dismiss the dialog. onPostExecute finishes the host Activity only on success, so ctx must be an
 * Activity.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import java.util.HashMap;

import net.obmevia.aws.sqlite.entity.UploadItem;

public class AddUploadTask extends AWSBaseBaseAsynTask{
	ProgressDialog _mdialog;
	Context ctx;
	HashMap<String, UploadItem> hm;
	AsyncTask task = this;
	String targetFolder = null;
	public AddUploadTask(Context ctx, HashMap<String, UploadItem> hm){
		this.ctx = ctx;
		this.hm = hm;
	}
	public AddUploadTask(Context ctx, HashMap<String, UploadItem> hm, String targetFolder){
		this.ctx = ctx;
		this.hm = hm;
		this.targetFolder = targetFolder;
	}
	public AddUploadTask(Context ctx, UploadItem itm){
		this.ctx = ctx;
		if(hm==null){
			hm = new HashMap<String, UploadItem>();
		}
		hm.put(itm.uploadFileName, itm);
	}
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		// 1 means all items were queued and the upload started, 0 means a RemoteException was
		// caught; a null map returns 1 without showing the dialog.
		int mReturn = 1;//1:ok
		if(hm!=null){
			try {
				publishProgress(0);

				for(String key:hm.keySet()){
					UploadItem ui=hm.get(key);
					if(targetFolder!=null){
						// Overrides each item's own folder; the string must parse as a long, e.g.
						// "42" gives 42L.
						ui.uploadFolder = Long.valueOf(targetFolder);
					}
					
					ASUSWebstorage.awsInterface.addUploadItem(ui);
				}
				
				// Reached only after every item was added; an exception midway leaves the earlier
				// items queued but not started.
				ASUSWebstorage.awsInterface.startUpload(true);

			}catch (RemoteException ex) {
				mReturn = 0;
				if (ASUSWebstorage.DEBUG) {
					Log.d(this.getClass().getName(), ex.toString());
				}
			}finally{
				publishProgress(100);	
			}
		}
		
		return mReturn;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null){
			try{
				_mdialog.dismiss();
			}catch(Exception ex){}
		}
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values[0]==0){
			try{
				_mdialog = ProgressDialog.show(ctx,
						ctx.getString(Res.string.app_name),
						ctx.getString(Res.string.dialog_set_apply), true, true);
			}catch(Exception ex){}
		}else{
			if(_mdialog!=null){
				try{
					_mdialog.dismiss();
				}catch(Exception ex){}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(result==1){
			((Activity)ctx).finish();
		}
	}
}
