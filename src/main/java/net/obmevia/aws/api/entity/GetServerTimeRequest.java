/*
 * With no fields, the body is just <getservertime></getservertime>.
 */
package net.obmevia.aws.api.entity;

public class GetServerTimeRequest extends BaseApiRequest {

	public GetServerTimeRequest() {
		super("getservertime");
	}
}
