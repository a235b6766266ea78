/*
 * Builds the resendregistrationemail call from the user id and the password.
 */
package net.obmevia.aws.api.entity;

public class ResendRegistrationEmailRequest extends BaseApiRequest {

	public ResendRegistrationEmailRequest(String userid, String password) {
		super("resendregistrationemail", "userid", userid, "password", password);
	}
}
