/*
 * Builds the register call from the user id, the password and the e-mail address.
 */
package net.obmevia.aws.api.entity;

public class RegisterRequest extends BaseApiRequest {

	public RegisterRequest(String userid, String password, String email) {
		super("register", "userid", userid, "password", password, "email", email);
	}
}
