package net.obmevia.aws.api.entity;

/**
 * Times of an entry, in epoch seconds.
 */
public class Attribute extends XmlRecord {

	public void setCreationtime(String creationtime) {
		set("creationtime", creationtime);
	}

	public String getLastwritetime() {
		return str("lastwritetime");
	}
}
