package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ToCompactFormRequest;

import org.xml.sax.SAXException;

/**
 * Turns a long share code into its compact form. The share-code endpoints are asked on the service gateway
 * host, the one server the login settings name.
 */
public class ToCompactFormHelper extends BaseInfoHelper {
	private String sharecode;

	public ToCompactFormHelper(String sharecode) {
		this.sharecode = sharecode;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		ToCompactFormRequest request = new ToCompactFormRequest(sharecode);
		ServicePortalApi api = new ServicePortalApi(apicfg.ServiceGateway, "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.toCompactForm(request);
	}
}
