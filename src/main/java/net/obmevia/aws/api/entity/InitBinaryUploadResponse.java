package net.obmevia.aws.api.entity;

/**
 * fileid above 0 means the server already holds the same content.
 */
public class InitBinaryUploadResponse extends ApiResponse {

	public Long getFileId() {
		return str("fileid") == null ? null : Long.valueOf(lng("fileid"));
	}
}
