/*
 * Builds the obtaintoken call. It differs from requesttoken by carrying an access code.
 */
package net.obmevia.aws.api.entity;

public class ObtainTokenRequest extends BaseApiRequest {

	public ObtainTokenRequest(String userid, String password, String accessCode) {
		super("obtaintoken", "userid", userid, "password", password, "accesscode", accessCode);
	}
}
