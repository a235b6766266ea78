/*
 * Starts downloads for a mixed selection of files and folders behind one shared indeterminate
 * progress dialog. Up to two FolderDownloadProcessTask runs are started: one for the selected
 * files, turned into DownloadItem entries, and one for the selected folders. Each run clears its
 * own pending flag in onGetAllDownloadList before calling successAction. That method dismisses the
 * dialog only when both flags are false, so a task that finishes first leaves the dialog up while
 * the other flag is still set.
 */
package net.obmevia.aws.view.capture.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.Res;

import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.FolderDownloadProcessTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.entity.DownloadItem;

public class MultiDownloadAction{
	final ApiConfig apicfg;
	final Context context;
	/**
	 * The fields read from the model are fileInfos, folderInfos, area, path, ownerId and
	 * privilege.
	 */
	MultiDWModel model;
	
	/**
	 * Set in action before the matching task starts, and cleared in that task's callback;
	 * successAction reads both flags.
	 */
	boolean isMultiFileTask;
	boolean isMultiFolderTask;
	
	private ProgressDialog dialog;
	
	public MultiDownloadAction(Context ctx,ApiConfig apicfg,MultiDWModel model){
		this.context = ctx;
		this.apicfg = apicfg;
		this.model = model;
	}
	
	public void action(){
		// The cancel listener does nothing, so cancelling only closes the dialog; nothing here
		// stops the tasks.
		dialog = ProgressDialog.show(context, 
									 context.getString(Res.string.app_name), 
									 context.getString(Res.string.dialog_conn_svr),
									 true,
				                     true, new DialogInterface.OnCancelListener() {
				                         public void onCancel(DialogInterface dialog) {
				                         }
				                     });
		// A null or empty array skips its task and leaves its flag false, so successAction does
		// not wait on it.
		if(model.fileInfos!=null && model.fileInfos.length >0){
			isMultiFileTask = true;
			this.doMultiFileDownload(model);
		}
		if(model.folderInfos!=null && model.folderInfos.length >0){
			isMultiFolderTask = true;
			this.doMultiFolderDownload(model);
		}
	}
	
	private void doMultiFileDownload(MultiDWModel model){
		LinkedList<DownloadItem> dlList = new LinkedList<DownloadItem>();
		for(int i=0;i<model.fileInfos.length;i++){
			// Each file's id string is parsed to a long. A non-numeric id throws
			// NumberFormatException out of action before the file task starts.
			DownloadItem di = new DownloadItem(
					apicfg.userid,
					model.area, 
					Long.parseLong(model.fileInfos[i].id),
					model.path, 
					model.fileInfos[i].display, 
					model.fileInfos[i].fsize,
					model.fileInfos[i].fileUploadTime);
			
        	// Privacy-risk files are still queued, but their status is set to PRIVACY_RISK.
        	if(model.fileInfos[i].isprivacyrisk == true){
        		di.status = DownloadItem.PRIVACY_RISK;
        	}
        	
        	dlList.add(di);
		}
		
		if(!dlList.isEmpty()){
			FolderDownloadProcessTask task = new FolderDownloadProcessTask(context, 
																		   model.area, 
																		   apicfg, 
																		   dlList,
																		   true, 
																		   model.ownerId, 
																		   model.privilege){
				@Override
				protected void onGetAllDownloadList(List<DownloadItem> downloadItem){
					super.onGetAllDownloadList(downloadItem);
					isMultiFileTask = false;
					MultiDownloadAction.this.successAction();
				}
			};
			// Turns off the task's own dialog; the shared dialog from action stands in for it.
			task.setIfDialog(false);
			task.execute(null,(Void[])null);					
		}
	}
	
	private void doMultiFolderDownload(MultiDWModel model){
		FolderDownloadProcessTask task = new FolderDownloadProcessTask(context, 
																	   model.area, 
																	   apicfg, 
																	   model.folderInfos, 
																	   model.path, 
																	   model.ownerId, 
																	   model.privilege){
			@Override
			protected void onGetAllDownloadList(List<DownloadItem> downloadItem){
				super.onGetAllDownloadList(downloadItem);
				isMultiFolderTask = false;
				MultiDownloadAction.this.successAction();
			}
		};
		task.setIfDialog(false);
		task.execute(null,(Void[])null);
	}
	
	protected void successAction(){
		// Any exception from dismiss is printed and ignored, and in that case the dialog field
		// stays set.
		if(!isMultiFileTask && !isMultiFolderTask){
			if(dialog!=null){
				try{
					dialog.dismiss();
					dialog = null;
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
}
