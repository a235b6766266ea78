package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.Button;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.ansytask.AddCreateUploadTask;
import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.FolderRemoveTask;
import net.obmevia.aws.ansytask.GetShareCodeTask;
import net.obmevia.aws.ansytask.RequestTokenTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.view.capture.AudioActivity;
import net.obmevia.aws.view.capture.FileActivity;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.capture.NoteActivity;
import net.obmevia.aws.view.navigate.action.RemoveAction;
import net.obmevia.aws.view.sharefrom.action.DirectGoCollMemberAction;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.utility.AndroidContentFileUtils;

public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener {

	/**
	 * Static so the path survives this activity being recreated while the camera is in front.
	 */
	private static String PhotoPath;

	protected InputFileNameDialog inputFileNameDialog;

	protected long uploadFolder = 0;
	public BrowseToObject bto;
	/**
	 * A per-instance formatter, used only from dialog callbacks on this activity.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	public int isGroupware = 0;
	public BrowseVo bv;
	
	
protected void showFolderRemoveDialog(final Context ctx,final ApiConfig apicfg,final BrowseAdapter ba,final int position){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle(Res.string.long_click_delete);
		builder.setMessage(String.format(ctx.getString(R.string.dialog_delete_confirm),ba.list.get(position).display));

		builder.setNegativeButton(ctx.getResources().getText(Res.string.app_cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		});
		builder.setPositiveButton(ctx.getResources().getText(Res.string.app_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new FolderRemoveTask(
								ctx,apicfg, ba.getItem(position).id
								, ba, position){
							@Override
							protected void onRemoveSuccess() {
								super.onRemoveSuccess();
								// The cached listing is dropped before the refresh is started.
								BrowseActivity.this.bto.removeBtoCache();
								BrowseActivity.this.refreshData();
							}
							
						}								
						.execute(null, (Void[])null);

					}
				});
		builder.create().show();
	}	
	
	 public void removeFiles(View v){
	    	int removedFileCount = 0;
	    	// Only File and Folder entries are counted for the confirmation title. Null and other
	    	// entry types in hm do not add to the number shown.
	    	for(Integer key : ((BrowseAdapter)ba).hm.keySet()){
				FsInfo fsInfo = ((BrowseAdapter)ba).hm.get(key);
				if(fsInfo != null){
					if(fsInfo.entryType == EntryType.File || fsInfo.entryType == EntryType.Folder){
						removedFileCount++;
					}
				}
			}
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
	    	builder.setTitle(String.format(getString(R.string.popup_msg_confirm_muti_delete),String.valueOf(removedFileCount)));
	    	builder.setNegativeButton(getResources().getText(Res.string.app_cancel),
	 				new DialogInterface.OnClickListener() {
	 					@Override
	 					public void onClick(DialogInterface dialog, int which) {
	 					}
	 				});
	    	builder.setPositiveButton(getResources().getText(Res.string.app_ok),
	 				new DialogInterface.OnClickListener() {
	 			
	 					@Override
	 					public void onClick(DialogInterface dialog, int which) {
	 						// The whole adapter is handed over, and the list is refreshed only
	 						// after the removal reports finished.
	 						RemoveAction removeAct = new RemoveAction(BrowseActivity.this , apicfg, ((BrowseAdapter)ba)){
	 							@Override
	 							public void onFinishRemove() {
	 								super.onFinishRemove();
	 								BrowseActivity.this.refreshData();
	 							}
	 						};
	 						removeAct.action();
	 					}
	 				});
	    	builder.create().show();
	    }
	
	protected void showRemoveDialog(final Context ctx,final ApiConfig apicfg,final BrowseAdapter ba,final int position){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle(Res.string.long_click_delete);
		
		// For a saved search, the display string is parsed by Search and its name is shown in the
		// confirmation.
		if(ba.list.get(position).entryType != EntryType.SavedSearch)
			builder.setMessage(String.format(ctx.getString(R.string.dialog_delete_confirm),ba.list.get(position).display));
		else
			builder.setMessage(String.format(ctx.getString(R.string.dialog_delete_confirm),new Search(ba.list.get(position).display).getName()));
		
		builder.setNegativeButton(ctx.getResources().getText(Res.string.app_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(ctx.getResources().getText(Res.string.app_ok),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					
						new FileRemoveTask(
								ctx,apicfg, ba, position){
							
							@Override
							protected void onFinish() {
								super.onFinish();							
								BrowseActivity.this.refreshData();
							}
							
						}								
						.execute(null, (Void[])null);
					}
				});
		builder.create().show();
	}
	
/**
 * Builds the long-click menu for the entry at position in ba.list. This activity receives the
 * chosen item as the context-menu listener.
 */
protected void showOverCacheFileContextMenu(
			final int position
	){
		
		FsInfo fi = ba.list.get(position);
		
		if(ASUSWebstorage.DEBUG)
			Log.d("BrowseActivity","Now Position -->" + position);
		
		int menuid = Res.array.overcachefile_marked_long_click;
		int menuIconid = Res.array.overcachefile_marked_long_click_icon;
		
		String[] itemArray = getResources().getStringArray(menuid);
		TypedArray itemIconArray = getResources().obtainTypedArray(menuIconid);
		
		if (fi.version !=null && fi.version.trim().length() > 0) {			
			// fi.version, when non-blank, must be numeric, or Integer.valueOf throws.
			if(Integer.valueOf(fi.version) > 1){
				menuid = Res.array.overcachefile_marked_long_click_no_vers_file_with_version_other_option;
				menuIconid = Res.array.overcachefile_marked_long_click_no_vers_file_with_version_other_option_icon;
			}
		}				
		
		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this, apicfg, ba, position, 2) ; 
		creater.setContextMenuListener(this);		
		creater.getAlertDialog(null , 
				itemArray ,
				itemIconArray
		).show();
	}
	
	private void openLocalFile(File localFile){
		ASUSWebstorage.openFile(this, localFile,localFile.getName());
	}
	
	/**
	 * Opens the collaboration member page for the given entry when online.
	 * 
	 * @param fi the selected folder or file
	 */
	protected void entryDircetGoCollMember(final FsInfo fi){
		// Does nothing when offline or when fi is null. fi.isbackup must be non-null here.
		if(null != fi && ASUSWebstorage.haveInternet()){	
			
			DirectGoCollMemberAction action = new DirectGoCollMemberAction(
				BrowseActivity.this , apicfg ,
				fi.entryType == EntryType.Folder , 
				fi.isbackup.equals("1"),
				fi.id,
				fi.fsize
			);
			action.goCollMemeberActivity();
		}
	}
	
	

	public void getSharedFunction(View v){
			new GetShareCodeTask(BrowseActivity.this,apicfg,"1",bv.getBrowseFolderId()){
				@Override
				protected void isSharing() {
					super.isSharing();
					// When the folder turns out to be shared, the view state is marked not public.
					BrowseActivity.this.bv.setPublic(false);
				}
			}.execute(null, (Void[])null);
	}

	private void photoPicker(){
		ASUSWebstorage.clearBackgroundState = true;
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The upload target is stored in the field so the result handler can use it after the
		// picker returns.
		uploadFolder = 0;
		if(bv.getBrowseFolderId().equals("system."+apicfg.packageDisplay+".home.root"))
			uploadFolder = 0;
		else
			uploadFolder = Long.valueOf(bv.getBrowseFolderId());



		ASUSWebstorage.nowActName = null;
		startActivityForResult(intent, 0);
	}
		
	private void showCreateNewItem(){
		if(bto!= null)
		{
			// Backup and read-only folders get no create menu at all, and a null bto shows
			// nothing.
			if (!bto.isBackup() && !bto.isReadOnly())
			{
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(Res.string.dialog_create_new_title)
				.setItems(Res.array.capture_selector_disp,new DialogInterface.OnClickListener() {
				  
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						uploadFolder = 0;
						// Cleared on every menu choice so a later request 0 cannot pick up a file
						// from an earlier capture.
						PhotoPath = null;
						// The home root id maps to folder 0. Any other id must parse as a long, or
						// Long.valueOf throws NumberFormatException. The same rule applies in
						// photoPicker and fileUploadFunction.
						if(bv.getBrowseFolderId().equals("system."+apicfg.packageDisplay+".home.root"))
							uploadFolder = 0;
						else
							uploadFolder = Long.valueOf(bv.getBrowseFolderId());
						
						Date mDate = new Date(System.currentTimeMillis());
						switch(which){
						case 0:
							if(ASUSWebstorage.DEBUG)
								Log.d("BrowseActivity", "Camera is pressed");
							String CAMERA_ROOT = ExternalStorageHandler.getOpenCacheRoot();
							// A null root means storage is unavailable. The user gets a toast and
							// nothing is launched. The same holds for the audio and note roots
							// below.
							if(CAMERA_ROOT==null){
	      			        	AWSToast.makeText(BrowseActivity.this.getApplicationContext(),Res.string.dialog_sdcard_error,1).show();
	      			        	return;
	      			        }	
							File cr = new File(CAMERA_ROOT);
      			        	cr.mkdirs();
						    // Names have one-second resolution, for example 14 digits plus ".jpg".
						    // Two captures in the same second get the same name.
						    String fn = dateFormat.format(mDate) + ".jpg";
						    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //use system default camera
						    File newFile = new File(cr.getPath(), fn);
						    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
						    PhotoPath = newFile.getAbsolutePath();
						    Log.e("BrowseActivity", newFile.getAbsolutePath());
						    Log.e("BrowseActivity", PhotoPath);
						    ASUSWebstorage.nowActName = null;
						    startActivityForResult(intent, 0);
						    
							break;
						case 1:
							if(ASUSWebstorage.DEBUG)
								Log.d("BrowseActivity", "Camcord is pressed");
							
							//***截取影片部分使用原本手機的錄影功能
							Intent intentVideo = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
							intentVideo.putExtra("uploadFolder",uploadFolder);
							intentVideo.putExtra("isGroupWare",isGroupware);
							ASUSWebstorage.nowActName = null;
							startActivityForResult(intentVideo, 1);
							break;
						case 2:
							if(ASUSWebstorage.DEBUG)
								Log.d("BrowseActivity", "Audio is pressed");
							

	      			        if(ExternalStorageHandler.getAdoRoot()==null){
	      			        	AWSToast.makeText(BrowseActivity.this.getApplicationContext(),Res.string.dialog_sdcard_error,1).show();
	      			        	return;
	      			        }	
	      			        
							Intent intentAudio = new Intent();    
							intentAudio.setClass(BrowseActivity.this, AudioActivity.class);
							intentAudio.putExtra("uploadFolder",uploadFolder); 
							intentAudio.putExtra("isGroupWare",isGroupware); 
							startActivityForResult(intentAudio,2);
																					
							break;
						case 3:
							if(ASUSWebstorage.DEBUG)
								Log.d("BrowseActivity", "Note is pressed");							
	      			      
	      			        if(ExternalStorageHandler.getNotRoot()==null){
	      			        	AWSToast.makeText(BrowseActivity.this.getApplicationContext(),Res.string.dialog_sdcard_error,1).show();
	      			        	return;
	      			        }
	      			        
							Intent intentNote = new Intent();    
							intentNote.setClass(BrowseActivity.this, NoteActivity.class);
							intentNote.putExtra("uploadFolder",uploadFolder);
							intentNote.putExtra("isGroupWare",isGroupware); 
							startActivityForResult(intentNote,3);														
							break;
						}
					}
				}).create();
			dialog.show();
			}	
		}
	}
	
	private void renewToken(){
		new RequestTokenTask(BrowseActivity.this, apicfg ){
			@Override
			protected void loginFail() {
				super.loginFail();
			}

			@Override
			protected void renewTokenSuccess(ApiConfig _apicfg) {
				super.renewTokenSuccess(_apicfg);
				// The renewed config replaces the field before the reload, so the refresh runs
				// with it.
				BrowseActivity.this.apicfg = _apicfg;
				BrowseActivity.this.refreshData(null);
			}
		}
		.execute(null, (Void[])null);
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//是否已進入chooser mode
		if(ba!=null && ((BrowseAdapter)ba).isSelectmode() && requestCode>=900){
			if(resultCode == RESULT_OK && data != null){
				Bundle bundle = data.getExtras();
				if (bundle!= null) {
					
					String currentTargetFolder = bundle.getString("currentTargetFolder");
					String currentTargetFolderDisplay = bundle.getString("currentTargetFolderDisplay");
					int currentIsGroup = bundle.getInt("isgroupaware");
					
					switch(requestCode){
					case 900:
						moveToReturnFunction(currentTargetFolder , currentIsGroup ,900 );
						break;
					case 901:
						chmodeNonMultiSelectMode(false);
						break;
					}
				}
			}
		}
		
		// target folder chosen for a single entry
		else if(ba != null && requestCode == 899 ){
			if(resultCode == RESULT_OK && data != null){
				Bundle bundle = data.getExtras();
				if (bundle!= null) {					
					String currentTargetFolder = bundle.getString("currentTargetFolder");
					String currentTargetFolderDisplay = bundle.getString("currentTargetFolderDisplay");
					int currentIsGroup = bundle.getInt("isgroupaware");
					moveToReturnFunction(currentTargetFolder , currentIsGroup,899);
				}
			}
		}
		
		else if((resultCode == RESULT_OK && (data != null || requestCode ==0)) || (requestCode ==0 && PhotoPath!=null && (new File(PhotoPath)).exists())){
					
			
			switch(requestCode ){
			
//				拍照的物件 
				case 0:
				 	File file;
					String fn = null;
					
					// A picked photo comes back as a content Uri that is resolved to a path. A
					// camera capture has no Uri, so it falls back to the path chosen before
					// launch.
					if(data!=null && data.getData()!=null){
						//拍照用系統 就做這段
						Uri currImageURI = data.getData();			
						Log.d("BrowseActivity", currImageURI.toString());
			            fn = AndroidContentFileUtils.getPath(this, currImageURI);
					}else{
						//存選擇的PHOTO就做這段
						fn = PhotoPath;						
			           
					}
					
					
					 file = new File(fn);
			            
			            if(file.exists()){
			            	
			            	UploadItem ui = new UploadItem(
			            	    apicfg.userid,
			            	    file.getAbsolutePath(), 
			                    file.getName(), 
			                    file.length(), 
			                    0,
			                    uploadFolder, 
			                    "", 
			                    0,
			                    isGroupware
								);
			            	
			            	
			            	checkFileLock(file);
							new AddCreateUploadTask(this ,  ui , file.getName()).execute(null, (Void[])null) ;
						}else{
							AWSToast.makeText(getApplicationContext(), "Fail!", 1).show();
						}
					
					break;
				case 1:
					//影片
					
					//***截取影片部分使用原本手機的錄影功能
					Uri currImageURI = data.getData();
					String fn1 = getRealPathFromURI(currImageURI, MediaStore.Video.Media.DATA);
		            
					File file1 = new File(fn1);
		            UploadItem ui1 = new UploadItem(
			            	    apicfg.userid,
			            	    file1.getAbsolutePath(), 
			                    file1.getName(), 
			                    file1.length(), 
			                    0,
			                    uploadFolder, 
			                    "", 
			                    0,
			                    isGroupware
							);
		            checkFileLock(file1);
					inputFileNameDialog.showRenameToUploadDialog(this, ui1);		            
		            
					
					break;
				case 2:
					//音訊
					Bundle extras2 = data.getExtras();
					if (extras2 != null) {
						String file_uri2 = extras2.getString("fileuri");
						File file2 = new File(file_uri2);
						
						UploadItem ui2 = new UploadItem(
				            	apicfg.userid ,
				            	file2.getAbsolutePath(),
				                file2.getName(),
				                file2.length(),
				                1,
				                uploadFolder,
				                "",
				                0,
				                isGroupware
								);						
						checkFileLock(file2);
						inputFileNameDialog.showRenameToUploadDialog(this, ui2);
					}
					
					break;
				case 3:
					//文字
					
					Bundle extras3 = data.getExtras();
					if (extras3 != null) {
						String file_uri3 = extras3.getString("fileuri");
						File file3 = new File(file_uri3);
						
						UploadItem ui3 = new UploadItem(
				            	apicfg.userid ,
				            	file3.getAbsolutePath(),
				                file3.getName(),
				                file3.length(),
				                2,
				                uploadFolder,
				                "",
				                0,
				                isGroupware
								);						
						checkFileLock(file3);	
						inputFileNameDialog.showRenameToUploadDialog(this, ui3);
					}
					break;
			
			}
						
		}
	}
	private void checkFileLock(File file){
		// Blocks the calling thread, polling every 500 ms until the file is writable. There is no
		// timeout, so this never returns while the file stays unwritable. An interrupt only skips
		// one sleep.
		while(!file.canWrite()){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
	}
	private void fileUploadFunction(){
		Intent intent = new Intent();
		//Convert to long.
		if(bv.getBrowseFolderId().equals("system."+apicfg.packageDisplay+".home.root"))
			intent.putExtra("uploadFolder" ,0l );
		else
			intent.putExtra("uploadFolder" ,Long.valueOf(bv.getBrowseFolderId()) );
			
		intent.putExtra("isGroupWare",isGroupware); 					
		intent.putExtra("parent_page",this.getLocalClassName());
		
		intent.setClass(this, FileActivity.class);
		
		
		
		startActivity(intent);
	}
	public String getRealPathFromURI(Uri contentUri, String type) {
	    // Reads a single column from the first row of the query result.
	    String[] proj = { type };
	    Cursor cursor = getContentResolver().query(contentUri,proj,null,null,null);
	    String path;
	    if (cursor != null) {
	    int column_index = cursor.getColumnIndexOrThrow(type);
	    cursor.moveToFirst();
	    path =  cursor.getString(column_index);
	    } else{
	    	path = contentUri.toString().replace("file:///", "/");
	    }
	    return path;
	}
	
	protected void folderDownloadProcess(Context ctx,final ApiConfig apicfg,final BrowseAdapter ba,final int position){
		// Offline, the user gets a toast and no folder page is started.
		if(ASUSWebstorage.haveInternet()){
			Intent intent = new Intent();
			FsInfo fi = ba.list.get(position);
			intent.putExtra("fi.display", fi.display);
			// fi.id must be numeric, or Long.valueOf throws.
			intent.putExtra("fi.id", Long.valueOf(fi.id));
			intent.putExtra("fi.entryType", fi.entryType.value());
			intent.putExtra("fi.privacyrisk", ba.list.get(position).isprivacyrisk);
			intent.setClass(ctx, FolderActivity.class);
			startActivity(intent);
		}else{
			AWSToast.makeText(ctx.getApplicationContext(), Res.string.dialog_na_server_fail,1).show();					
		}
		
	}
		
	private void switchSpaceDisplay(){
		if(ASUSWebstorage.getLocalSetting() != null){
			Button mBackupBt = (Button) findViewById(Res.id.mBackupBt);
			Button mCollectionBt = (Button) findViewById(Res.id.mCollectionBt);
			if(mBackupBt!=null){
				// A setting of 0 hides the button and any other value shows it. A missing button
				// or a null local setting leaves the views unchanged.
				if(ASUSWebstorage.getLocalSetting().showmybackup == 0)
					mBackupBt.setVisibility(View.GONE);
				else
					mBackupBt.setVisibility(View.VISIBLE);				
			}
			if(mCollectionBt!=null){
				if(ASUSWebstorage.getLocalSetting().showmycollection == 0)
					mCollectionBt.setVisibility(View.GONE);
				else
					mCollectionBt.setVisibility(View.VISIBLE);
			}			
				
		}
	}
	
}
