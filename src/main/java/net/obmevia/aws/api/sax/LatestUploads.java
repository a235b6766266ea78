/*
 * Fills one GetLatestUploadsResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetLatestUploadsResponse;

public class LatestUploads extends BaseSaxHandler {

	public LatestUploads() {
		super(new GetLatestUploadsResponse());
	}
}
