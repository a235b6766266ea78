/*
 * Reads the fileid and rawfilename elements of the upload reply.
 */
package net.obmevia.aws.api.entity;

public class DirectUploadResponse extends ApiResponse {

	public String getFileId() {
		return str("fileid");
	}

	public String getRawFileName() {
		return str("rawfilename");
	}
}
