/*
 * Fetches the version list of one file in the background and shows one text row per version, with
 * the write time and size formatted for display. GetFileHistoryListTask reports back through the
 * AsynTaskListener methods, and any failure shows a server toast and closes the screen. A tap
 * opens FolderActivity with the chosen version's id, name, size and area.
 */
package net.obmevia.aws.view.navigate;

import android.content.Intent;
import android.os.Bundle;
import android.view.AWSToast;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseListActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.homebox.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.ansytask.GetFileHistoryListTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.HistoryFileInfo;
import net.obmevia.aws.view.capture.FolderActivity;

/**
 * The versions of one file (extras fileId, area, fileName): version, time and size per row; a
 * tap downloads that version.
 */
public class FileHistoryActivity extends AWSBaseListActivity implements AsynTaskListener {
	/**
	 * Starts empty and is replaced in taskSuccess; row i is built from versions[i], which
	 * onListItemClick relies on.
	 */
	private List<HistoryFileInfo> versions = new ArrayList<HistoryFileInfo>();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("fileName"));
		// The area extra (default 0) picks the ApiConfig by its text form, and the same area is
		// later handed to FolderActivity.
		new GetFileHistoryListTask(this, ASUSWebstorage.getApiCfg(String.valueOf(getIntent().getIntExtra("area", 0))),
				getIntent().getStringExtra("fileId"), this).execute(null, (Void[]) null);
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		versions = ((GetFileHistoryResponse) result).getFileHistoryList();
		List<String> rows = new ArrayList<String>();
		for (HistoryFileInfo info : versions) {
			String time = info.getLastwritetime();
			try {
				// lastwritetime is seconds held as text; multiplying by 1000 gives the
				// milliseconds Date expects, and text that does not parse is shown unchanged.
				time = dateFormat.format(new Date(Long.parseLong(time) * 1000));
			} catch (Exception e) {
			}
			rows.add(info.getVersion() + "  " + time + "  " + AWSFunction.getSizeDisp(info.getSize()));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void taskFail(Object tag) {
		AWSToast.makeText(getApplicationContext(), R.string.dialog_na_server, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
		taskFail(tag);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HistoryFileInfo info = versions.get(position);
		Intent it = new Intent(this, FolderActivity.class);
		// The version id must be numeric text. The display name falls back to the fileName extra
		// when the version has none.
		it.putExtra("fi.id", Long.parseLong(info.getId()));
		it.putExtra("fi.display", info.getDisplay() != null ? info.getDisplay() : getIntent().getStringExtra("fileName"));
		it.putExtra("fi.si", info.getSize());
		it.putExtra("fi.area", getIntent().getIntExtra("area", 0));
		startActivity(it);
	}
}
