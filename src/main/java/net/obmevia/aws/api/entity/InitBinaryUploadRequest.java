/*
 * Builds the initbinaryupload call from the parent id, display name, attribute, size and checksum.
 * The parent and the size are sent as longs.
 */
package net.obmevia.aws.api.entity;

public class InitBinaryUploadRequest extends BaseApiRequest {

	public InitBinaryUploadRequest(String userid, String token, long parent, String display, String attribute, long size, String checksum) {
		super("initbinaryupload", "userid", userid, "token", token, "parent", parent, "display", display, "attribute", attribute, "size", size, "checksum", checksum);
	}
}
