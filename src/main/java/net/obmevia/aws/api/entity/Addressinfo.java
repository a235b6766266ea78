/*
 * Nested reply record exposing its country element as text.
 */
package net.obmevia.aws.api.entity;

public class Addressinfo extends XmlRecord {

	public String getCountry() {
		return str("country");
	}
}
