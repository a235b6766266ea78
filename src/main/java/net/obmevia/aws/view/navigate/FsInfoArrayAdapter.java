package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.view.LocalImageLoader;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.entity.FsInfo;

/**
 * Base adapter of the cloud listings. Rows come from the public list, which subclasses and
 * callers replace directly, not from the list handed to super.
 */
public class FsInfoArrayAdapter extends ArrayAdapter<FsInfo> {

	public interface BrowseEventHandler {
		boolean onBrowseMoreEvent();

		void onClickQuickMenu(View v);
	}

	public List<FsInfo> list;
	public LocalImageLoader imageDownloader;
	private BrowseEventHandler evenHandler;

	public FsInfoArrayAdapter(Context context, int textViewResourceId, List<FsInfo> objects) {
		super(context, textViewResourceId, objects);
		this.list = objects;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public FsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setEvenHandler(BrowseEventHandler evenHandler) {
		this.evenHandler = evenHandler;
	}

	public BrowseEventHandler getEvenHandler() {
		return evenHandler;
	}

	/**
	 * Resized photo from the web relay, built like the video snapshot URL:
	 * https://{webrelay}/webrelay/getresizedphoto/{token}/{fileId}/{size}?dis={sid}
	 */
	public String getThumbnailUrl(ApiConfig apicfg, long fileId, int size) {
		return "https://" + apicfg.getWebRelay() + "/webrelay/getresizedphoto/" + apicfg.getToken()
				+ "/" + fileId + "/" + size + "?dis=" + ApiCookies.sid;
	}
}
