/*
 * Reads the normal share code and its service area from a tonormalform reply.
 */
package net.obmevia.aws.api.entity;

public class ToNormalFormResponse extends ApiResponse {

	public String getShareCode() {
		return str("sharecode");
	}

	public String getServiceArea() {
		return str("servicearea");
	}
}
