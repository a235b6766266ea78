/*
 * Fills one SubmitJobResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SubmitJobResponse;

public class SubmitJob extends BaseSaxHandler {

	public SubmitJob() {
		super(new SubmitJobResponse());
	}
}
