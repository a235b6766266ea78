/*
 * Fills one ResendRegistrationEmailResponse from the reply, via BaseSaxHandler's parsing steps.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ResendRegistrationEmailResponse;

public class ResendRegistrationEmail extends BaseSaxHandler {

	public ResendRegistrationEmail() {
		super(new ResendRegistrationEmailResponse());
	}
}
