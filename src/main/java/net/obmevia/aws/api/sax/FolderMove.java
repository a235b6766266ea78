/*
 * Fills one FolderMoveResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FolderMoveResponse;

public class FolderMove extends BaseSaxHandler {

	public FolderMove() {
		super(new FolderMoveResponse());
	}
}
