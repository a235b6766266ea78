/*
 * Fills one GetLatestChangeFilesResponse, despite the shorter class name, via BaseSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;

public class LatestChangeFiles extends BaseSaxHandler {

	public LatestChangeFiles() {
		super(new GetLatestChangeFilesResponse());
	}
}
