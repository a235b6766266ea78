/*
 * Builds the getnetaddrinfo call, whose only parameter is the ip string.
 */
package net.obmevia.aws.api.entity;

public class GetnetaddrinfoRequest extends BaseApiRequest {

	public GetnetaddrinfoRequest(String ip) {
		super("getnetaddrinfo", "ip", ip);
	}
}
