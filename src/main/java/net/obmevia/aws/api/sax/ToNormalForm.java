/*
 * Fills one ToNormalFormResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ToNormalFormResponse;

public class ToNormalForm extends BaseSaxHandler {

	public ToNormalForm() {
		super(new ToNormalFormResponse());
	}
}
