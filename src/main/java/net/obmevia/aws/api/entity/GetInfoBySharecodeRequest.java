/*
 * Request body carrying the share code to look up, with userid and token.
 */
package net.obmevia.aws.api.entity;

public class GetInfoBySharecodeRequest extends BaseApiRequest {

	public GetInfoBySharecodeRequest(String userid, String token, String sharecode) {
		super("getinfobysharecode", "userid", userid, "token", token, "sharecode", sharecode);
	}
}
