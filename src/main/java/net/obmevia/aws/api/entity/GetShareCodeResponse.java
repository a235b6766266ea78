/*
 * Reply accessors for the share code and its URI, read by element name.
 */
package net.obmevia.aws.api.entity;

public class GetShareCodeResponse extends ApiResponse {

	public String getShareCode() {
		return str("sharecode");
	}

	public String getUri() {
		return str("uri");
	}
}
