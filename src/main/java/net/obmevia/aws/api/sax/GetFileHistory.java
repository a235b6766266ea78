/*
 * Fills one GetFileHistoryResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetFileHistoryResponse;

public class GetFileHistory extends BaseSaxHandler {

	public GetFileHistory() {
		super(new GetFileHistoryResponse());
	}
}
