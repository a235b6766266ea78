/*
 * A token reply that also gives the free disk space and the nested accountinfo record.
 */
package net.obmevia.aws.api.entity;

public class ObtainTokenResponse extends RequestTokenResponse {

	public long getDiskFreeSpace() {
		return lng("diskfreespace");
	}

	public GetAccountInfoResponse getAccInfoResponse() {
		return one("accountinfo");
	}
}
