/*
 * Request body acquireservicegateway carrying only areaid. A null areaid leaves an empty root.
 */
package net.obmevia.aws.api.entity;

public class AcquireServiceGatewayRequest extends BaseApiRequest {

	public AcquireServiceGatewayRequest(String areaid) {
		super("acquireservicegateway", "areaid", areaid);
	}
}
