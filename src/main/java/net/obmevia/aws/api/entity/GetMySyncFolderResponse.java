/*
 * Reads the id element of the reply.
 */
package net.obmevia.aws.api.entity;

public class GetMySyncFolderResponse extends ApiResponse {

	public String getId() {
		return str("id");
	}
}
