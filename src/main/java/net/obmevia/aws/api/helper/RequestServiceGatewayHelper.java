/*
 * Unlike the other helpers, this one reads no host from the config. doApi sends the config's user
 * id, domain and brand to a fixed portal host and returns the reply. It therefore works before any
 * service gateway is known.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayRequest;

import org.xml.sax.SAXException;

/**
 * Asks the fixed portal host which service gateway serves the user (and the domain, when set).
 */
public class RequestServiceGatewayHelper extends BaseHelper {

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		RequestServiceGatewayRequest request = new RequestServiceGatewayRequest(apicfg.userid, apicfg.domain, apicfg.brand);
		ServicePortalApi api = new ServicePortalApi("portal.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.requestServiceGateway(request);
	}
}
