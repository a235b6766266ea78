/*
 * Fills one InitBinaryUploadResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.InitBinaryUploadResponse;

public class InitBinaryUpload extends BaseSaxHandler {

	public InitBinaryUpload() {
		super(new InitBinaryUploadResponse());
	}
}
