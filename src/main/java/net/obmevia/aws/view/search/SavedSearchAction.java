/*
 * Fills the slide menu's saved-search list and starts searches from it. exeSavedSearchList sets
 * the click listener first, then fetches the list off the UI thread. On return it keeps only
 * SavedSearch entries, both in savedSearches and as display names, so a tapped position indexes
 * the same entry in each. doAdvSearch wraps the typed name in a Search, and both paths end in a
 * MenuSearchTask.
 */
package net.obmevia.aws.view.search;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.ansytask.MenuSearchTask;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;

/**
 * The advanced part of the slide menu: the saved searches listed in menu_adv_search_list (a tap
 * runs one) and the search by the name typed in the menu's search field.
 */
public class SavedSearchAction {
	private final Activity activity;
	private final View menuView;
	private final EditText searchEdit;
	/**
	 * Runs parallel to the adapter's names, so position i in the list view is
	 * savedSearches.get(i); it is cleared and refilled on each successful load.
	 */
	private final List<FsInfo> savedSearches = new ArrayList<FsInfo>();

	public SavedSearchAction(Activity activity, View menuView, EditText searchEdit) {
		this.activity = activity;
		this.menuView = menuView;
		this.searchEdit = searchEdit;
	}

	public void exeSavedSearchList() {
		final ListView listView = (ListView) menuView.findViewById(R.id.menu_adv_search_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(savedSearches.get(position).display);
			}
		});
		new AsyncTask<Void, Void, FolderBrowseReturn>() {
			@Override
			protected FolderBrowseReturn doInBackground(Void... params) {
				return new FolderBrowseHandler(activity, ASUSWebstorage.getApiCfg("0")).getSavedSearchList(false);
			}

			@Override
			protected void onPostExecute(FolderBrowseReturn result) {
				// A failed or entry-less reply leaves the previous list and adapter as they were.
				if (result == null || result.getFsInfos() == null) {
					return;
				}
				savedSearches.clear();
				List<String> names = new ArrayList<String>();
				for (FsInfo fi : result.getFsInfos()) {
					if (fi.entryType == FsInfo.EntryType.SavedSearch) {
						savedSearches.add(fi);
						// Search parses the stored display string to get the name shown, while a
						// tap sends the raw string.
						names.add(new Search(fi.display).getName());
					}
				}
				listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
			}
		}.execute();
	}

	public void doAdvSearch() {
		Search search = new Search();
		search.setName(searchEdit.getText().toString().trim());
		// The field is cleared before the search task runs, whatever its outcome.
		searchEdit.setText("");
		search(search.toString());
	}

	private void search(String search) {
		new MenuSearchTask(activity, ASUSWebstorage.getApiCfg("0"), search).execute(null, (Void[]) null);
	}
}
