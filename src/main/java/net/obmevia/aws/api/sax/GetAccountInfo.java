/*
 * Fills one GetAccountInfoResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetAccountInfoResponse;

public class GetAccountInfo extends BaseSaxHandler {

	public GetAccountInfo() {
		super(new GetAccountInfoResponse());
	}
}
