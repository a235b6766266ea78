/*
 * Holds the views of one list row and fills them from an FsInfo in display, asking its
 * BrowseAdapter for select mode, busy state, star handling, thumbnail URLs and the event handler.
 * Each block runs only when its view is present, so one holder serves layouts of different shapes.
 * The row's list index must be set through setIndexOfList before display, because the star and the
 * checkbox use it. display also records the entry's id and kind for getFid and getKind.
 */
package net.obmevia.aws.view.navigate;

import android.view.SpecialImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.homebox.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.handler.entity.ShareCollection;

/**
 * Views of one list row. BrowseAdapter fills the fields that its layout has; every field may be
 * null. broseState 1 means the icon was hidden for a "browse more" row.
 */
public class BrowserViewHolder {
	public TextView title, createrText, bottom_subTitle, bottom_modifiedDate;
	public SpecialImageView icon;
	public ImageView collectShare, collShare, star, msg, multiVersion, dwDone, btn_check, virusImg, privacyrisk;
	public ProgressBar progressBar;
	/**
	 * -1 until a browse-more row is bound; display then sets it to 1, and the icon block is
	 * skipped while it is 1.
	 */
	public int broseState = -1;

	/**
	 * Source of list state, shared by all the holders of one list.
	 */
	private final BrowseAdapter adapter;
	/**
	 * Position in the adapter's list; it keys the selection map and the star listener.
	 */
	private int indexOfList;
	private String fid;
	private String kind;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	public BrowserViewHolder(BrowseAdapter adapter) {
		this.adapter = adapter;
	}

	public int getIndexOfList() {
		return indexOfList;
	}

	public void setIndexOfList(int indexOfList) {
		this.indexOfList = indexOfList;
	}

	public String getFid() {
		return fid;
	}

	public String getKind() {
		return kind;
	}

	public void display(FsInfo fi, ApiConfig apicfg, DisplayImageOptions options) {
		fid = fi.id;
		kind = fi.entryType.getString();
		// Only real files and folders get a date, a star and a checkbox.
		boolean isEntry = fi.entryType == EntryType.File || fi.entryType == EntryType.Folder;

		if (title != null) {
			// Saved searches and share collections keep an encoded display, which Search and
			// ShareCollection turn into the shown name.
			if (fi.entryType == EntryType.SavedSearch) {
				title.setText(new Search(fi.display).getName());
			} else if (fi.entryType == EntryType.ShareCollection) {
				title.setText(new ShareCollection(fi.display).getDisplay());
			} else {
				title.setText(fi.display);
			}
		}
		if (progressBar != null) {
			// The spinner shows only for in-progress and browse-more rows.
			progressBar.setVisibility(fi.entryType == EntryType.Process || fi.entryType == EntryType.BrowseMore
					? View.VISIBLE : View.GONE);
		}
		if (fi.entryType == EntryType.BrowseMore) {
			broseState = 1;
			if (icon != null) {
				icon.setVisibility(View.GONE);
			}
			// Binding a browse-more row fires onBrowseMoreEvent every time the row is bound, so
			// reaching that row calls the adapter's handler.
			if (adapter.getEvenHandler() != null) {
				adapter.getEvenHandler().onBrowseMoreEvent();
			}
		}

		if (icon != null && broseState != 1) {
			// Cancels any pending thumbnail load on a reused view; otherwise an old image could
			// land on the new entry.
			ImageLoader.getInstance().cancelDisplayTask(icon);
			if (fi.entryType == EntryType.Folder || fi.entryType == EntryType.ShareCollection) {
				icon.setImageResource(R.drawable.icon_list_folder);
			} else if (fi.icon == R.drawable.icon_list_photo && !adapter.isBusy() && !fi.isUploadQItem) {
				// The tag ties the view to this entry's id.
				icon.setTag("icon" + fi.id);
				try {
					ImageLoader.getInstance().displayImage(adapter.getThumbnailUrl(apicfg, Long.parseLong(fi.id), 1), icon, options);
				} catch (Exception e) {
					icon.setImageResource(fi.icon);
				}
			} else if (fi.icon != 0) {
				icon.setImageResource(fi.icon);
			} else if (fi.entryType == EntryType.File) {
				icon.setImageResource(R.drawable.icon_list_other);
			}
		}

		if (star != null) {
			// The star shows only when the adapter uses star marks.
			if (isEntry && adapter.isUseStarMark() && !fi.isUploadQItem) {
				star.setVisibility(View.VISIBLE);
				star.setImageResource(fi.isStarred ? R.drawable.icon_menu_star : R.drawable.icon_star_off);
				adapter.starClickListener(star, indexOfList);
			} else {
				star.setVisibility(View.GONE);
			}
		}
		if (collectShare != null) {
			// The public share mark shows only for ispublic "1"; null or any other value hides it.
			collectShare.setVisibility("1".equals(fi.ispublic) ? View.VISIBLE : View.GONE);
		}
		if (collShare != null) {
			collShare.setVisibility(fi.isgroupaware == 1 ? View.VISIBLE : View.GONE);
		}
		if (createrText != null) {
			// The contributor shows only for group-aware entries that have a non-empty name.
			if (fi.contributor != null && fi.contributor.length() > 0 && fi.isgroupaware == 1) {
				createrText.setText(fi.contributor);
				createrText.setVisibility(View.VISIBLE);
			} else {
				createrText.setVisibility(View.GONE);
			}
		}
		if (bottom_subTitle != null) {
			// Size text is shown only for files; other kinds clear it.
			bottom_subTitle.setText(fi.entryType == EntryType.File ? AWSFunction.getSizeDisp(fi.fsize) : "");
		}
		if (bottom_modifiedDate != null) {
			String date = "";
			try {
				// lastwritetime is in seconds and is multiplied by 1000 for Date, so "1500"
				// becomes 1 500 000 ms; a missing attribute or a non-number leaves the date empty.
				date = dateFormat.format(new Date(Long.parseLong(fi.attribute.getLastwritetime()) * 1000));
			} catch (Exception e) {
			}
			bottom_modifiedDate.setText(isEntry ? date : "");
		}
		if (multiVersion != null) {
			int version = 0;
			try {
				version = Integer.parseInt(fi.version);
			} catch (Exception e) {
			}
			// Example: "2" shows the mark, while "1", null or a non-number gives version 1 or 0
			// and hides it.
			multiVersion.setVisibility(version > 1 ? View.VISIBLE : View.GONE);
		}
		if (virusImg != null) {
			virusImg.setVisibility("1".equals(fi.isinfected) ? View.VISIBLE : View.GONE);
		}
		if (privacyrisk != null) {
			privacyrisk.setVisibility(fi.isprivacyrisk ? View.VISIBLE : View.GONE);
		}
		if (dwDone != null) {
			// Checks the disk on every bind; the mark shows only when a local path is recorded and
			// the file still exists.
			dwDone.setVisibility(fi.localFilePath != null && new File(fi.localFilePath).exists()
					? View.VISIBLE : View.GONE);
		}
		if (btn_check != null) {
			// Kinds other than files and folders, and upload-queue items, get no check button.
			if (!isEntry || fi.isUploadQItem) {
				btn_check.setVisibility(View.GONE);
			} else {
				btn_check.setVisibility(View.VISIBLE);
				if (adapter.isSelectmode()) {
					// A row counts as checked when the selection map holds any value at its list
					// index.
					boolean checked = adapter.hm != null && adapter.hm.get(indexOfList) != null;
					btn_check.setImageResource(checked ? android.R.drawable.checkbox_on_background
							: android.R.drawable.checkbox_off_background);
				} else {
					// Outside select mode the button opens the quick menu instead.
					btn_check.setImageResource(android.R.drawable.ic_menu_more);
				}
				// The tag carries this holder, so the handler that receives the clicked view can
				// reach it.
				btn_check.setTag(this);
				// A new listener is set on every bind, and the event handler is looked up at click
				// time, so a handler set later still receives the click.
				btn_check.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (adapter.getEvenHandler() != null) {
							adapter.getEvenHandler().onClickQuickMenu(v);
						}
					}
				});
			}
		}
	}
}
