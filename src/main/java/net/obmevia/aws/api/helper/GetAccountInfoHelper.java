/*
 * Fetches the account info of apicfg.userid from the service gateway. As a plain BaseHelper it
 * returns the reply only on success and raises otherwise.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAccountInfoRequest;

import org.xml.sax.SAXException;

public class GetAccountInfoHelper extends BaseHelper {

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The token comes from apicfg.getToken() each time doApi runs, not from the helper.
		GetAccountInfoRequest request = new GetAccountInfoRequest(apicfg.userid, apicfg.getToken());
		ServiceGatewayApi api = new ServiceGatewayApi(apicfg.ServiceGateway, "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.getAccountInfo(request);
	}
}
