/*
 * Fills one ListAclFromOthersResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ListAclFromOthersResponse;

public class ListAclFromOthers extends BaseSaxHandler {

	public ListAclFromOthers() {
		super(new ListAclFromOthersResponse());
	}
}
