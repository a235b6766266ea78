/*
 * Builds the selfactivation call from the user id and the password.
 */
package net.obmevia.aws.api.entity;

public class SelfActivationRequest extends BaseApiRequest {

	public SelfActivationRequest(String userid, String password) {
		super("selfactivation", "userid", userid, "password", password);
	}
}
