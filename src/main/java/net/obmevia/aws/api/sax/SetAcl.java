/*
 * Fills one SetAclResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SetAclResponse;

public class SetAcl extends BaseSaxHandler {

	public SetAcl() {
		super(new SetAclResponse());
	}
}
