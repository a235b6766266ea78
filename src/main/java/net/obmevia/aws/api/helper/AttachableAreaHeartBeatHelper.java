/*
 * Sends a heartbeat for one attachable area. The area GUID is fixed at construction, while the
 * user id and hashed password are read from the ApiConfig each time doApi runs, so one helper can
 * be reused with differing configs.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.AttachableAreaHeartBeatRequest;

import org.xml.sax.SAXException;

public class AttachableAreaHeartBeatHelper extends BaseHelper {

	/**
	 * Package-private and not final, so code in the same package can change the target area
	 * between calls.
	 */
	String areaGuid;
	
	public AttachableAreaHeartBeatHelper(String areaGuid) 
	{
		this.areaGuid = areaGuid;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The request takes user id, hashed password and area GUID by position, so this order must
		// match its constructor.
		AttachableAreaHeartBeatRequest request = new AttachableAreaHeartBeatRequest(
			apicfg.userid, apicfg.hashedPwd, areaGuid);
		
		ServicePortalApi api = new ServicePortalApi(
			"portal.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		
		return api.attachableAreaHeartBeat(request);
	}

}
