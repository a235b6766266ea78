/*
 * Request body getfilehistory naming one file by its id.
 */
package net.obmevia.aws.api.entity;

public class GetFileHistoryRequest extends BaseApiRequest {

	public GetFileHistoryRequest(String userid, String token, String fileId) {
		super("getfilehistory", "userid", userid, "token", token, "id", fileId);
	}
}
