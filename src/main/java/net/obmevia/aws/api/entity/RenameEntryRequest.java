/*
 * Builds the rename call with the entry id, its isfolder flag and the new display name.
 */
package net.obmevia.aws.api.entity;

public class RenameEntryRequest extends BaseApiRequest {

	public RenameEntryRequest(String userid, String token, String id, boolean isFolder, String display) {
		super("rename", "userid", userid, "token", token, "id", id, "isfolder", isFolder, "display", display);
	}
}
