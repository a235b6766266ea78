/*
 * Builds the updatelogin call from the user id and the password.
 */
package net.obmevia.aws.api.entity;

public class UpdateLoginRequest extends BaseApiRequest {

	public UpdateLoginRequest(String userid, String password) {
		super("updatelogin", "userid", userid, "password", password);
	}
}
