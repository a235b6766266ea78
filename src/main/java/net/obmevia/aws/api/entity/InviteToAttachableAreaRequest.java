/*
 * Builds the invitetoattachablearea call with the caller's password, the area as areaid and the
 * invited user as inviteeuserid.
 */
package net.obmevia.aws.api.entity;

public class InviteToAttachableAreaRequest extends BaseApiRequest {

	public InviteToAttachableAreaRequest(String userid, String password, String areaId, String inviteeUserId) {
		super("invitetoattachablearea", "userid", userid, "password", password, "areaid", areaId, "inviteeuserid", inviteeUserId);
	}
}
