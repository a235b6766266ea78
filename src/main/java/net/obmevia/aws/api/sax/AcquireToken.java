/*
 * Parses an acquire-token reply into a new AcquireTokenResponse instance.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AcquireTokenResponse;

public class AcquireToken extends BaseSaxHandler {

	public AcquireToken() {
		super(new AcquireTokenResponse());
	}
}
