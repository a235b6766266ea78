package net.obmevia.aws.view.navigate;

import android.content.Context;

import java.io.File;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;

/**
 * Preview pages of files kept offline: photos are read from their local copy, which is the
 * recent-changes offline copy when the entry names no path of its own.
 */
public class OfflinePreviewPagerViewAdapter extends PreviewPagerViewAdapter {

	public OfflinePreviewPagerViewAdapter(Context ctx, int layoutRes, List<FsInfo> list, ApiConfig apicfg) {
		super(ctx, list, apicfg);
		this.layoutRes = layoutRes;
	}

	@Override
	protected String getImageUri(FsInfo fi) {
		String path = fi.localFilePath != null ? fi.localFilePath
				: new File(ExternalStorageHandler.getRecentChangeOfflineRoot(), fi.display).getAbsolutePath();
		return "file://" + path;
	}
}
