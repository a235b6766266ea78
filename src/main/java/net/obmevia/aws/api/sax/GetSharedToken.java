/*
 * Fills one GetSharedTokenResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetSharedTokenResponse;

public class GetSharedToken extends BaseSaxHandler {

	public GetSharedToken() {
		super(new GetSharedTokenResponse());
	}
}
