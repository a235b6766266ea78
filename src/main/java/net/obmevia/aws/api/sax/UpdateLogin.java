/*
 * Fills one UpdateLoginResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.UpdateLoginResponse;

public class UpdateLogin extends BaseSaxHandler {

	public UpdateLogin() {
		super(new UpdateLoginResponse());
	}
}
