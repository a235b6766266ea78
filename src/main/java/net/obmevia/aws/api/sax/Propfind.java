/*
 * Fills one PropfindResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.PropfindResponse;

public class Propfind extends BaseSaxHandler {

	public Propfind() {
		super(new PropfindResponse());
	}
}
