/*
 * Fills one SelfActivationResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SelfActivationResponse;

public class SelfActivation extends BaseSaxHandler {

	public SelfActivation() {
		super(new SelfActivationResponse());
	}
}
