package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.present.FilePreviewActivity;

/**
 * Checks the login, then opens the preview pager on the files of the application's play list (set
 * by the caller; a list of just fi otherwise), at fi. A refused login calls onFailAuthToken.
 */
public class GoFilePreviewTask extends GoBrowseTask {
	public String parentFolder;
	private FsInfo fi;
	private String area;

	public GoFilePreviewTask(Context ctx, ApiConfig apicfg, FsInfo fi, String area) {
		super(ctx, apicfg, false, true);
		this.fi = fi;
		this.area = area;
	}

	@Override
	protected Intent getTargetIntent() {
		ASUSWebstorage app = (ASUSWebstorage) ctx.getApplicationContext();
		List<FsInfo> files = new ArrayList<FsInfo>();
		if (app.playList != null) {
			for (FsInfo f : app.playList) {
				if (f.entryType == FsInfo.EntryType.File || f == fi) {
					files.add(f);
				}
			}
		}
		if (!files.contains(fi)) {
			files.add(fi);
		}
		app.playList = files;
		app.playIdx = files.indexOf(fi);
		Intent intent = new Intent(ctx, FilePreviewActivity.class);
		intent.putExtra("area", area);
		intent.putExtra("parentFolder", parentFolder);
		return intent;
	}

	@Override
	protected void onLoginFail() {
		onFailAuthToken();
	}

	/**
	 * The token was refused; callers renew it.
	 */
	protected void onFailAuthToken() {
	}
}
