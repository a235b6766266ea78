/*
 * Fills one GetEntriesResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetEntriesResponse;

public class GetEntries extends BaseSaxHandler {

	public GetEntries() {
		super(new GetEntriesResponse());
	}
}
