/*
 * Asks the service portal to authorize a user for one attachable area, pairing the GUID stored at
 * construction with apicfg.userid. Unlike the heartbeat, init and invite helpers, it puts no
 * hashed password in the request.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.AuthorizeAttachableAreaUserRequest;

import org.xml.sax.SAXException;

public class AuthorizeAttachableAreaUserHelper extends BaseHelper {

	/**
	 * Package-private and not final, so same-package code may replace it before doApi runs.
	 */
	String areaGuid;
	
	public AuthorizeAttachableAreaUserHelper(String areaGuid) {
		this.areaGuid = areaGuid;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {

		// The user id is the only value taken from apicfg for the request; isPrivate is the only
		// other config value used.
		AuthorizeAttachableAreaUserRequest request = new AuthorizeAttachableAreaUserRequest(apicfg.userid, areaGuid);
		
		ServicePortalApi api = new ServicePortalApi(
			"portal.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		
		return api.authorizeAttachableAreaUser(request);
	}
}
