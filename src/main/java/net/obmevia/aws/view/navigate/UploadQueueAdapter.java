/*
 * Binds the rows of the upload queue list, reading count and items from the shared uploadList
 * instead of the array passed to the superclass. Each row shows the file name, a thumbnail for an
 * existing image file or a generic icon, and either a progress bar or a status text. The activity
 * sets mBusy during scrolls so thumbnail loads are skipped. notifyDataSetChanged re-sorts the
 * shared list before each redraw, so row positions follow the helper's sort order.
 */
package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.LocalImageLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class UploadQueueAdapter extends ArrayAdapter<UploadItem> {
	private LayoutInflater mInflater;
	private int textViewResourceId = 0;
	public int currentPlay = -1;
	Context context;
	String TAG = getClass().getName();
	public boolean mBusy = false;
	public LocalImageLoader imageLoader;
	
	public UploadQueueAdapter(Context context, int textViewResourceId,
			List<UploadItem> list) {
		super(context, textViewResourceId,list);
		mInflater = LayoutInflater.from(context);
		this.textViewResourceId = textViewResourceId;
		this.context = context;
		
		imageLoader = new LocalImageLoader(context.getApplicationContext(), 25);
	}
	
	/**
	 * add and remove change the shared list directly and do not notify; a redraw needs
	 * notifyDataSetChanged.
	 */
	public void add(UploadItem object) {
		ASUSWebstorage.uploadList.add(object);
	}
	
	public void remove(UploadItem object) {
		ASUSWebstorage.uploadList.remove(object);
	}  
	
	public int getCount() {
		return ASUSWebstorage.uploadList.size();
	}

	public UploadItem getItem(int position) {
		return ASUSWebstorage.uploadList.get(position);
	}

	/**
	 * Ids are positions, so they change whenever the list is re-sorted.
	 */
	public long getItemId(int position) {
		return position;
	}  

	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions at or past the shared list's size skip binding and return convertView as
		// given.
		if (position < ASUSWebstorage.uploadList.size()) {
			final UploadItem ui = ASUSWebstorage.uploadList.get(position);
			ViewHolder holder;
			
			if (null == convertView) {
				convertView = mInflater.inflate(textViewResourceId, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(Res.id.toptext);
				holder.percent = (TextView) convertView.findViewById(Res.id.percent);
				holder.progressBar = (ProgressBar) convertView.findViewById(Res.id.progressbar);
				holder.icon = (ImageView) convertView.findViewById(Res.id.iconid);
				// holder.ui keeps the item the view was first inflated for and is not updated when
				// the view is recycled; the activity's receiver only tests it for null.
				holder.ui = ui;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(ui.uploadFileName);
			File f = new File(ui.path);
			
			String fileName = f.getName().toLowerCase();
			// Thumbnails load only when not scrolling and the file exists with a jpg, jpeg, bmp,
			// png or gif extension in any case; other rows cancel any pending load into the
			// recycled ImageView before setting the generic icon.
			if (!mBusy && f.exists() && (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
					|| fileName.endsWith(".bmp") || fileName.endsWith(".png") 
					|| fileName.endsWith(".gif"))) {
				holder.icon.setTag(f.getAbsolutePath());
				ImageLoader.getInstance().displayImage("file:///" + f.getAbsolutePath(), holder.icon);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.icon);
				holder.icon.setImageResource(Res.drawable.icon_list_other);
			}
			
			final int percent = ui.percent;
			// Progress shows only for percent 1 to 99 with status -1; otherwise the status is
			// re-read from the database by idx, and if that row is gone the texts are left as they
			// were. Items with uptype 6 show the normal status text at status 0 and the
			// upload_status_pospone_wait_wifi string otherwise.
			if (percent > 0 
					&& percent != 100
					&& ui.status == -1) {
				holder.percent.setText(percent + "%");
				holder.progressBar.setProgress(percent);
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				UploadItem _ui = UploadQueueHelper.getUploadQueueItem(context, ui.idx);
				if (_ui != null) {
					ui.status = _ui.status;
					holder.text.setText(ui.uploadFileName);
					if (ui.uptype == 6) {
						if (ui.status == 0) {
							holder.percent.setText(ASUSWebstorage.getProcessStatus(context, ui.status));
						} else {
							holder.percent.setText(Res.string.upload_status_pospone_wait_wifi);
						}
					} else {
						holder.percent.setText(ASUSWebstorage.getProcessStatus(context, ui.status));
					}
					holder.progressBar.setVisibility(View.GONE);
				}
			}
		}
		return convertView;  
	}  
	
	class ViewHolder {
		TextView text, percent;
		ImageView icon;
		ProgressBar progressBar;
		UploadItem ui;
	}  
	
	/**
	 * Sorting here means every redraw, including those from the activity's scroll and menu
	 * handlers, sees the list in the helper's order.
	 */
	public void notifyDataSetChanged() {
		UploadQueueHelper.reSortUploadList(ASUSWebstorage.uploadList);
		super.notifyDataSetChanged();
	}

}
