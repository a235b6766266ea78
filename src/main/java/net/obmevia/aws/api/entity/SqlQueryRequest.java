/*
 * Builds the sqlquery call from the query text, page size and offset. It also keeps the token
 * passed in, so that callers can read it back through getToken.
 */
package net.obmevia.aws.api.entity;

public class SqlQueryRequest extends BaseApiRequest {

	private String token;

	public SqlQueryRequest(String userid, String token, String query, int pageSize, int offset) {
		super("sqlquery", "userid", userid, "token", token, "query", query, "pagesize", pageSize, "offset", offset);
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
