/*
 * Sends a share code with the user id and token to the info relay. As a BaseInfoHelper it returns
 * the reply whatever its status, so the caller handles the share status codes itself.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeRequest;

import org.xml.sax.SAXException;

public class GetInfoBySharecodeHelper extends BaseInfoHelper {
	private String sharecode;

	public GetInfoBySharecodeHelper(String sharecode) {
		this.sharecode = sharecode;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The share code is sent exactly as it was given to the constructor, with no change of
		// form.
		GetInfoBySharecodeRequest request = new GetInfoBySharecodeRequest(apicfg.userid, apicfg.getToken(), sharecode);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.getInfoBySharecode(request);
	}
}
