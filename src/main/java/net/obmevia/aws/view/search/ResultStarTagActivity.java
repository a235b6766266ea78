/*
 * Lists starred entries through ResultActivity and changes only how the search is built: a fixed
 * query on the area "0" config instead of the "search" extra.
 */
package net.obmevia.aws.view.search;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.Search;

/**
 * The starred entries: the search for marked items of the whole account.
 */
public class ResultStarTagActivity extends ResultActivity {
	private static final String STARRED_SEARCH = "0?-?-?1?0?";

	@Override
	protected BrowseToObject createBrowseToObject() {
		// The "search" extra is ignored here, and the title comes from home_starred instead of a
		// search name.
		BrowseToObject starBto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), new Search(STARRED_SEARCH));
		starBto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
		starBto.setBrowseName(getString(R.string.home_starred));
		return starBto;
	}
}
