/*
 * Reads the compact share code from a tocompactform reply.
 */
package net.obmevia.aws.api.entity;

public class ToCompactFormResponse extends ApiResponse {

	public String getCompactShareCode() {
		return str("compactsharecode");
	}
}
