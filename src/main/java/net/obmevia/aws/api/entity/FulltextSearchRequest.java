/*
 * Request body search. Each Criteria in the list is written as its own criteria element in list
 * order, with no wrapping element around them.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

public class FulltextSearchRequest extends BaseApiRequest {

	private String token;

	public FulltextSearchRequest(String userid, String token, int pageSize, int offset, ArrayList<Criteria> criterias, String orderby, int descending, String highlightPrefix, String highlightSuffix) {
		// An empty criteria list adds nothing, and a null list is skipped like any null field.
		// descending is an int sent as given, not a 1/0 boolean.
		super("search", "userid", userid, "token", token, "pagesize", pageSize, "offset", offset, "criteria", criterias, "orderby", orderby, "descending", descending, "highlightprefix", highlightPrefix, "highlightsuffix", highlightSuffix);
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
