/*
 * Fills one AuthorizeAttachableAreaUserResponse from an authorize reply, using BaseSaxHandler's
 * record tree.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AuthorizeAttachableAreaUserResponse;

public class AuthorizeAttachableAreaUser extends BaseSaxHandler {

	public AuthorizeAttachableAreaUser() {
		super(new AuthorizeAttachableAreaUserResponse());
	}
}
