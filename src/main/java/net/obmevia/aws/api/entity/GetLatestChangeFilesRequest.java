/*
 * Request body getlatestchangefiles. Its constructor takes pageSize before pageNo, the reverse of
 * GetEntriesRequest.
 */
package net.obmevia.aws.api.entity;

public class GetLatestChangeFilesRequest extends BaseApiRequest {

	public GetLatestChangeFilesRequest(String userid, String token, int pageSize, int pageNo) {
		super("getlatestchangefiles", "userid", userid, "token", token, "pagesize", pageSize, "pageno", pageNo);
	}
}
