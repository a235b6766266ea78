/*
 * Exchanges an access code for a token at the service gateway that the config names. doApi pairs
 * the config's user id and hashed password with the access code kept from construction, then calls
 * obtainToken. It uses the same fixed proxy URL and private flag as the other helpers.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ObtainTokenRequest;

import org.xml.sax.SAXException;

/**
 * Home-box login: the access code comes from the tunnel.
 */
public class ObtainTokenHelper extends BaseHelper {
	private String accessCode;

	public ObtainTokenHelper(String accessCode) {
		this.accessCode = accessCode;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		ObtainTokenRequest request = new ObtainTokenRequest(apicfg.userid, apicfg.hashedPwd, accessCode);
		ServiceGatewayApi api = new ServiceGatewayApi(apicfg.ServiceGateway, "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.obtainToken(request);
	}
}
