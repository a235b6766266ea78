/*
 * Request body with old and new password and no token. Text is escaped, so & is sent as &amp;.
 */
package net.obmevia.aws.api.entity;

public class ChangePasswordRequest extends BaseApiRequest {

	public ChangePasswordRequest(String userid, String oldPassword, String newPassword) {
		super("changepassword", "userid", userid, "oldpassword", oldPassword, "newpassword", newPassword);
	}
}
