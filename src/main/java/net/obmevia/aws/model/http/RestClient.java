package net.obmevia.aws.model.http;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.view.capture.action.TestHomePrinter;

public class RestClient {
	private static final String TAG = "RestClient";

	/**
	 * Uploads the queued item through the web relays, trying each relay once; a relay that fails is
	 * left for the next one and that choice is saved. Returns null when every relay failed.
	 */
	public static DirectUploadResponse UploadArtifact(ApiConfig apicfg, UploadItem ui, Context ctx,
			boolean isAutoRename, TestHomePrinter printer) {
		File file = new File(ui.path);
		String name = ui.uploadFileName != null ? ui.uploadFileName : file.getName();
		DirectUploadRequest request = new DirectUploadRequest(apicfg.userid, apicfg.getToken(),
				String.valueOf(ui.uploadFolder), name, ui.attr, isAutoRename);
		for (int i = 0; i < Math.max(1, apicfg.getWebRelaysSize()); i++) {
			try {
				InfoRelayApi api = new InfoRelayApi(apicfg.getWebRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
				return api.directUpload(request, file);
			} catch (Exception e) {
				Log.e(TAG, "upload via " + apicfg.getWebRelay() + " failed: " + e.getMessage());
				if (printer != null) {
					printer.insertLog("Upload Error: " + e.getMessage());
				}
				apicfg.nextWebRelay();
				ASUSWebstorage.saveApiCfg("0", apicfg);
			}
		}
		return null;
	}
}
