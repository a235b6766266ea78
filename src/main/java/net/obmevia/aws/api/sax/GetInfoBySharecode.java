/*
 * Fills one GetInfoBySharecodeResponse from a share-code lookup reply via BaseSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;

public class GetInfoBySharecode extends BaseSaxHandler {

	public GetInfoBySharecode() {
		super(new GetInfoBySharecodeResponse());
	}
}
