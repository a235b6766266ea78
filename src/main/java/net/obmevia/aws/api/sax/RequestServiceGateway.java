/*
 * Fills one RequestServiceGatewayResponse from the portal's reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;

public class RequestServiceGateway extends BaseSaxHandler {

	public RequestServiceGateway() {
		super(new RequestServiceGatewayResponse());
	}
}
