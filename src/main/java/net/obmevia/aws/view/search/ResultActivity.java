package net.obmevia.aws.view.search;

import android.content.Intent;
import android.os.Bundle;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.view.navigate.BrowseActivity;

/**
 * Search results, with the entry actions of a folder listing. Extras: "search" (the text form of
 * Search), and "ownerId" and "privilege" of the collaboration searched in, if any. A new search
 * reaching the open screen replaces the results.
 */
public class ResultActivity extends BrowseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ownerId = getIntent().getStringExtra("ownerId");
		privilege = getIntent().getStringExtra("privilege");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		ownerId = intent.getStringExtra("ownerId");
		privilege = intent.getStringExtra("privilege");
		setInitBrowseFolder();
	}

	@Override
	protected void setInitBrowseFolder() {
		inputFileNameDialog = new InputFileNameDialog() {
			@Override
			protected void refreshAdapterData() {
				ResultActivity.this.refreshData();
			}
		};
		bto = createBrowseToObject();
		try {
			bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
					BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		} catch (Exception ex) {
		}
		getSupportActionBar().setTitle(bto.getBrowseName());
		refreshData();
	}

	protected BrowseToObject createBrowseToObject() {
		Search search = new Search(getIntent().getStringExtra("search"));
		BrowseToObject searchBto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), search);
		searchBto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
		searchBto.setBrowseName(search.getName());
		return searchBto;
	}
}
