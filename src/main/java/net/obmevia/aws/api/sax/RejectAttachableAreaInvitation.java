/*
 * Fills one RejectAttachableAreaInvitationResponse from a rejection reply, through
 * BaseSaxHandler's record parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RejectAttachableAreaInvitationResponse;

public class RejectAttachableAreaInvitation extends BaseSaxHandler {

	public RejectAttachableAreaInvitation() {
		super(new RejectAttachableAreaInvitationResponse());
	}
}
