/*
 * An entry list plus the browsed folder's own parent and display elements.
 */
package net.obmevia.aws.api.entity;

public class BrowseFolderResponse extends EntryListResponse {

	public String getParent() {
		return str("parent");
	}

	public String getDisplay() {
		return str("display");
	}
}
