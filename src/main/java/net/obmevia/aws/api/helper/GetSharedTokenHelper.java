/*
 * Sends the user id, the hashed password and the area id to the gateway in apicfg.ServiceGateway.
 * As a plain BaseHelper it returns only a success reply, and status 3 or another login status
 * raises its matching exception.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetSharedTokenRequest;

import org.xml.sax.SAXException;

/**
 * Token of the area apicfg.areaid, from the gateway that AcquireServiceGatewayHelper found.
 */
public class GetSharedTokenHelper extends BaseHelper {

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// apicfg.areaid must be set before process runs, because it is read here and not kept in
		// the helper.
		GetSharedTokenRequest request = new GetSharedTokenRequest(apicfg.userid, apicfg.hashedPwd, apicfg.areaid);
		ServiceGatewayApi api = new ServiceGatewayApi(apicfg.ServiceGateway, "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.getSharedToken(request);
	}
}
