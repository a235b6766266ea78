/*
 * Sends a directupload request carrying the user id and token from apicfg, and passes the File
 * itself to InfoRelayApi.directUpload. As a BaseInfoHelper it returns the reply whatever its
 * status, so callers must check it.
 */
package net.obmevia.aws.api.helper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DirectUploadRequest;

import org.xml.sax.SAXException;

/**
 * Uploads a file under its own name through the web relay in use.
 */
public class DirectUploadHelper extends BaseInfoHelper {
	private String folderId;
	private File file;

	public DirectUploadHelper(String folderId, File file) {
		this.folderId = folderId;
		this.file = file;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The last two arguments, null and false, are fixed for every upload. The file's own name
		// becomes the display name, so callers cannot choose another.
		DirectUploadRequest request = new DirectUploadRequest(apicfg.userid, apicfg.getToken(), folderId, file.getName(), null, false);
		InfoRelayApi api = new InfoRelayApi(apicfg.getWebRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.directUpload(request, file);
	}
}
