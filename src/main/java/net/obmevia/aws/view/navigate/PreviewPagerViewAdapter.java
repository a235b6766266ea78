package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.TouchImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.entity.FsInfo;

/**
 * Pages of the preview pager: photos are shown from the web relay, music pages get the play
 * button (musicPlayerIcon, FilePreviewActivity.musicPlayBack), other files their type icon.
 * stopIcon is the button image while music plays.
 */
public class PreviewPagerViewAdapter extends PagerAdapter {
	public int stopIcon = android.R.drawable.ic_media_pause;
	protected int playIcon = android.R.drawable.ic_media_play;
	protected Context ctx;
	protected List<FsInfo> list;
	protected ApiConfig apicfg;
	protected int layoutRes = R.layout.s_preview_gallery;

	public PreviewPagerViewAdapter(Context ctx, List<FsInfo> list, ApiConfig apicfg) {
		this.ctx = ctx;
		this.list = list;
		this.apicfg = apicfg;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Pages are rebuilt on notifyDataSetChanged, so the play button follows the player. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FsInfo fi = list.get(position);
		View page = LayoutInflater.from(ctx).inflate(layoutRes, container, false);
		((TextView) page.findViewById(R.id.toptext)).setText(fi.display);
		TouchImageView img = (TouchImageView) page.findViewById(R.id.iconid);
		if (ctx instanceof TouchImageView.OnSingleTabListener) {
			img.setOnSingleTabListener((TouchImageView.OnSingleTabListener) ctx);
		}
		ImageView musicIcon = (ImageView) page.findViewById(R.id.musicPlayerIcon);
		musicIcon.setVisibility(View.GONE);
		if (fi.icon == R.drawable.icon_list_photo) {
			img.setImageResource(fi.icon);
			ImageLoader.getInstance().displayImage(getImageUri(fi), img);
		} else {
			img.setImageResource(fi.icon != 0 ? fi.icon : R.drawable.icon_list_other);
			if (fi.icon == R.drawable.icon_list_music) {
				musicIcon.setVisibility(View.VISIBLE);
				musicIcon.setImageResource(((ASUSWebstorage) ctx.getApplicationContext()).mp != null ? stopIcon : playIcon);
			}
		}
		container.addView(page);
		return page;
	}

	protected String getImageUri(FsInfo fi) {
		return relayUrl(apicfg, fi.id);
	}

	/** The web relay's preview address of a file; the browse list's players play it too. */
	static String relayUrl(ApiConfig apicfg, String fileId) {
		return "https://" + apicfg.getWebRelay() + "/webrelay/directdownload/" + apicfg.getToken()
				+ "/?dis=" + ApiCookies.sid + "&fi=" + fileId + "&pv=1";
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
