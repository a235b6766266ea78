/*
 * Request body naming the entry by id and isfolder, with the flag sent as 1 or 0. No share code is
 * sent.
 */
package net.obmevia.aws.api.entity;

public class DeleteShareCodeRequest extends BaseApiRequest {

	public DeleteShareCodeRequest(String userid, String token, String id, boolean isFolder) {
		super("deletesharecode", "userid", userid, "token", token, "id", id, "isfolder", isFolder);
	}
}
