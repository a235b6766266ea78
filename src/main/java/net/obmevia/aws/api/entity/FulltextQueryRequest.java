/*
 * Request body query with a keyword, a kind, and paging by size and offset. The token is written
 * into the XML and also kept for getToken.
 */
package net.obmevia.aws.api.entity;

import java.util.Locale;

public class FulltextQueryRequest extends BaseApiRequest {

	public enum Kind {
		FILE, ALL
	}

	private String token;

	public FulltextQueryRequest(String userid, String token, String keyword, Kind kind, int pageSize, int offset) {
		// Kind is lowercased with Locale.ROOT, so FILE becomes file and ALL becomes all under any
		// default locale. A null kind throws NullPointerException here.
		super("query", "userid", userid, "token", token, "keyword", keyword, "kind", kind.name().toLowerCase(Locale.ROOT),
				"pagesize", pageSize, "offset", offset);
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
