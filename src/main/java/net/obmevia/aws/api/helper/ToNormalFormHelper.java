package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ToNormalFormRequest;

import org.xml.sax.SAXException;

/**
 * Turns a compact share code back into the long one and its service area, on the service gateway host as
 * ToCompactFormHelper.
 */
public class ToNormalFormHelper extends BaseInfoHelper {
	private String compactShareCode;

	public ToNormalFormHelper(String compactShareCode) {
		this.compactShareCode = compactShareCode;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		ToNormalFormRequest request = new ToNormalFormRequest(compactShareCode);
		ServicePortalApi api = new ServicePortalApi(apicfg.ServiceGateway, "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.toNormalForm(request);
	}
}
