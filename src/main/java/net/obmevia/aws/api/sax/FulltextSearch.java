/*
 * Fills a FulltextQueryResponse, the same response type FulltextQuery uses.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FulltextQueryResponse;

public class FulltextSearch extends BaseSaxHandler {

	public FulltextSearch() {
		super(new FulltextQueryResponse());
	}
}
