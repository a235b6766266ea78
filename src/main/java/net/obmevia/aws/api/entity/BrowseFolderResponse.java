package net.obmevia.aws.api.entity;

public class BrowseFolderResponse extends EntryListResponse {

	public String getParent() {
		return str("parent");
	}

	public String getDisplay() {
		return str("display");
	}

	public String getIsgroupaware() {
		return str("isgroupaware");
	}

	public String getIsbackup() {
		return str("isbackup");
	}

	public String getIspublic() {
		return str("ispublic");
	}

	public String getOwner() {
		return str("owner");
	}
}
