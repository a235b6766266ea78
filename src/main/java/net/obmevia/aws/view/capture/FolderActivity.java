/*
 * Lets the user walk the folders below the SD root and, on OK, either copies a cached file into
 * the folder on view or hands the chosen cloud entries to MultiDownloadAction with that folder as
 * the target. showFolder fills names and current, and both onListItemClick and okFunction read
 * them, so current is always the folder shown last. The intent extras decide which branch
 * okFunction takes, and toFsInfos turns their parallel arrays into FsInfo entries. The screen
 * closes once the copy has been tried, or once the download action has reported success as many
 * times as there are entry kinds in the model.
 */
package net.obmevia.aws.view.capture;

import android.os.Bundle;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseListActivity;
import com.zallenor.homebox.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.capture.action.MultiDWModel;
import net.obmevia.aws.view.capture.action.MultiDownloadAction;

/**
 * Picks the local folder that cloud entries are downloaded into. The extras name the entries:
 * one file or folder (fi.id, fi.display or savedisplay, fi.si, fi.fileUploadTime, fi.entryType,
 * fi.privacyrisk, fi.area), arrays of them when "all_download" is set (fi.* and folder.*), or a
 * cached copy ("offlineFile") that is copied instead of downloaded.
 */
public class FolderActivity extends AWSBaseListActivity {
	private static final String TAG = "FolderActivity";
	/**
	 * Row label that moves up one folder; onListItemClick tells it apart from folder names by this
	 * exact text.
	 */
	private static final String PARENT_ROW = "..";
	/**
	 * Top of the browsable tree; showFolder offers no parent row here, so navigation cannot rise
	 * above it.
	 */
	private File root;
	/**
	 * Folder on view, and the target of the copy or download when OK is pressed.
	 */
	private File current;
	/**
	 * Row labels in list order; onListItemClick indexes this list by row position, so it must
	 * match the adapter set last.
	 */
	private final ArrayList<String> names = new ArrayList<String>();
	/**
	 * Number of entry kinds (files, folders) handed to the download that have not yet reported
	 * success; 1 or 2 when the download starts.
	 */
	private int pendingTasks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_local_select);
		((TextView) findViewById(R.id.title)).setText(R.string.window_choose_download_location);
		root = new File(ExternalStorageHandler.getSdRoot());
		// Starting at the root means the first list has no parent row.
		showFolder(root);
	}

	private void showFolder(File folder) {
		current = folder;
		((TextView) findViewById(R.id.mPath)).setText(folder.getAbsolutePath());
		names.clear();
		// File.equals compares paths, so the parent row is left out only when the shown folder has
		// the root's own path.
		if (!folder.equals(root)) {
			names.add(PARENT_ROW);
		}
		// listFiles returns null when the folder can't be read; then only the parent row, if any,
		// is listed.
		File[] files = folder.listFiles();
		if (files != null) {
			// Files order by path name, so the folders appear sorted by name.
			Arrays.sort(files);
			for (File f : files) {
				// Only visible folders are offered; plain files and hidden folders are skipped
				// because the target must be a folder.
				if (f.isDirectory() && !f.isHidden()) {
					names.add(f.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = names.get(position);
		// Example: in /sdcard/DCIM, the '..' row goes to /sdcard, and any other row opens the
		// child folder of that name.
		showFolder(name.equals(PARENT_ROW) ? current.getParentFile() : new File(current, name));
	}

	public void okFunction(View v) {
		// A cached copy takes the copy branch and starts no download; the copy gets the name given
		// in fi.display.
		String offlineFile = getIntent().getStringExtra("offlineFile");
		if (offlineFile != null) {
			copyOfflineFile(new File(offlineFile), new File(current, getIntent().getStringExtra("fi.display")));
			// Closes even when the copy failed; the toast in copyOfflineFile reports the outcome.
			finish();
			return;
		}
		MultiDWModel model = new MultiDWModel();
		model.path = current.getAbsolutePath();
		// The area picks the ApiConfig used below; it is 0 when the extra is missing.
		model.area = getIntent().getIntExtra("fi.area", 0);
		// Batch mode: the fi.* arrays are files and the folder.* arrays are folders; only files
		// get sizes and upload times.
		if (getIntent().getBooleanExtra("all_download", false)) {
			model.fileInfos = toFsInfos(FsInfo.EntryType.File, getIntent().getStringArrayExtra("fi.display"),
					getIntent().getLongArrayExtra("fi.id"), getIntent().getLongArrayExtra("fi.si"),
					getIntent().getLongArrayExtra("fi.fileUploadTime"), getIntent().getBooleanArrayExtra("fi.privacyrisk"));
			model.folderInfos = toFsInfos(FsInfo.EntryType.Folder, getIntent().getStringArrayExtra("folder.display"),
					getIntent().getLongArrayExtra("folder.id"), null, null, getIntent().getBooleanArrayExtra("folder.privacyrisk"));
		} else {
			String display = getIntent().getStringExtra("fi.display");
			// Single mode: savedisplay is the fallback name when fi.display is absent.
			if (display == null) {
				display = getIntent().getStringExtra("savedisplay");
			}
			// A missing entryType counts as a file.
			boolean isFolder = getIntent().getIntExtra("fi.entryType", FsInfo.EntryType.File.value())
					== FsInfo.EntryType.Folder.value();
			// Wraps the single entry in one-element arrays so toFsInfos builds it like a batch;
			// missing numbers become 0.
			FsInfo[] one = toFsInfos(isFolder ? FsInfo.EntryType.Folder : FsInfo.EntryType.File,
					new String[] { display }, new long[] { getIntent().getLongExtra("fi.id", 0) },
					new long[] { getIntent().getLongExtra("fi.si", 0) },
					new long[] { getIntent().getLongExtra("fi.fileUploadTime", 0) },
					new boolean[] { getIntent().getBooleanExtra("fi.privacyrisk", false) });
			if (isFolder) {
				model.folderInfos = one;
			} else {
				model.fileInfos = one;
			}
		}
		// Example: a batch with files but no folder arrays gives 1, a batch with both gives 2, and
		// a batch whose name arrays are empty or missing gives 0.
		pendingTasks = (model.fileInfos != null ? 1 : 0) + (model.folderInfos != null ? 1 : 0);
		// With nothing to download, the screen closes without starting an action.
		if (pendingTasks == 0) {
			finish();
			return;
		}
		ApiConfig apicfg = ASUSWebstorage.getApiCfg(String.valueOf(model.area));
		// The anonymous subclass counts pendingTasks down on each success report and closes the
		// screen when it reaches 0.
		new MultiDownloadAction(this, apicfg, model) {
			@Override
			protected void successAction() {
				super.successAction();
				pendingTasks--;
				if (pendingTasks == 0) {
					finish();
				}
			}
		}.action();
	}

	/**
	 * Parallel arrays to entries; missing sizes and times read as 0. Null or empty names give
	 * null, so that kind is not downloaded.
	 */
	private FsInfo[] toFsInfos(FsInfo.EntryType type, String[] displays, long[] ids, long[] sizes,
			long[] uploadTimes, boolean[] privacyRisks) {
		// ids is read by the same index as displays, and so are sizes, uploadTimes and
		// privacyRisks when they are given, so each must be at least as long as displays.
		if (displays == null || ids == null || displays.length == 0) {
			return null;
		}
		FsInfo[] infos = new FsInfo[displays.length];
		for (int i = 0; i < displays.length; i++) {
			FsInfo fi = new FsInfo();
			fi.entryType = type;
			// Ids arrive as longs in the extras, but FsInfo holds them as text.
			fi.id = String.valueOf(ids[i]);
			fi.display = displays[i];
			fi.fsize = sizes != null ? sizes[i] : 0;
			fi.fileUploadTime = uploadTimes != null ? uploadTimes[i] : 0;
			// A missing privacy array means no privacy risk.
			fi.isprivacyrisk = privacyRisks != null && privacyRisks[i];
			infos[i] = fi;
		}
		return infos;
	}

	private void copyOfflineFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the file, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			// On success the toast shows the full target path.
			AWSToast.makeText(getApplicationContext(), to.getAbsolutePath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			// Any open, read or write failure is logged and shows the SD card error message.
			AWSToast.makeText(getApplicationContext(), R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
		} finally {
			// Close errors are ignored because the result has already been reported by toast.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}
}
