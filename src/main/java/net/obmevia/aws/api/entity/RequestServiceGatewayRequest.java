/*
 * Builds the requestservicegateway call from the user id, domain and brand. It sends no password
 * or token.
 */
package net.obmevia.aws.api.entity;

public class RequestServiceGatewayRequest extends BaseApiRequest {

	public RequestServiceGatewayRequest(String userid, String domain, String brand) {
		super("requestservicegateway", "userid", userid, "domain", domain, "brand", brand);
	}
}
