package net.obmevia.aws.api.entity;

import java.util.List;

/**
 * A reply listing entries, with its paging when the call pages.
 */
public class EntryListResponse extends ApiResponse {

	public List<BaseEntry> getEntries() {
		return list("entry");
	}

	public int getPageNo() {
		return num("pageno");
	}

	public int getPageSize() {
		return num("pagesize");
	}

	public int getTotalCount() {
		return num("totalcount");
	}

	public int getHasNextPage() {
		return num("hasnextpage");
	}
}
