package net.obmevia.aws.ansytask;

import android.content.Context;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.homebox.R;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderMoveRequest;
import net.obmevia.aws.api.helper.FileMoveHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.BrowseAdapter;

/**
 * Moves the given files and folders into targetFolder, one server call each. parent is the folder they were
 * listed in, for the caller to drop its cache. onFinish runs when all calls are done; a toast
 * tells if some failed.
 */
public class FileMoveTask extends AWSBaseAsynTask {
	protected String parent;
	private List<FsInfo> infos;
	private String targetFolder;
	private int failCount = 0;

	public FileMoveTask(Context context, ApiConfig apicfg, BrowseAdapter ba, List<FsInfo> infos, String targetFolder,
			boolean isGroup) {
		super(context, apicfg);
		this.infos = infos;
		this.targetFolder = targetFolder;
		if (ba.getBto() != null) {
			parent = ba.getBto().getBrowseId();
		} else if (!infos.isEmpty()) {
			parent = infos.get(0).parent;
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		for (FsInfo fi : infos) {
			if (fi == null || (fi.entryType != FsInfo.EntryType.File && fi.entryType != FsInfo.EntryType.Folder)) {
				continue;
			}
			try {
				ApiResponse response;
				if (fi.entryType == FsInfo.EntryType.Folder) {
					InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/",
							apicfg.isPrivate);
					response = api.folderMove(new FolderMoveRequest(apicfg.userid, apicfg.getToken(), fi.id, targetFolder));
				} else {
					response = new FileMoveHelper(fi.id, targetFolder).process(apicfg);
				}
				if (response == null || response.getStatus() != 0) {
					failCount++;
				}
			} catch (Exception e) {
				failCount++;
			}
		}
		publishProgress(100);
		return failCount;
	}

	@Override
	protected void onPostExecute(Integer result) {
		onFinish();
		// After onFinish, so the failure replaces a completion toast shown there.
		if (failCount > 0) {
			AWSToast.makeText(context.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
		}
	}

	protected void onFinish() {
	}
}
