/*
 * Fills one SetMarkResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SetMarkResponse;

public class SetMark extends BaseSaxHandler {

	public SetMark() {
		super(new SetMarkResponse());
	}
}
