/*
 * Reads isadministrator from a teaminfo element; a value that is missing or not a number gives 0.
 */
package net.obmevia.aws.api.entity;

public class TeamInfo extends XmlRecord {

	public int getIsAdministrator() {
		return num("isadministrator");
	}
}
