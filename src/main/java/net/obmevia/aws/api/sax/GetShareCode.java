/*
 * Fills one GetShareCodeResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetShareCodeResponse;

public class GetShareCode extends BaseSaxHandler {

	public GetShareCode() {
		super(new GetShareCodeResponse());
	}
}
