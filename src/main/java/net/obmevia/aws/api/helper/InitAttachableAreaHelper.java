/*
 * Creates an attachable area through the service portal, combining the GUID, area name and
 * device-manager host given at construction with the config's user id and hashed password. The
 * three constructor values are kept as-is and sent again on each doApi call.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.InitAttachableAreaRequest;

import org.xml.sax.SAXException;

public class InitAttachableAreaHelper extends BaseHelper {

	String areaGuid;
	String attachableAreaName;
	/**
	 * Passed through unchanged as a request field; this class never connects to it.
	 */
	String deviceManagerHost;
	public InitAttachableAreaHelper (String areaGuid, String attachableAreaName, String deviceManagerHost) {
		this.areaGuid = areaGuid;
		this.attachableAreaName = attachableAreaName;
		this.deviceManagerHost = deviceManagerHost;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The request takes user id, hashed password, GUID, area name and device-manager host by
		// position, so reordering them here changes what the portal receives.
		InitAttachableAreaRequest request = new InitAttachableAreaRequest (
			apicfg.userid, apicfg.hashedPwd, areaGuid, attachableAreaName, deviceManagerHost);
		
		ServicePortalApi api = new ServicePortalApi(
			"portal.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		
		return api.initAttachableArea(request);
	}

}
