/*
 * Builds the newregister call from the user id, the password and the e-mail address.
 */
package net.obmevia.aws.api.entity;

public class NewregisterRequest extends BaseApiRequest {

	public NewregisterRequest(String userid, String password, String email) {
		super("newregister", "userid", userid, "password", password, "email", email);
	}
}
