/*
 * Its extra getter returns exactly getEntries' list of entry elements.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

public class GetLatestUploadsResponse extends EntryListResponse {

	public List<BaseEntry> getLLastestUploadsList() {
		return getEntries();
	}
}
