/*
 * Builds the remove call for one entry. The isfolder flag travels with the id.
 */
package net.obmevia.aws.api.entity;

public class RemoveEntryRequest extends BaseApiRequest {

	public RemoveEntryRequest(String userid, String token, String id, boolean isFolder) {
		super("remove", "userid", userid, "token", token, "id", id, "isfolder", isFolder);
	}
}
