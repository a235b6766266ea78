/*
 * Request body getentryinfo. isFolder true is sent as 1, false as 0.
 */
package net.obmevia.aws.api.entity;

public class GetEntryInfoRequest extends BaseApiRequest {

	public GetEntryInfoRequest(String userid, String token, String id, boolean isFolder) {
		super("getentryinfo", "userid", userid, "token", token, "id", id, "isfolder", isFolder);
	}
}
