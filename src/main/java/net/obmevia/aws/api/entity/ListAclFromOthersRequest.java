/*
 * Builds the listaclfromothers call with the user id, the token and the client set.
 */
package net.obmevia.aws.api.entity;

public class ListAclFromOthersRequest extends BaseApiRequest {

	public ListAclFromOthersRequest(String userid, String token, String clientSet) {
		super("listaclfromothers", "userid", userid, "token", token, "clientset", clientSet);
	}
}
