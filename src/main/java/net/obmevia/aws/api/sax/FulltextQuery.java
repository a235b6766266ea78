/*
 * Fills one FulltextQueryResponse, the type FulltextSearch and SqlQuery also use.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FulltextQueryResponse;

public class FulltextQuery extends BaseSaxHandler {

	public FulltextQuery() {
		super(new FulltextQueryResponse());
	}
}
