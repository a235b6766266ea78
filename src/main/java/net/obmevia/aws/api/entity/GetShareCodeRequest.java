/*
 * Request body getsharecode naming the entry by id, entrytype text and isfolder, with the flag
 * sent as 1 or 0.
 */
package net.obmevia.aws.api.entity;

public class GetShareCodeRequest extends BaseApiRequest {

	public GetShareCodeRequest(String userid, String token, String entryType, String id, boolean isFolder) {
		super("getsharecode", "userid", userid, "token", token, "entrytype", entryType, "id", id, "isfolder", isFolder);
	}
}
