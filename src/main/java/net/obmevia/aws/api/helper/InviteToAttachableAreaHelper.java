/*
 * Invites another user to an attachable area via the service portal. The area id and invitee id
 * are fixed at construction, while the user id and hashed password come from the ApiConfig given
 * to doApi.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.InviteToAttachableAreaRequest;

import org.xml.sax.SAXException;

public class InviteToAttachableAreaHelper extends BaseHelper {

	String attachableAreaId;
	/**
	 * Distinct from apicfg.userid, which goes first in the request; the invitee id goes last.
	 */
	String inviteeUserId;
	
	public InviteToAttachableAreaHelper(String attachableAreaId, String inviteeUserId)
	 {
		this.attachableAreaId = attachableAreaId;
		this.inviteeUserId = inviteeUserId;
	};
	
	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The request takes its four values by position, so this order must match its constructor.
		InviteToAttachableAreaRequest request = new InviteToAttachableAreaRequest(
			apicfg.userid, apicfg.hashedPwd, attachableAreaId, inviteeUserId);
		ServicePortalApi api = new ServicePortalApi(
			"portal.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.inviteToAttachableArea(request);
	}

}
