/*
 * Shows the SD card as a checkable list, one folder at a time, starting at the storage root.
 * Selections are kept in selected, keyed by absolute path, and showFolder re-applies the ticks
 * from that map each time it draws a folder. Tapping a file adds its UploadItem to selected or
 * removes it. okFunction then either switches the parent's tab or hands the whole map to
 * AddUploadTask.
 */
package net.obmevia.aws.view.capture;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseListActivity;
import com.zallenor.homebox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.obmevia.aws.ansytask.AddUploadTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.sqlite.entity.UploadItem;

/**
 * Picks local files from the SD card and queues them for upload into the folder given by the
 * "uploadFolder" extra. Folders open on a tap, ".." goes up, files are ticked; the ticks survive
 * folder changes. Inside SdUploadActivity the target folder is chosen on its other tab instead.
 */
public class FileActivity extends AWSBaseListActivity {
	private static final String PARENT_ROW = "..";
	private File root;
	private File current;
	private final ArrayList<String> names = new ArrayList<String>();
	/**
	 * Package-visible map from absolute path to the item to upload. Being keyed by path, it never
	 * holds the same file twice.
	 */
	final HashMap<String, UploadItem> selected = new HashMap<String, UploadItem>();
	private ApiConfig apicfg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_local_select);
		((TextView) findViewById(R.id.title)).setText(R.string.menu_upload_bttn);
		apicfg = ASUSWebstorage.getApiCfg("0");
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		root = new File(ExternalStorageHandler.getSdRoot());
		showFolder(root);
	}

	private void showFolder(File folder) {
		current = folder;
		((TextView) findViewById(R.id.mPath)).setText(folder.getAbsolutePath());
		names.clear();
		// No parent row is shown at the root, so browsing cannot go above it.
		if (!folder.equals(root)) {
			names.add(PARENT_ROW);
		}
		File[] files = folder.listFiles();
		if (files != null) {
			// Entries are sorted by path before hidden ones are skipped. Folders get a trailing
			// slash so they can be told apart from files.
			Arrays.sort(files);
			for (File f : files) {
				if (!f.isHidden()) {
					names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < names.size(); i++) {
			// File drops the trailing slash of a folder name when normalizing the path, so each
			// key matches the path that onListItemClick stores.
			getListView().setItemChecked(i, selected.containsKey(new File(folder, names.get(i)).getAbsolutePath()));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = names.get(position);
		if (name.equals(PARENT_ROW)) {
			showFolder(current.getParentFile());
			return;
		}
		File f = new File(current, name);
		if (f.isDirectory()) {
			showFolder(f);
		} else if (selected.remove(f.getAbsolutePath()) == null) {
			long uploadFolder = getIntent().getLongExtra("uploadFolder", 0);
			int isGroupWare = getIntent().getIntExtra("isGroupWare", 0);
			selected.put(f.getAbsolutePath(), new UploadItem(apicfg.userid, f.getAbsolutePath(), f.getName(),
					f.length(), 0, uploadFolder, "", 0, isGroupWare));
		}
	}

	public void okFunction(View v) {
		if (selected.isEmpty()) {
			return;
		}
		// When hosted in SdUploadActivity, tab 1 takes over with selected. When standalone, the
		// upload task gets the map directly.
		if (getParent() instanceof SdUploadActivity) {
			((SdUploadActivity) getParent()).getTabHost().setCurrentTab(1);
		} else {
			new AddUploadTask(this, selected).execute(null, (Void[]) null);
		}
	}
}
