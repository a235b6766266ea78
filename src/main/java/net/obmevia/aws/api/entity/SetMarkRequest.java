/*
 * Builds the setmark call, which sets the isstarred flag of one entry given its id and isfolder
 * flag.
 */
package net.obmevia.aws.api.entity;

public class SetMarkRequest extends BaseApiRequest {

	public SetMarkRequest(String userid, String token, String id, boolean isFolder, boolean isStarred) {
		super("setmark", "userid", userid, "token", token, "id", id, "isfolder", isFolder, "isstarred", isStarred);
	}
}
