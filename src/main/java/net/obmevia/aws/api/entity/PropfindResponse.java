/*
 * Reads the id and type strings from a propfind reply.
 */
package net.obmevia.aws.api.entity;

public class PropfindResponse extends ApiResponse {

	public String getId() {
		return str("id");
	}

	public String getType() {
		return str("type");
	}
}
