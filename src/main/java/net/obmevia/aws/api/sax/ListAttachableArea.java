/*
 * Fills one ListAttachableAreaResponse from a listing reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ListAttachableAreaResponse;

public class ListAttachableArea extends BaseSaxHandler {

	public ListAttachableArea() {
		super(new ListAttachableAreaResponse());
	}
}
