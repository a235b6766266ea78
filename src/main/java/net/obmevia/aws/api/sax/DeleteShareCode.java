/*
 * Fills one DeleteShareCodeResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.DeleteShareCodeResponse;

public class DeleteShareCode extends BaseSaxHandler {

	public DeleteShareCode() {
		super(new DeleteShareCodeResponse());
	}
}
