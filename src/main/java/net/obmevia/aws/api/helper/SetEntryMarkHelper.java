package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetMarkRequest;

import org.xml.sax.SAXException;

/**
 * Stars or un-stars an entry.
 */
public class SetEntryMarkHelper extends BaseInfoHelper {
	private String entryId;
	private boolean isFolder;
	private boolean isStarred;

	public SetEntryMarkHelper(String entryId, boolean isFolder, boolean isStarred) {
		this.entryId = entryId;
		this.isFolder = isFolder;
		this.isStarred = isStarred;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		SetMarkRequest request = new SetMarkRequest(apicfg.userid, apicfg.getToken(), entryId, isFolder, isStarred);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.setMark(request);
	}
}
