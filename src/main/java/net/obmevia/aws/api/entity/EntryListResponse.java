package net.obmevia.aws.api.entity;

import java.util.List;

/**
 * A reply listing entries, with their total count when the call pages.
 */
public class EntryListResponse extends ApiResponse {

	public List<BaseEntry> getEntries() {
		return list("entry");
	}

	public int getTotalCount() {
		return num("totalcount");
	}
}
