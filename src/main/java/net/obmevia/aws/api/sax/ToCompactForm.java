/*
 * Fills one ToCompactFormResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ToCompactFormResponse;

public class ToCompactForm extends BaseSaxHandler {

	public ToCompactForm() {
		super(new ToCompactFormResponse());
	}
}
