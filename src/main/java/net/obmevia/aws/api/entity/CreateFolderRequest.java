/*
 * Request body createfolder with parent folder id, display name and attribute text. A null
 * attribute leaves its element out.
 */
package net.obmevia.aws.api.entity;

public class CreateFolderRequest extends BaseApiRequest {

	public CreateFolderRequest(String userid, String token, String parent, String display, String attribute) {
		super("createfolder", "userid", userid, "token", token, "parent", parent, "display", display, "attribute", attribute);
	}
}
