/*
 * Reads one entry's details from the reply, mostly as text.
 */
package net.obmevia.aws.api.entity;

public class GetEntryInfoResponse extends ApiResponse {

	public String getParent() {
		return str("parent");
	}

	public String getDisplay() {
		return str("display");
	}

	public long getFileSize() {
		return lng("size");
	}

	/**
	 * Only the number 1 counts as infected; 0 or any other number gives false.
	 */
	public boolean getIsInfected() {
		return num("isinfected") == 1;
	}

	public Attribute getAttribute() {
		return one("attribute");
	}

	public String getIsstarred() {
		return str("isstarred");
	}
}
