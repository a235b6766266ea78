/*
 * Fetches the stored versions of one file from the info relay. Each version is read as a
 * HistoryFileInfo record, and the reply comes back whatever its status.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetFileHistoryRequest;

import org.xml.sax.SAXException;

public class GetFileHistoryHelper extends BaseInfoHelper {
	private String fileId;

	public GetFileHistoryHelper(String fileId) {
		this.fileId = fileId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The file id is passed on as the given string, together with the user id and the current
		// token from apicfg.
		GetFileHistoryRequest request = new GetFileHistoryRequest(apicfg.userid, apicfg.getToken(), fileId);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.getFileHistory(request);
	}
}
