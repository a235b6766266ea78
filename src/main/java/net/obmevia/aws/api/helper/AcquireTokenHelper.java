/*
 * Sends the token request for apicfg.userid to the gateway in apicfg.ServiceGateway and returns
 * what ServiceGatewayApi.acquireToken parsed from the reply.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.AcquireTokenRequest;
import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.SAXException;

/**
 * The token call of the system account (AWSAuthenticator); same fields as RequestTokenHelper.
 */
public class AcquireTokenHelper extends RequestTokenHelper {

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The auxpassword and authDomain fields are inherited from RequestTokenHelper and are sent
		// as set there. The password sent is apicfg.hashedPwd.
		AcquireTokenRequest request = new AcquireTokenRequest(apicfg.userid, apicfg.hashedPwd, auxpassword, authDomain);
		ServiceGatewayApi api = new ServiceGatewayApi(apicfg.ServiceGateway, "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.acquireToken(request);
	}
}
