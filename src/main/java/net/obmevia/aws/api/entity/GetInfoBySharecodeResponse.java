/*
 * Reads entry id, entry type, display name and owner, all as text, from a share-code lookup reply.
 */
package net.obmevia.aws.api.entity;

public class GetInfoBySharecodeResponse extends ApiResponse {

	public String getEntryId() {
		return str("entryid");
	}

	public String getEntryType() {
		return str("entrytype");
	}

	public String getDisplay() {
		return str("display");
	}

	public String getOwner() {
		return str("owner");
	}
}
