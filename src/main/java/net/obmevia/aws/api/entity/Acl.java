/*
 * Builds one acl element with userid and privilege children. It can be an item of a request's list
 * field.
 */
package net.obmevia.aws.api.entity;

public class Acl extends BaseApiRequest {

	public Acl(String userid, String privilege) {
		super("acl", "userid", userid, "privilege", privilege);
	}
}
