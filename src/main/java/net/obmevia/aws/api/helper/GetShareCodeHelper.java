/*
 * Sends the entry type, the entry id and the folder flag with the user's current token to the info
 * relay. No status raises here, so a caller must check the reply status before it reads the share
 * code or URI.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetShareCodeRequest;

import org.xml.sax.SAXException;

/**
 * Shares the entry and returns its share code.
 */
public class GetShareCodeHelper extends BaseInfoHelper {
	private String entryType;
	private String entryId;
	private boolean isFolder;

	public GetShareCodeHelper(String entryType, String entryId, boolean isFolder) {
		this.entryType = entryType;
		this.entryId = entryId;
		this.isFolder = isFolder;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// entryType and entryId go out as the strings the caller gave; nothing here checks that
		// they match isFolder.
		GetShareCodeRequest request = new GetShareCodeRequest(apicfg.userid, apicfg.getToken(), entryType, entryId, isFolder);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.getShareCode(request);
	}
}
