/*
 * Builds the propfind call from the parent id, the display name and the type, all sent as strings.
 */
package net.obmevia.aws.api.entity;

public class PropfindRequest extends BaseApiRequest {

	public PropfindRequest(String userid, String token, String parent, String display, String type) {
		super("propfind", "userid", userid, "token", token, "parent", parent, "display", display, "type", type);
	}
}
