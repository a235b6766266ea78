/*
 * Asks the info relay for one entry's details and returns the reply whatever its status, as every
 * BaseInfoHelper does.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetEntryInfoRequest;

import org.xml.sax.SAXException;

public class GetEntryInfoHelper extends BaseInfoHelper {
	private boolean isFolder;
	private long entryId;

	public GetEntryInfoHelper(boolean isFolder, long entryId) {
		this.isFolder = isFolder;
		this.entryId = entryId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The numeric entry id is sent as its decimal string, so 1234 becomes "1234". The isFolder
		// flag goes with it.
		GetEntryInfoRequest request = new GetEntryInfoRequest(apicfg.userid, apicfg.getToken(), String.valueOf(entryId), isFolder);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.getEntryInfo(request);
	}
}
