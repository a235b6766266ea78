/*
 * One criteria element pairing a field with a value, usable in FulltextSearchRequest's list.
 */
package net.obmevia.aws.api.entity;

public class Criteria extends BaseApiRequest {

	public Criteria(String field, String value) {
		super("criteria", "field", field, "value", value);
	}
}
