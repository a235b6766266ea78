package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RemoveEntryRequest;

import org.xml.sax.SAXException;

public class FolderRemoveHelper extends BaseInfoHelper {
	private String folderId;

	public FolderRemoveHelper(String folderId) {
		this.folderId = folderId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		RemoveEntryRequest request = new RemoveEntryRequest(apicfg.userid, apicfg.getToken(), folderId, true);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.removeEntry(request);
	}
}
