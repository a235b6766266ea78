/*
 * Fills one GetServerTimeResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetServerTimeResponse;

public class GetServerTime extends BaseSaxHandler {

	public GetServerTime() {
		super(new GetServerTimeResponse());
	}
}
