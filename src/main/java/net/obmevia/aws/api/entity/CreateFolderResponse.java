/*
 * Reads the id element of the createfolder reply.
 */
package net.obmevia.aws.api.entity;

public class CreateFolderResponse extends ApiResponse {

	public String getId() {
		return str("id");
	}
}
