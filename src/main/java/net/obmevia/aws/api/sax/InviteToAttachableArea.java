/*
 * Fills one InviteToAttachableAreaResponse from an invitation reply via BaseSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.InviteToAttachableAreaResponse;

public class InviteToAttachableArea extends BaseSaxHandler {

	public InviteToAttachableArea() {
		super(new InviteToAttachableAreaResponse());
	}
}
