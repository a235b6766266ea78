/*
 * Builds and sends one request for the entries other users share with this user. doApi combines
 * the config's user id and token with the client set given at construction. It sends them through
 * the config's info relay host, using the fixed proxy URL and the config's private flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListAclFromOthersRequest;

import org.xml.sax.SAXException;

/**
 * Lists the entries that other users share with this user.
 */
public class ListAclFromOthersHelper extends BaseInfoHelper {
	/**
	 * Set only by the constructor and passed unchanged into every request.
	 */
	private String clientSet;

	public ListAclFromOthersHelper(String clientSet) {
		this.clientSet = clientSet;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		ListAclFromOthersRequest request = new ListAclFromOthersRequest(apicfg.userid, apicfg.getToken(), clientSet);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.listAclFromOthers(request);
	}
}
