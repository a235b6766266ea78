/*
 * Fills one NewregisterResponse, note the lowercase r, via BaseSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.NewregisterResponse;

public class NewRegister extends BaseSaxHandler {

	public NewRegister() {
		super(new NewregisterResponse());
	}
}
