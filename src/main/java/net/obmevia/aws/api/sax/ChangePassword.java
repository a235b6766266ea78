/*
 * Fills one ChangePasswordResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ChangePasswordResponse;

public class ChangePassword extends BaseSaxHandler {

	public ChangePassword() {
		super(new ChangePasswordResponse());
	}
}
