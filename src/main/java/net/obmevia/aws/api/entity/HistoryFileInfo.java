package net.obmevia.aws.api.entity;

/**
 * One version of a file in a GetFileHistoryResponse.
 */
public class HistoryFileInfo extends XmlRecord {

	public String getId() {
		return str("id");
	}

	public String getVersion() {
		return str("version");
	}

	public long getSize() {
		return lng("size");
	}

	public String getLastwritetime() {
		return str("lastwritetime");
	}

	public String getDisplay() {
		return str("display");
	}
}
