/*
 * Shows the current account's upload queue as a list and lets the user remove, pause or resume
 * single items and clear or resume groups of them. Each resume runs InitListTask, which reads the
 * queue rows off the UI thread and, in onPostExecute, replaces the shared uploadList and builds a
 * new UploadQueueAdapter over it; the adapter then reads its rows straight from that shared list.
 * While the activity is resumed, MyUploadProgressBroadcastRecv receives percentage broadcasts from
 * the upload service and rewrites only the visible row of the item being uploaded. Row and menu
 * actions first change the database through UploadQueueHelper, then reload or redraw the list, and
 * some also wake or restart the service's uploader through awsInterface.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.Res;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.common.SplashActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class UploadQueueActivity extends AWSBaseSherlockActivity {
	private static final String TAG = "UploadQueueActivity";
	private UploadQueueAdapter adapter ;
	private ListView listView;
	private InitListTask initListTask;
	private Context ctx = null;
	private TextView msgtxt = null;
	private IntentFilter mUploadProgressFilter;
	private MyUploadProgressBroadcastRecv mUploadProgressBrocastRecv;
	boolean isPaused = false;
	
	/**
	 * Cached list index of the item named in the last progress broadcast, -1 until one is found;
	 * the receiver tries it first and scans the list again only when it no longer points at a row
	 * with the broadcast's id.
	 */
	private int uploadingPosition = -1;
	
	@Override
	protected void onResume() {
		super.onResume();

		// A new filter and receiver are created on each resume, and onPause unregisters the pair
		// registered by the latest resume.
		mUploadProgressFilter = new IntentFilter(AWSService.UPLOADPERCENTUPDATE);
		mUploadProgressBrocastRecv = new MyUploadProgressBroadcastRecv();
		
		// The list is loaded only when the API config is current and both service interfaces are
		// bound; otherwise control goes to SplashActivity with CLEAR_TOP and start code -101, and
		// this screen loads nothing.
		if(!ASUSWebstorage.isNeed2ReGetApiconfig(apicfg) 
				&& ASUSWebstorage.awsInterface != null
				&& ASUSWebstorage.downloadInterface != null){
			getList();
		}else{
			Intent intent = new Intent();
			intent.setClass(ctx, SplashActivity.class);
			intent.putExtra("startIntent", -101);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}
		
		// Registered on both branches, matching the unconditional unregister in onPause.
		registerReceiver(mUploadProgressBrocastRecv, mUploadProgressFilter);
		
		switchSpaceDisplay();
	}
	
	@Override
	public void onPause() {
		unregisterReceiver(mUploadProgressBrocastRecv);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels a list load that is still running, so its onPostExecute does not run on the
		// destroyed activity, and closes its progress dialog; a failed dismiss is ignored.
		if (initListTask != null) {
			initListTask.cancel(true);
			if (initListTask._mdialog != null) {
				try {
					initListTask._mdialog.dismiss();
				} catch (Exception err) {
				}
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(Res.layout.s_upload_queue);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		// The all-shares button is hidden only when the account's package features disable public
		// shares; with no account setting or feature list it stays as laid out.
		setEmptyViewResource(Res.id.s_upload_queue_empty_txt);
		if (ASUSWebstorage.accSetting != null && ASUSWebstorage.accSetting.packageFeatureList != null) {
			if (ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare == 0) {
				if (findViewById(Res.id.allSharesBt) != null) {
					findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
				}
			}
		}
		
		ctx = this;
		
		getSupportActionBar().setTitle(Res.string.queue_upload_name);
		
		// apicfg is read here for key "0"; onResume and InitListTask test it with
		// isNeed2ReGetApiconfig, and the task replaces it when it is stale.
		apicfg = ASUSWebstorage.getApiCfg("0");
	}
	
	/**
	 * Cancels any load still running before starting a new one, so only the newest task replaces
	 * the list; runs on each resume and after each clear or resume action.
	 */
	private void getList(){
		if (initListTask != null && !initListTask.isCancelled()) {
			initListTask.cancel(true);
		}

		initListTask = new InitListTask(ctx);
		initListTask.execute(null, null);
	}
	
	/**
	 * Runs after each finished load to look up the list view and attach its listeners. Click and
	 * long click open the same row menu. Scroll state drives adapter.mBusy: true while touched or
	 * flinging, false when idle, and the idle case redraws so rows bound during the scroll get
	 * their thumbnails and current progress.
	 */
	private void initList() {
		listView = (ListView)findViewById(Res.id.s_upload_queue_list);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				itemClickFunction(position);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClickFunction(position);
				return true;
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						adapter.mBusy = false;
						adapter.notifyDataSetChanged();
					} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL 
								|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						adapter.mBusy = true;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	/**
	 * Rows with status 0 open the item's target folder in BrowseActivity; any other status shows a
	 * two-entry menu titled with the file name, where entry 0 removes the item and entry 1 changes
	 * its status. The fail-item menu is used, and entry 1 writes -1, when the status is positive
	 * or at most -2, or the service reports no upload running; otherwise the normal menu is used
	 * and entry 1 writes -2. For example, an item at -1 while a file uploads gets the normal menu
	 * and entry 1 sets -2.
	 */
	private void itemClickFunction(final int position) {
		// position indexes the shared uploadList directly, the same list the adapter's rows come
		// from.
		final UploadItem itm = ASUSWebstorage.uploadList.get(position);
		int menuid = Res.array.upload_queue_item_click;
		boolean isPauseItem = false;
		if (itm.status > 0 || itm.status <= -2 
				|| !AWSService.isUploading 
				|| AWSService.uploadingItem == null) {
			menuid = Res.array.upload_queue_fail_item_click;
			isPauseItem = true;
		} 

		final int newStatus = isPauseItem ? -1 : -2;
		AlertDialog dialog = new AlertDialog.Builder(ctx)
		.setItems(menuid, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					switch (which) {
					case 0:
						// After the database row is deleted, notifyDataSetChanged re-sorts the
						// shared list through the adapter before redrawing. If the removed item is
						// the one the service is uploading, the service's upload is restarted; a
						// RemoteException there is ignored.
						UploadQueueHelper.removeUploadItem(ctx.getApplicationContext(), itm.idx);
						adapter.notifyDataSetChanged();

						if (AWSService.uploadingItem != null) {
							if (itm.idx == AWSService.uploadingItem.idx) {
								try {
									ASUSWebstorage.awsInterface.restartUpload();
								} catch (RemoteException ex) {}
							}
						}
						
						break;
					case 1:
						if (ASUSWebstorage.DEBUG) {
							Log.d(TAG, "pause/restart: " + newStatus);
						}
						// Status is written to the database and then to the in-memory item, so a
						// redraw that reloads the row's status from the database sees the same
						// value.
						UploadQueueHelper.updateItemStatus(ctx.getApplicationContext(), 
								itm.idx, newStatus, itm.uploadFileName, itm.uploadFileId);
						
						ASUSWebstorage.uploadList.get(position).status = newStatus;
						adapter.notifyDataSetChanged();
						
						// Setting -2 on the item the service is uploading restarts that upload. In
						// every other case, one thread waiting on uploadTaskLock is woken,
						// isUploading is cleared and startUpload(true) is called, but only when
						// uploadTasking is false.
						if (AWSService.uploadingItem != null) {
							if (itm.idx == AWSService.uploadingItem.idx && newStatus == -2) {
								ASUSWebstorage.awsInterface.restartUpload();
							} else {
								synchronized(ASUSWebstorage.uploadTaskLock) {
									if (!ASUSWebstorage.uploadTasking) {
										ASUSWebstorage.uploadTaskLock.notify();
										AWSService.isUploading = false;
										ASUSWebstorage.awsInterface.startUpload(true);
									}
								}
							}
						}  else {
							// nothing is uploading right now, so wake up the queue
							synchronized(ASUSWebstorage.uploadTaskLock) {
								if (!ASUSWebstorage.uploadTasking) {
									ASUSWebstorage.uploadTaskLock.notify();
									AWSService.isUploading = false;
									ASUSWebstorage.awsInterface.startUpload(true);
								}
							}
						}
						break;
						
					}
				} catch (RemoteException ex) {}
			}
		}).create();
		
		dialog.setTitle(itm.uploadFileName);
		// Status 0 skips the menu and opens the browse screen on the item's upload folder as a
		// normal, non-backup browse.
		if (itm.status != 0)
			dialog.show();
		else {
			AccSetting accsetting = ASUSWebstorage.getAccSetting(apicfg.userid);
			Intent startIntent = new Intent();
			startIntent.setClass(ctx, BrowseActivity.class);
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startIntent.putExtra("browseType", 
					BrowseToObject.BrowseType.Browse.getInt()); 
			startIntent.putExtra("fi.id", 
					String.valueOf(itm.uploadFolder));
			// The display name defaults to the generic upload folder string and is replaced by the
			// account's quick-upload or recent-upload folder name when the item's folder id
			// matches one, the quick-upload check winning if both match; a negative folder id in
			// the settings never matches.
			String browseFolderName = ctx.getString(Res.string.upload_folder);
			if (accsetting != null && accsetting.quickUploadFolder >= 0 
					&& itm.uploadFolder == accsetting.quickUploadFolder) {
				browseFolderName = accsetting.quickUploadFolderName;
			} else if (accsetting != null && accsetting.recentUploadFolder >= 0 
					&& itm.uploadFolder == accsetting.recentUploadFolder) {
				browseFolderName = accsetting.recentUploadFolderName;
			}
			startIntent.putExtra("fi.display", browseFolderName);
			startIntent.putExtra("fi.isbackup", "0");
			startActivity(startIntent);
		}
	}
	
	@Override
	public void backFunction(View v) {
        finish();
	}
	
	protected void showBatchItemMenu(int position) {
		
	}
	
	/**
	 * Deletes the account's uploaded items from the database and reloads the list.
	 */
	public void clearFinishItems(View v) {
		UploadQueueHelper.deleteAllUploadedUploadItem(ctx.getApplicationContext(), apicfg.userid);
		getList();
	}
	
	/**
	 * Shows or hides the backup and collection shortcut buttons from the local settings, 0 meaning
	 * hidden; nothing changes when no local settings exist or a button is absent from the layout.
	 */
	private void switchSpaceDisplay() {
		if (ASUSWebstorage.getLocalSetting() != null) {
			Button mBackupBt = (Button)findViewById(Res.id.mBackupBt);
			Button mCollectionBt = (Button)findViewById(Res.id.mCollectionBt);
			
			if (mBackupBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmybackup == 0) {
					mBackupBt.setVisibility(View.GONE);
				} else {
					mBackupBt.setVisibility(View.VISIBLE);
				}
			}
			
			if (mCollectionBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
					mCollectionBt.setVisibility(View.GONE);
				} else {
					mCollectionBt.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void recentChangedBtFunction(View v)  {
		// Each navigation button runs its task with a freshly read API config for key "0".
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
			.execute(null, null);
	}
	
	public void recentUploadBtFunction(View v)  {
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
			.execute(null, null);
	}
	
	@Override
	public void shareCollaborationBtFunction(View v) {
		startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
	}
	
	@Override
	public void allSharesBtFunction(View v){
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
			.execute(null, null);
	}
	
	public void saveSearchBtFunction(View v){
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
			.execute(null, null);
	}
	
	/**
	 * Loads the queue rows for apicfg.userid in doInBackground; publishProgress(0) opens a
	 * cancelable progress dialog and publishProgress(100) from onPostExecute closes it.
	 */
	public class InitListTask extends AWSBaseBaseAsynTask {
		Context ctx;
		AsyncTask task = this;
		ProgressDialog _mdialog; 
		
		LinkedList<UploadItem> items;
		
		/**
		 * The task loads into its own list. The shared list and the adapter are replaced together
		 * in onPostExecute, so the screen keeps the old rows until the load finishes.
		 */
		public InitListTask(Context ctx) {
			items = new LinkedList<UploadItem>();
			task = this;
			this.ctx = ctx;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Value 0 makes onProgressUpdate open the progress dialog on the UI thread.
			publishProgress(0);
			try {
				// Replaces the activity's apicfg when it is stale; any exception keeps the old
				// config.
				if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
					apicfg = ASUSWebstorage.getApiCfg("0");
				}
			} catch (Exception e) {
				
			}
			
			// toList copies the helper's result into a new LinkedList, turning null into an empty
			// list. If the first read returns no rows, the queue is read once more.
			items = toList(UploadQueueHelper.getAllUploadQueueItem(ctx.getApplicationContext(), apicfg.userid));
			if (items.size() == 0) {
				items = toList(UploadQueueHelper.getAllUploadQueueItem(ctx.getApplicationContext(), apicfg.userid));
			}
			
			// Only the first slot is filled, counting items with status 0, and the other two stay
			// 0; for example statuses 0, -1, 0 publish {2, 0, 0} to AWSService.uploadCnt.
			int[] dlCnt = {0, 0, 0};
		    Iterator<UploadItem> iterator = items.iterator();
		    
		    while (iterator.hasNext()) {
		      UploadItem item = iterator.next();
		      if (item.status == 0) {
		    	  dlCnt[0]++;
		      } 
		    }
			AWSService.uploadCnt = dlCnt;
			
			return 1;
		}
		
		private LinkedList<UploadItem> toList(Collection<? extends UploadItem> c) {
			return c == null ? new LinkedList<UploadItem>() : new LinkedList<UploadItem>(c);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (_mdialog != null && _mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception err) {
				}
			}
		}

		@Override
	    protected void onProgressUpdate(Integer... values) {
	        super.onProgressUpdate(values);
	        // 0 opens the dialog and any other value closes it; errors while showing or closing
	        // are ignored.
	        if (values[0] == 0) {
	        	try {
					_mdialog = ProgressDialog.show(ctx,ctx.getString(Res.string.app_name), 
							ctx.getString(Res.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									
								}
							});
				} catch (Exception e) {
					
				}
	        } else {
	        	if (_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception err) {
					}
	        	}
	        }
		}
		
		@Override
	    protected void onPostExecute(Integer results) {
			// Closes the progress dialog before the list is swapped.
			publishProgress(100);
		
			if (results == 1) 
			{
				// The shared list and the adapter are replaced together on the UI thread.
				ASUSWebstorage.uploadList = items;
				adapter = new UploadQueueAdapter(ctx, Res.layout.s_progress_item,ASUSWebstorage.uploadList);
				// The adapter is rebuilt over the new list, and initList re-attaches the listeners
				// on each load.
				initList();
				setListAdapter(listView, adapter, getEmptyMsgView());
			}
			else {
				AWSToast.makeText(ctx.getApplicationContext(), "fail..." 
					, Toast.LENGTH_LONG).show();
			}
	    }
	}
	
	@Override
	protected void setMenuResource() {
		menuResource = Res.menu.upload_queue_menu;
	}

	/**
	 * Each clear or resume action changes the database first and then reloads the list. Resuming
	 * failed items also calls startUpload(true) on the service; a RemoteException is only printed.
	 */
	@Override
	protected void actionMenuItem(int id) {
		super.actionMenuItem(id);
		if (id == Res.id.upload_queue_clear_success_item) {
			UploadQueueHelper.deleteAllSuccessUploadItem(ctx.getApplicationContext(), apicfg.userid);
			getList();
		} else if (id == Res.id.upload_queue_clear_fail_item) {
			UploadQueueHelper.deleteAllFailUploadItem(ctx.getApplicationContext(), apicfg.userid);
			getList();
		} else if (id == Res.id.upload_queue_reload_fail_item) {
			UploadQueueHelper.resumeAllFailItems(ctx.getApplicationContext(), apicfg.userid);
			getList();
			try {
				ASUSWebstorage.awsInterface.startUpload(true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = Res.menu.upload_queue_menu;
	}
	
	/**
	 * Handles progress broadcasts that carry upid and percent; ids of 0 or below, including the
	 * -999 default when upid is absent, are ignored.
	 */
	private class MyUploadProgressBroadcastRecv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			long upid = intent.getLongExtra("upid", -999);
			if (upid > 0) {
				int percent = intent.getIntExtra("percent", 0);
				UploadItem ui = null;
				
				if (adapter != null && ASUSWebstorage.uploadList != null) {
					// The cached uploadingPosition is reused when it still holds a row with this
					// id; otherwise the list is scanned and the first match is cached. If no row
					// matches, ui stays null and nothing changes.
					if (uploadingPosition < 0 
							|| uploadingPosition >= ASUSWebstorage.uploadList.size()
							|| ASUSWebstorage.uploadList.get(uploadingPosition).idx != upid) {
						
						for (int i = 0; i < ASUSWebstorage.uploadList.size(); i++) {
							UploadItem tmp = ASUSWebstorage.uploadList.get(i);
							if (tmp != null && tmp.idx == upid) {
								uploadingPosition = i;
								ui = tmp;
								break;
							}
						}
					} else {
						if (uploadingPosition >= 0 && uploadingPosition < ASUSWebstorage.uploadList.size())
							ui = ASUSWebstorage.uploadList.get(uploadingPosition);
					}
				
					if (ui != null) {
						// A percent of 100 sets the in-memory item to status 0 and resets its
						// percent to -1; any other value just stores the percent.
						if (percent == 100) {
							ui.status = 0;
							ui.percent = -1;
						} else
							ui.percent = percent;
						
						// During a scroll the redraw is skipped, and the idle handler's
						// notifyDataSetChanged later draws the stored percent. Only visible
						// children are checked, child i mapping to list position first + i, and
						// only the uploading row is rewritten.
						if (!adapter.mBusy) {
							listView = (ListView)findViewById(Res.id.s_upload_queue_list);
							int first = listView.getFirstVisiblePosition();
							int count = listView.getChildCount();
							for (int i = 0; i < count; i++) {
								View convertView = listView.getChildAt(i);
								UploadQueueAdapter.ViewHolder holder = (UploadQueueAdapter.ViewHolder)convertView.getTag();
								if (adapter != null && ASUSWebstorage.uploadList != null 
										&& convertView.getTag() != null
										&& first + i < ASUSWebstorage.uploadList.size()) {
									int position = first + i;
									if (holder.ui != null) {
										if (uploadingPosition == position) {
											// Same rule as the adapter: percent 1 to 99 with
											// status -1 shows the bar; anything else reloads the
											// status from the database and shows its text instead.
											// At 100, status was just set to 0, so the database
											// branch runs.
											if (percent > 0 
													&& percent != 100
													&& ui.status == -1) {
												holder.percent.setText(percent + "%");
												holder.progressBar.setProgress(percent);
												holder.progressBar.setVisibility(View.VISIBLE);
											} else {
												UploadItem _ui = UploadQueueHelper.getUploadQueueItem(context, ui.idx);
												if (_ui != null) {
													ui.status = _ui.status;
													holder.text.setText(ui.uploadFileName);
													holder.percent.setText(ASUSWebstorage.getProcessStatus(context, ui.status));
													holder.progressBar.setVisibility(View.GONE);
												}
											}
										} 
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
