package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RemoveEntryRequest;

import org.xml.sax.SAXException;

public class FileRemoveHelper extends BaseInfoHelper {
	private String fileId;

	public FileRemoveHelper(String fileId) {
		this.fileId = fileId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		RemoveEntryRequest request = new RemoveEntryRequest(apicfg.userid, apicfg.getToken(), fileId, false);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.removeEntry(request);
	}
}
