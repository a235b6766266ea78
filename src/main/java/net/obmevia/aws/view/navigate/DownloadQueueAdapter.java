/*
 * Binds each DownloadItem of the given list to a reused row view: the type icon is chosen from the
 * file name, and setStatus fills the status area. The activity replaces the whole adapter on
 * reload and edits items in place between reloads.
 */
package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import java.util.List;

import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.sqlite.entity.DownloadItem;

/**
 * Rows of the download queue: file name, then the progress bar while the item is downloading,
 * otherwise its status text.
 */
public class DownloadQueueAdapter extends ArrayAdapter<DownloadItem> {
	private LayoutInflater mInflater;
	private int textViewResourceId = 0;
	Context context;
	public boolean mBusy = false;
	/**
	 * getCount, getItem and getView all read this list directly, so in-place edits from the
	 * activity's receiver show on the next redraw.
	 */
	public List<DownloadItem> list;

	public DownloadQueueAdapter(Context context, int textViewResourceId, List<DownloadItem> list) {
		super(context, textViewResourceId, list);
		mInflater = LayoutInflater.from(context);
		this.textViewResourceId = textViewResourceId;
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public DownloadItem getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id; the activity matches items through DownloadItem.idx
		// instead.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once, then cached in the tag. Recycled
		// rows reuse that holder, so every field below must be set to overwrite the previous
		// item's values.
		if (null == convertView) {
			convertView = mInflater.inflate(textViewResourceId, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.toptext);
			holder.percent = (TextView) convertView.findViewById(R.id.percent);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.icon = (ImageView) convertView.findViewById(R.id.iconid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DownloadItem di = list.get(position);
		holder.di = di;
		holder.text.setText(di.filename);
		holder.icon.setImageResource(new FsInfo().getBrowseRawIcon(di.filename, FsInfo.EntryType.File));
		setStatus(holder, di);
		return convertView;
	}

	/**
	 * A pending item (-1) with a percent between 1 and 99 shows the bar; every other state shows
	 * its text.
	 */
	void setStatus(ViewHolder holder, DownloadItem di) {
		// For example, status -1 with percent 40 shows "40%" and a bar at 40. Status -1 with
		// percent 0 or 100 falls through and shows the process status text for -1.
		if (di.status == -1 && di.percent > 0 && di.percent < 100) {
			holder.percent.setText(di.percent + "%");
			holder.progressBar.setProgress(di.percent);
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
			if (di.status == DownloadModel.DownloadStatus.Success.getInt()) {
				holder.percent.setText(ASUSWebstorage.getProcessStatus(context, 0));
			} else if (di.status == -2) {
				holder.percent.setText(R.string.queue_stop);
			} else {
				holder.percent.setText(ASUSWebstorage.getProcessStatus(context, di.status));
			}
		}
	}

	class ViewHolder {
		TextView text, percent;
		ImageView icon;
		ProgressBar progressBar;
		DownloadItem di;
	}
}
