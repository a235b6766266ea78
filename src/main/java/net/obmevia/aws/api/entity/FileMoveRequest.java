/*
 * Request body movefile, with the same id and parent children as copyfile.
 */
package net.obmevia.aws.api.entity;

public class FileMoveRequest extends BaseApiRequest {

	public FileMoveRequest(String userid, String token, String fileid, String parent) {
		super("movefile", "userid", userid, "token", token, "id", fileid, "parent", parent);
	}
}
