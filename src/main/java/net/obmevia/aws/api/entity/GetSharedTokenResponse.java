/*
 * Reads a token reply: the token and the search, media and job relay addresses as single values.
 * The info and web relays are gathered from their repeated elements.
 */
package net.obmevia.aws.api.entity;

/**
 * The relays come "@@"-joined, as ApiConfig.setInfoRelay and setWebRelay take them.
 */
public class GetSharedTokenResponse extends ApiResponse {

	public String getToken() {
		return str("token");
	}

	public String getInforelay() {
		return joined("inforelay");
	}

	public String getWebrelay() {
		return joined("webrelay");
	}

	public String getSearchserver() {
		return str("searchserver");
	}

	public String getMediarelay() {
		return str("mediarelay");
	}

	public String getJobRelay() {
		return str("jobrelay");
	}
}
