/*
 * Reads the servicegateway element of the reply, as text.
 */
package net.obmevia.aws.api.entity;

public class AcquireServiceGatewayResponse extends ApiResponse {

	public String getServicegateway() {
		return str("servicegateway");
	}
}
