package net.obmevia.aws.view.sharefrom;

import android.content.Intent;
import android.view.AWSToast;
import android.view.View;
import android.widget.Toast;

import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.GetInfoByShareCodeTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.ShareCollection;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.navigate.BrowseActivity;

/**
 * Opens what a share code points to: a shared folder is browsed read-only, a shared file goes to
 * the download folder picker. The entry comes from a saved share ("ckey", the share collection
 * key) or is looked up on the server by "inputShareCode".
 */
public class SharedBrowseActivity extends BrowseActivity {

	@Override
	protected void setInitBrowseFolder() {
		String ckey = getIntent().getStringExtra("ckey");
		if (ckey != null) {
			ShareCollection sc = new ShareCollection(ckey);
			showEntry(sc.getArea(), String.valueOf(sc.getEntryId()), sc.getEntryType(), sc.getDisplay(), null);
			return;
		}
		new GetInfoByShareCodeTask(this, apicfg, getShareCode(), new AsynTaskListener() {
			@Override
			public void taskSuccess(Object tag, Object result) {
				GetInfoBySharecodeResponse response = (GetInfoBySharecodeResponse) result;
				showEntry(0, response.getEntryId(), FsInfo.EntryType.getType(Integer.parseInt(response.getEntryType())),
						response.getDisplay(), response.getOwner());
			}

			@Override
			public void taskFail(Object tag) {
				invalidShareCode();
			}

			@Override
			public void taskOtherProblem(Object tag, Object result) {
				invalidShareCode();
			}
		}).execute(null, (Void[]) null);
	}

	protected String getShareCode() {
		return getIntent().getStringExtra("inputShareCode");
	}

	private void invalidShareCode() {
		AWSToast.makeText(getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();
		finish();
	}

	private void showEntry(int area, String entryId, FsInfo.EntryType type, String display, String owner) {
		if (type == FsInfo.EntryType.Folder) {
			ownerId = owner;
			getIntent().putExtra("fi.id", entryId);
			getIntent().putExtra("fi.display", display);
			getIntent().putExtra("fi.isbackup", "0");
			getIntent().putExtra("fi.isReadOnly", true);
			super.setInitBrowseFolder();
		} else {
			Intent it = new Intent(this, FolderActivity.class);
			it.putExtra("fi.id", Long.parseLong(entryId));
			it.putExtra("fi.display", display);
			it.putExtra("fi.area", area);
			startActivity(it);
			finish();
		}
	}

	/**
	 * Above the shared root lies the owner's own space, so back from the root closes the screen.
	 */
	@Override
	protected void backProcess(View v) {
		if (bv != null && bv.getBrowseFolderId().equals(getIntent().getStringExtra("fi.id"))) {
			finish();
		} else {
			super.backProcess(v);
		}
	}
}
