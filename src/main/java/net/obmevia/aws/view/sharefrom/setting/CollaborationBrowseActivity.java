/*
 * Lists collaboration folders through the browse machinery. setInitBrowseFolder reads isCircle,
 * sets a CollDataBrowse request on an empty FsInfo and loads it. initList wraps the base click
 * handler so that a folder tap outside select mode opens a collaboration screen, while files and
 * taps in select mode fall through to normal handling. isCircle is read before anything uses it
 * and is passed on to the opened screen.
 */
package net.obmevia.aws.view.sharefrom.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.view.navigate.BrowseAdapter;

/**
 * The collaboration folders of the user, own and shared by others; "isCircle" shows them as the
 * team circle. A folder opens in CollaborationEditBrowseActivity when the user owns it, else in
 * CollaborationEditByOthersBrowseActivity, browsed as its owner.
 */
public class CollaborationBrowseActivity extends BrowseActivity {

	@Override
	protected void setInitBrowseFolder() {
		// This must be set before the title is picked below and before any folder is opened.
		isCircle = getIntent().getBooleanExtra("isCircle", false);
		inputFileNameDialog = new InputFileNameDialog() {
			@Override
			protected void refreshAdapterData() {
				CollaborationBrowseActivity.this.refreshData();
			}
		};
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), new FsInfo());
		bto.setBrowseType(BrowseToObject.BrowseType.CollDataBrowse);
		bto.setBrowseName(getString(isCircle ? R.string.home_circle_sub : R.string.home_collaboration));
		getSupportActionBar().setTitle(bto.getBrowseName());
		refreshData();
	}

	@Override
	protected void initList() {
		super.initList();
		final AdapterView.OnItemClickListener browseClick = listView.getOnItemClickListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FsInfo fi = (ba != null && position < ba.list.size()) ? ba.list.get(position) : null;
				// In select mode a folder tap has to go to the base handler, so it is not opened
				// here.
				if (fi != null && fi.entryType == FsInfo.EntryType.Folder && !((BrowseAdapter) ba).isSelectmode()) {
					openCollaboration(fi);
				} else {
					browseClick.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean rtn = super.onCreateOptionsMenu(menu);
		// The collaboration menu is inflated after the base menu, so its items are added to those
		// already there.
		getSupportMenuInflater().inflate(R.menu.collaboration_browse_menu, menu);
		return rtn;
	}

	/** The new folder is made in MySync: BrowseActivity there opens createCollFolderFunction on new_coll_create 900. */
	@Override
	protected void createCollaborationFunction() {
		new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true, true, false).execute(null, (Void[]) null);
	}

	private void openCollaboration(FsInfo fi) {
		// isowner must be exactly "1" for the owner's screen; null or any other value opens the
		// by-others screen.
		Intent it = new Intent(this, "1".equals(fi.isowner) ? CollaborationEditBrowseActivity.class
				: CollaborationEditByOthersBrowseActivity.class);
		it.putExtra("fi.id", fi.id);
		it.putExtra("fi.display", fi.display);
		it.putExtra("fi.isbackup", "0");
		it.putExtra("ownerId", fi.collOwnerId);
		it.putExtra("isCircle", isCircle);
		if (isCircle) {
			// For the circle, the folder id is sent twice, as fi.id and as circle_folder_id.
			it.putExtra("circle_folder_id", fi.id);
		}
		startActivity(it);
	}
}
