/*
 * Fills one GetMySyncFolderResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetMySyncFolderResponse;

public class GetMySyncFolder extends BaseSaxHandler {

	public GetMySyncFolder() {
		super(new GetMySyncFolderResponse());
	}
}
