/*
 * Fills one CreateFolderResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.CreateFolderResponse;

public class CreateFolder extends BaseSaxHandler {

	public CreateFolder() {
		super(new CreateFolderResponse());
	}
}
