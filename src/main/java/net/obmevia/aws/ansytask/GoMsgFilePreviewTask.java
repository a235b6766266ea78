/*
 * Runs the inherited login check, then fetches the entry's info by id and builds an FsInfo from it
 * in doInBackground. GoBrowseTask.onPostExecute calls getTargetIntent only when that returned 1,
 * and getTargetIntent reads that built fi to choose the screen. So fi is state shared between the
 * background and UI phases.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.message.MessageInfoModel;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.view.present.FilePreviewActivity;

/**
 * Opens the entry a message thread belongs to: a folder in BrowseActivity, a file in the preview
 * pager. The thread's model is kept in ASUSWebstorage.nowUseInfoModel; a model read from the local
 * list (isNew false) is marked read.
 */
public class GoMsgFilePreviewTask extends GoBrowseTask {
	private MessageInfoModel msgInfo;
	private boolean isNew;
	private FsInfo fi;

	public GoMsgFilePreviewTask(Context ctx, ApiConfig apicfg, MessageInfoModel msgInfo, boolean isNew) {
		super(ctx, apicfg, false, true);
		this.msgInfo = msgInfo;
		this.isNew = isNew;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// A non-1 result here is the login error code 0, passed on so the base class shows the
		// matching login dialog.
		int rtn = super.doInBackground(params);
		if (rtn != 1) {
			return rtn;
		}
		try {
			// Long.parseLong throws on a non-numeric entry id; the catch below turns that into -1.
			GetEntryInfoResponse response = (GetEntryInfoResponse) new GetEntryInfoHelper(msgInfo.isFolder(),
					Long.parseLong(msgInfo.getEntryId())).process(apicfg);
			if (response != null && response.getStatus() == 0) {
				fi = new FsInfo(msgInfo.isFolder() ? FsInfo.EntryType.Folder : FsInfo.EntryType.File,
						response.getDisplay());
				fi.id = msgInfo.getEntryId();
				fi.parent = response.getParent();
				fi.fsize = response.getFileSize();
				fi.attribute = response.getAttribute();
				fi.isinfected = response.getIsInfected() ? "1" : "0";
				fi.icon = fi.getBrowseRawIcon(fi.display, fi.entryType);
				return 1;
			}
		} catch (Exception e) {
		}
		// -1 (call failed, null reply or non-zero status) skips getTargetIntent; the successful
		// login left errMsg empty, so onPostExecute falls through to the server-unavailable
		// dialog.
		return -1;
	}

	@Override
	protected Intent getTargetIntent() {
		if (!isNew) {
			msgInfo.setRead(true);
		}
		ASUSWebstorage.nowUseInfoModel = msgInfo;
		Intent intent;
		if (fi.entryType == FsInfo.EntryType.Folder) {
			intent = new Intent(ctx, BrowseActivity.class);
			intent.putExtra("fi.id", fi.id);
			intent.putExtra("fi.display", fi.display);
			intent.putExtra("fi.isbackup", "0");
		} else {
			ASUSWebstorage app = (ASUSWebstorage) ctx.getApplicationContext();
			// The preview pager reads its files from the application's play list; a one-item list
			// at index 0 leaves nothing to page to.
			app.playList = new ArrayList<FsInfo>();
			app.playList.add(fi);
			app.playIdx = 0;
			app.playArea = 0;
			intent = new Intent(ctx, FilePreviewActivity.class);
			intent.putExtra("parentFolder", fi.parent);
		}
		return intent;
	}
}
