/*
 * Read-only view over one entry element, returning most children as text and the size and upload
 * time as longs.
 */
package net.obmevia.aws.api.entity;

/**
 * A folder or file in a list reply (the entry element). The is* flags are "0" or "1".
 */
public class BaseEntry extends XmlRecord {

	public String getId() {
		return str("id");
	}

	public String getParent() {
		return str("parent");
	}

	/**
	 * Flags stay as the text 0 or 1 here, unlike GetEntryInfoResponse.getIsInfected, which turns
	 * its flag into a boolean.
	 */
	public String getIsfolder() {
		return str("isfolder");
	}

	public String getDisplay() {
		return str("display");
	}

	/**
	 * Reads the element named size; the getter's name and the element's name differ.
	 */
	public long getFsize() {
		return lng("size");
	}

	public long getFileuploadtime() {
		return lng("fileuploadtime");
	}

	/**
	 * Returns the nested attribute record, whose times are epoch seconds.
	 */
	public Attribute getAttribute() {
		return one("attribute");
	}

	public String getIsbackup() {
		return str("isbackup");
	}

	public String getIsgroupaware() {
		return str("isgroupaware");
	}

	public String getIspublic() {
		return str("ispublic");
	}

	public String getIsowner() {
		return str("isowner");
	}

	public String getIsinfected() {
		return str("isinfected");
	}

	public String getIsprivacyrisk() {
		return str("isprivacyrisk");
	}

	public String getIsorigdeleted() {
		return str("isorigdeleted");
	}

	public String getIsstarred() {
		return str("isstarred");
	}

	public String getOwner() {
		return str("owner");
	}

	public String getContributor() {
		return str("contributor");
	}

	public String getVersion() {
		return str("version");
	}
}
