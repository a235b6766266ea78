/*
 * Fills one BrowseFolderResponse from a folder listing reply, via BaseSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.BrowseFolderResponse;

public class BrowseFolder extends BaseSaxHandler {

	public BrowseFolder() {
		super(new BrowseFolderResponse());
	}
}
