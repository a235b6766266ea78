/*
 * Shows the signed-in user's download queue as read from DownloadQueueHelper. After every action
 * the adapter is rebuilt from storage, and between actions progress broadcasts patch the rows in
 * memory. onResume either loads the list or sends the user to SplashActivity, and in both cases it
 * registers the progress receiver that onPause removes, so the two calls stay paired. A tap opens
 * a finished file or offers remove and pause/resume through the bound download service. Menu items
 * clear or retry whole groups of items for the user in apicfg.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.homebox.R;

import java.io.File;

import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.view.common.SplashActivity;

/**
 * Screen listing the download queue of the current user. Rows follow the progress broadcasts of
 * DownloadService while the screen is in front.
 */
public class DownloadQueueActivity extends AWSBaseSherlockActivity {
	/**
	 * Stays null when onResume took the splash path, which the receiver checks because it is
	 * registered either way.
	 */
	private DownloadQueueAdapter adapter;
	private ListView listView;
	private Context ctx = null;
	private MyDownloadProgressBroadcastRecv mDownloadProgressBrocastRecv;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ctx = this;
		setContentView(R.layout.s_upload_queue);
		findViewById(R.id.s_upload_queue_clear_btn).setVisibility(View.GONE); // clearFinishItems is the uploads screen's
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setTitle(R.string.queue_download_name);
		setEmptyViewResource(R.id.s_upload_queue_empty_txt);
		apicfg = ASUSWebstorage.getApiCfg("0");

		listView = (ListView) findViewById(R.id.s_upload_queue_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClickFunction(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a current config and both services the splash screen logs in again and comes
		// back here through startIntent -102.
		if (!ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)
				&& ASUSWebstorage.awsInterface != null
				&& ASUSWebstorage.downloadInterface != null) {
			getList();
		} else {
			Intent intent = new Intent();
			intent.setClass(ctx, SplashActivity.class);
			intent.putExtra("startIntent", -102);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}
		mDownloadProgressBrocastRecv = new MyDownloadProgressBroadcastRecv();
		// Registered on every resume, including the splash redirect, because onPause always
		// unregisters it; broadcasts from other apps are not delivered.
		registerReceiver(mDownloadProgressBrocastRecv, new IntentFilter(DownloadService.DOWNLOADPERCENTUPDATE), RECEIVER_NOT_EXPORTED);
		switchMenuSpaceDisplay();
	}

	@Override
	public void onPause() {
		unregisterReceiver(mDownloadProgressBrocastRecv);
		super.onPause();
	}

	private void getList() {
		adapter = new DownloadQueueAdapter(ctx, R.layout.s_progress_item,
				DownloadQueueHelper.getAllDownloadQueueItem(ctx.getApplicationContext(), apicfg.userid));
		setListAdapter(listView, adapter, getEmptyMsgView());
	}

	/**
	 * True only while the service reports a running download whose current item has the same idx;
	 * a paused or queued item counts as not running.
	 */
	private boolean isDownloadingItem(DownloadItem di) {
		return DownloadService.isDownLoading && DownloadService.nowDownloadItem != null
				&& DownloadService.nowDownloadItem.idx == di.idx;
	}

	/**
	 * A finished item opens its saved file. Any other item offers remove (entry 0) and
	 * pause or resume (entry 1).
	 */
	private void itemClickFunction(int position) {
		final DownloadItem di = adapter.getItem(position);
		if (di.status == DownloadModel.DownloadStatus.Success.getInt()) {
			ASUSWebstorage.openFile(ctx, new File(di.savepath, di.filename), di.filename);
			return;
		}
		final boolean isRunning = isDownloadingItem(di);
		int menuid = isRunning ? R.array.upload_queue_item_click : R.array.upload_queue_fail_item_click;
		AlertDialog dialog = new AlertDialog.Builder(ctx)
		.setItems(menuid, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (which == 0) {
						// Entry 0 removes the item; the service is restarted as well only when
						// that item was the one downloading.
						DownloadQueueHelper.removeDownloadItem(ctx.getApplicationContext(), di.idx);
						if (isRunning) {
							ASUSWebstorage.downloadInterface.restartDownload();
						}
					} else if (isRunning) {
						ASUSWebstorage.downloadInterface.pauseDownload();
					} else {
						// Resuming resets the stored status to -1, the state DownloadQueueAdapter
						// treats as pending or in progress, then asks the service to start.
						DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), di.idx, -1);
						ASUSWebstorage.downloadInterface.startDownload();
					}
				} catch (RemoteException ex) {
				}
				// Reloads from storage after any choice, also after a RemoteException, so the rows
				// show what the helper actually stored.
				getList();
			}
		}).create();
		dialog.setTitle(di.filename);
		dialog.show();
	}

	@Override
	public void backFunction(View v) {
		finish();
	}

	@Override
	protected void setMenuResource() {
		menuResource = R.menu.upload_queue_menu;
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = R.menu.upload_queue_menu;
	}

	@Override
	protected void actionMenuItem(int id) {
		super.actionMenuItem(id);
		// Each menu action changes the stored items of apicfg.userid and then reloads; retrying
		// failed items also starts the service after the reload.
		if (id == R.id.upload_queue_clear_success_item) {
			DownloadQueueHelper.deleteAllSuccessDownloadItem(ctx.getApplicationContext(), apicfg.userid);
			getList();
		} else if (id == R.id.upload_queue_clear_fail_item) {
			DownloadQueueHelper.deleteAllFailDownloadItem(ctx.getApplicationContext(), apicfg.userid);
			getList();
		} else if (id == R.id.upload_queue_reload_fail_item) {
			DownloadQueueHelper.resumeAllFailItems(ctx.getApplicationContext(), apicfg.userid);
			getList();
			try {
				ASUSWebstorage.downloadInterface.startDownload();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * percent -999 marks the item failed and 100 finished; other values move its bar.
	 */
	private class MyDownloadProgressBroadcastRecv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing dlid reads as -999 and, like any id of 0 or less, is ignored.
			long dlid = intent.getLongExtra("dlid", -999);
			int percent = intent.getIntExtra("percent", 0);
			if (adapter == null || dlid <= 0) {
				return;
			}
			for (int i = 0; i < adapter.getCount(); i++) {
				DownloadItem di = adapter.getItem(i);
				// Only the first row with a matching idx is updated. For example, dlid 7 with
				// percent 40 sets that row's percent to 40, while percent 100 switches it to the
				// Success text.
				if (di.idx == dlid) {
					if (percent == -999) {
						di.status = DownloadModel.DownloadStatus.Fail.getInt();
					} else if (percent == 100) {
						di.status = DownloadModel.DownloadStatus.Success.getInt();
					} else {
						di.percent = percent;
					}
					// While mBusy is set, the change stays in the item and appears on the next
					// redraw.
					if (!adapter.mBusy) {
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	}
}
