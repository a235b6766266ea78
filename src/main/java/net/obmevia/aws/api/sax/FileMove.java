/*
 * Fills one FileMoveResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FileMoveResponse;

public class FileMove extends BaseSaxHandler {

	public FileMove() {
		super(new FileMoveResponse());
	}
}
