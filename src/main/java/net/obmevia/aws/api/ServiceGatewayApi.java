/*
 * Maps the gateway's member operations onto the inherited getResponse, one fixed path, request XML
 * body and new SAX handler per call. The result is cast to the typed response. The class declares
 * no fields, so its calls need no particular order.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.AcquireTokenRequest;
import net.obmevia.aws.api.entity.AcquireTokenResponse;
import net.obmevia.aws.api.entity.GetAccountInfoRequest;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.GetSharedTokenRequest;
import net.obmevia.aws.api.entity.GetSharedTokenResponse;
import net.obmevia.aws.api.entity.ObtainTokenRequest;
import net.obmevia.aws.api.entity.ObtainTokenResponse;
import net.obmevia.aws.api.entity.RequestTokenRequest;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.sax.AcquireToken;
import net.obmevia.aws.api.sax.GetAccountInfo;
import net.obmevia.aws.api.sax.GetSharedToken;
import net.obmevia.aws.api.sax.ObtainToken;
import net.obmevia.aws.api.sax.RequestToken;

import org.xml.sax.SAXException;

/**
 * Client for the token and account endpoints of the service gateway (ApiConfig.ServiceGateway).
 */
public class ServiceGatewayApi extends BaseApi {

	/**
	 * Passes the three settings to BaseApi unchanged, with no settings of its own.
	 */
	public ServiceGatewayApi(String Url, String proxy, boolean isPrivate) {
		super(Url, proxy, isPrivate);
	}

	/**
	 * The request XML is built once in the entity's constructor, so toXml costs nothing here. A
	 * null Request throws NullPointerException before sending.
	 */
	public RequestTokenResponse requestToken(RequestTokenRequest Request) throws IOException, SAXException {
		return (RequestTokenResponse) super.getResponse("/member/requesttoken/", Request.toXml(), new RequestToken());
	}

	/**
	 * AcquireTokenRequest reuses RequestTokenRequest's four credential fields under root
	 * acquiretoken. Its response type reads the same fields as RequestTokenResponse.
	 */
	public AcquireTokenResponse acquireToken(AcquireTokenRequest Request) throws IOException, SAXException {
		return (AcquireTokenResponse) super.getResponse("/member/acquiretoken/", Request.toXml(), new AcquireToken());
	}

	public ObtainTokenResponse obtainToken(ObtainTokenRequest Request) throws IOException, SAXException {
		return (ObtainTokenResponse) super.getResponse("/member/obtaintoken/", Request.toXml(), new ObtainToken());
	}

	public GetSharedTokenResponse getSharedToken(GetSharedTokenRequest Request) throws IOException, SAXException {
		return (GetSharedTokenResponse) super.getResponse("/member/getsharedtoken/", Request.toXml(), new GetSharedToken());
	}

	/**
	 * The reply gives packageinfo and teaminfo records, packageattrs text, and used capacity and
	 * disk free space as longs.
	 */
	public GetAccountInfoResponse getAccountInfo(GetAccountInfoRequest Request) throws IOException, SAXException {
		return (GetAccountInfoResponse) super.getResponse("/member/getaccountinfo/", Request.toXml(), new GetAccountInfo());
	}
}
