/*
 * Request body getmysyncfolder carrying only userid and token.
 */
package net.obmevia.aws.api.entity;

public class GetMySyncFolderRequest extends BaseApiRequest {

	public GetMySyncFolderRequest(String userid, String token) {
		super("getmysyncfolder", "userid", userid, "token", token);
	}
}
