/*
 * Fills one GetEntryInfoResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetEntryInfoResponse;

public class GetEntryInfo extends BaseSaxHandler {

	public GetEntryInfo() {
		super(new GetEntryInfoResponse());
	}
}
