package net.obmevia.aws.view.search.action;

import android.content.Context;
import android.view.View;
import android.view.segmented.SegmentedRadioGroup;
import android.widget.EditText;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.MenuSearchTask;
import net.obmevia.aws.dto.BrowseToObject;

/**
 * Buttons of the search bar row at the top of a listing: cancel clears the field, search runs
 * the typed name. The search-type group (name / full text) shows only when showSearchType is
 * set; without it fullText (1) or name (0) search is used. A listing inside a collaboration
 * searches as its owner.
 */
public class BrowseItemSearchAction implements View.OnClickListener {
	private final Context ctx;
	private final BrowseToObject bto;
	private final boolean showSearchType;
	private final int fullText;
	private final EditText searchEdit;
	private final SegmentedRadioGroup searchTypeGroup;

	public BrowseItemSearchAction(Context ctx, View searchBarView, BrowseToObject bto, boolean showSearchType, int fullText) {
		this.ctx = ctx;
		this.bto = bto;
		this.showSearchType = showSearchType;
		this.fullText = fullText;
		searchEdit = (EditText) searchBarView.findViewById(R.id.s_browse_search_itme_search_edit);
		searchTypeGroup = (SegmentedRadioGroup) searchBarView.findViewById(R.id.s_browse_search_itme_search_type_group);
		if (searchTypeGroup != null) {
			searchTypeGroup.setVisibility(showSearchType ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.s_browse_search_itme_cancel_btn) {
			searchEdit.setText("");
			return;
		}
		String name = searchEdit.getText().toString().trim().replace("?", "");
		if (name.length() == 0) {
			return;
		}
		int srhopt = fullText;
		if (showSearchType && searchTypeGroup != null) {
			View checked = searchTypeGroup.findViewById(searchTypeGroup.getCheckedRadioButtonId());
			srhopt = (checked != null && searchTypeGroup.indexOfChild(checked) == 1) ? 1 : 0;
		}
		String search = "0?" + name + "?-?-?" + srhopt + "?";
		if (bto != null && bto.getCollOwnerId() != null) {
			new MenuSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), search, bto.getCollOwnerId(), null).execute(null, (Void[]) null);
		} else {
			new MenuSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), search).execute(null, (Void[]) null);
		}
	}
}
