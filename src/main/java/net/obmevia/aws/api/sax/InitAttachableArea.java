/*
 * Fills one InitAttachableAreaResponse from an init reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.InitAttachableAreaResponse;

public class InitAttachableArea extends BaseSaxHandler {

	public InitAttachableArea() {
		super(new InitAttachableAreaResponse());
	}
}
