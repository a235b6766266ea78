/*
 * Fills one DirectUploadResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.DirectUploadResponse;

public class DirectUpload extends BaseSaxHandler {

	public DirectUpload() {
		super(new DirectUploadResponse());
	}
}
