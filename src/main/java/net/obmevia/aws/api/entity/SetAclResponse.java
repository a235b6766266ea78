/*
 * Reads the isgroupaware value of a setacl reply as a raw string.
 */
package net.obmevia.aws.api.entity;

public class SetAclResponse extends ApiResponse {

	public String getIsGroupaAware() {
		return str("isgroupaware");
	}
}
