package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestTokenRequest;

import org.xml.sax.SAXException;

/**
 * Logs in at the service gateway with the user id and hashed password of the config. The auth
 * domain and the auxiliary password (OTP or captcha text) are optional.
 */
public class RequestTokenHelper extends BaseHelper {
	protected String authDomain;
	protected String auxpassword;

	public void setAuthDomain(String authDomain) {
		this.authDomain = authDomain;
	}

	public void setAuxpassword(String auxpassword) {
		this.auxpassword = auxpassword;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		RequestTokenRequest request = new RequestTokenRequest(apicfg.userid, apicfg.hashedPwd, auxpassword, authDomain);
		ServiceGatewayApi api = new ServiceGatewayApi(apicfg.ServiceGateway, "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.requestToken(request);
	}
}
