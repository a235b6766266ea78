/*
 * Reads the service gateway address, the wes gateway and the wes area name from a
 * requestservicegateway reply.
 */
package net.obmevia.aws.api.entity;

public class RequestServiceGatewayResponse extends ApiResponse {

	public String getServicegateway() {
		return str("servicegateway");
	}

	public String getWesservicegateway() {
		return str("wesservicegateway");
	}

	public String getWesareaname() {
		return str("wesareaname");
	}
}
