/*
 * Fills one RequestTokenResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RequestTokenResponse;

public class RequestToken extends BaseSaxHandler {

	public RequestToken() {
		super(new RequestTokenResponse());
	}
}
