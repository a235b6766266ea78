/*
 * Fills one RemoveEntryResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RemoveEntryResponse;

public class RemoveEntry extends BaseSaxHandler {

	public RemoveEntry() {
		super(new RemoveEntryResponse());
	}
}
