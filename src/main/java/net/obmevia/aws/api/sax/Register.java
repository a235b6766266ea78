/*
 * Fills one RegisterResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RegisterResponse;

public class Register extends BaseSaxHandler {

	public Register() {
		super(new RegisterResponse());
	}
}
