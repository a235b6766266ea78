/*
 * Request body getentries. Unlike GetLatestChangeFilesRequest, its constructor takes pageNo before
 * pageSize.
 */
package net.obmevia.aws.api.entity;

public class GetEntriesRequest extends BaseApiRequest {

	public GetEntriesRequest(String userid, String token, String kind, int pageNo, int pageSize) {
		super("getentries", "userid", userid, "token", token, "kind", kind, "pageno", pageNo, "pagesize", pageSize);
	}
}
