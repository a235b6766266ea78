/*
 * Fills one ObtainTokenResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ObtainTokenResponse;

public class ObtainToken extends BaseSaxHandler {

	public ObtainToken() {
		super(new ObtainTokenResponse());
	}
}
