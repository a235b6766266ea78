/*
 * Request body naming a user and an area GUID, with neither password nor token.
 */
package net.obmevia.aws.api.entity;

public class AuthorizeAttachableAreaUserRequest extends BaseApiRequest {

	public AuthorizeAttachableAreaUserRequest(String userid, String areaGuid) {
		super("authorizeattachableareauser", "userid", userid, "areaguid", areaGuid);
	}
}
