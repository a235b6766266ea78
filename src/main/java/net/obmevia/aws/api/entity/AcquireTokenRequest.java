/*
 * Passes root name acquiretoken with userid, password, auxpassword and authdomain up to
 * RequestTokenRequest.
 */
package net.obmevia.aws.api.entity;

public class AcquireTokenRequest extends RequestTokenRequest {

	public AcquireTokenRequest(String userid, String password, String auxpassword, String authdomain) {
		super("acquiretoken", userid, password, auxpassword, authdomain);
	}
}
