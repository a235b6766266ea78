/*
 * Request body getaccountinfo carrying only userid and token.
 */
package net.obmevia.aws.api.entity;

public class GetAccountInfoRequest extends BaseApiRequest {

	public GetAccountInfoRequest(String userid, String token) {
		super("getaccountinfo", "userid", userid, "token", token);
	}
}
