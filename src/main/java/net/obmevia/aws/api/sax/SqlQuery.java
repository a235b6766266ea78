/*
 * Fills a FulltextQueryResponse, shared with FulltextQuery and FulltextSearch handlers.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FulltextQueryResponse;

public class SqlQuery extends BaseSaxHandler {

	public SqlQuery() {
		super(new FulltextQueryResponse());
	}
}
