/*
 * Request body copyfile: the file goes in id and the destination folder in parent.
 */
package net.obmevia.aws.api.entity;

public class FileCopyRequest extends BaseApiRequest {

	public FileCopyRequest(String userid, String token, String fileId, String parent) {
		super("copyfile", "userid", userid, "token", token, "id", fileId, "parent", parent);
	}
}
