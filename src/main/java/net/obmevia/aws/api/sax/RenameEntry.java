/*
 * Fills one RenameEntryResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RenameEntryResponse;

public class RenameEntry extends BaseSaxHandler {

	public RenameEntry() {
		super(new RenameEntryResponse());
	}
}
