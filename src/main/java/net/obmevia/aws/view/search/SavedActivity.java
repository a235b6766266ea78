/*
 * Shows the saved searches as a browse listing. setInitBrowseFolder sets up a SavedSearch request
 * and loads it, and successBrowseDisplay puts the search bar row ahead of the returned entries.
 * initList wraps the inherited click handler so that a tap on a SavedSearch row starts a
 * MenuSearchTask, while every other row keeps the base behaviour.
 */
package net.obmevia.aws.view.search;

import android.view.View;
import android.widget.AdapterView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.MenuSearchTask;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.vo.BrowseVo;

/**
 * The search screen: the saved searches under the search bar row; a tap on one runs it.
 */
public class SavedActivity extends BrowseActivity {

	@Override
	protected void setInitBrowseFolder() {
		// The dialog's refresh reloads this saved-search listing rather than a folder.
		inputFileNameDialog = new InputFileNameDialog() {
			@Override
			protected void refreshAdapterData() {
				SavedActivity.this.refreshData();
			}
		};
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), BrowseToObject.BrowseType.SavedSearch);
		bto.setBrowseName(getString(R.string.home_saved_search));
		getSupportActionBar().setTitle(bto.getBrowseName());
		refreshData();
	}

	@Override
	protected void successBrowseDisplay(BrowseVo _bv, boolean resetSelectMode) {
		// Index 0 makes the search bar the top row, ahead of every saved search from the reply.
		_bv.getFsInfos().add(0, new FsInfo(FsInfo.EntryType.SearchBar));
		_bv.setBrowseFolderName(bto.getBrowseName()); // the listing's own folder name is "savedSearch"
		super.successBrowseDisplay(_bv, resetSelectMode);
	}

	@Override
	protected void initList() {
		super.initList();
		// The base handler is read only after super.initList() has set it, so rows other than
		// saved searches, the search bar included, still get normal browse handling.
		final AdapterView.OnItemClickListener browseClick = listView.getOnItemClickListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (ba != null && position < ba.list.size()
						&& ba.list.get(position).entryType == FsInfo.EntryType.SavedSearch) {
					new MenuSearchTask(SavedActivity.this, ASUSWebstorage.getApiCfg("0"),
							ba.list.get(position).display).execute(null, (Void[]) null);
				} else {
					browseClick.onItemClick(parent, view, position, id);
				}
			}
		});
	}
}
