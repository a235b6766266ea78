/*
 * Builds the getsharedtoken call from user id, password and area id as name-value pairs.
 */
package net.obmevia.aws.api.entity;

public class GetSharedTokenRequest extends BaseApiRequest {

	public GetSharedTokenRequest(String userid, String password, String areaid) {
		super("getsharedtoken", "userid", userid, "password", password, "areaid", areaid);
	}
}
