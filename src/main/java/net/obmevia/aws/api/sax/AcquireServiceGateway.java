/*
 * Parses an acquire-service-gateway reply into a fresh AcquireServiceGatewayResponse through
 * BaseSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;

public class AcquireServiceGateway extends BaseSaxHandler {

	public AcquireServiceGateway() {
		super(new AcquireServiceGatewayResponse());
	}
}
