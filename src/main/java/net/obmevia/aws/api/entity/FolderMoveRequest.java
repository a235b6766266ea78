/*
 * Request body movefolder: the folder id goes in id and the new parent folder in parent.
 */
package net.obmevia.aws.api.entity;

public class FolderMoveRequest extends BaseApiRequest {

	public FolderMoveRequest(String userid, String token, String folderId, String parent) {
		super("movefolder", "userid", userid, "token", token, "id", folderId, "parent", parent);
	}
}
