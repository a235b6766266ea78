/*
 * Returns the reply's addressinfo element as an Addressinfo record.
 */
package net.obmevia.aws.api.entity;

public class GetnetaddrinfoResponse extends ApiResponse {

	public Addressinfo getAddressinfo() {
		return one("addressinfo");
	}
}
