/*
 * Request body carrying userid, password and area GUID. The GUID element is named areaguid, in
 * lowercase.
 */
package net.obmevia.aws.api.entity;

public class AttachableAreaHeartBeatRequest extends BaseApiRequest {

	public AttachableAreaHeartBeatRequest(String userid, String password, String areaGuid) {
		super("attachableareaheartbeat", "userid", userid, "password", password, "areaguid", areaGuid);
	}
}
