/*
 * Builds a gateway-acquisition request from the config's area id and sends it through a
 * ServicePortalApi built on a fixed host and base URL, returning the response unchanged.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.AcquireServiceGatewayRequest;
import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.SAXException;

public class AcquireServiceGatewayHelper extends BaseHelper {

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		AcquireServiceGatewayRequest request = new AcquireServiceGatewayRequest(apicfg.areaid);
		// Only isPrivate comes from the config here; the host and base URL are literals, so
		// changing the target means editing them here and in each sibling helper that repeats
		// them.
		ServicePortalApi spl = new ServicePortalApi("portal.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return spl.acquireServiceGateway(request);
	}

}
