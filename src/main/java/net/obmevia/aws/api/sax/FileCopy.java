/*
 * Fills one FileCopyResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FileCopyResponse;

public class FileCopy extends BaseSaxHandler {

	public FileCopy() {
		super(new FileCopyResponse());
	}
}
