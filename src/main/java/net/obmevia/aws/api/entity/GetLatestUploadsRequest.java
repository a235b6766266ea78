/*
 * Request body with top and sortdirection as decimal ints. targetroot is text, left out when null.
 */
package net.obmevia.aws.api.entity;

public class GetLatestUploadsRequest extends BaseApiRequest {

	public GetLatestUploadsRequest(String userid, String token, int top, String targetRoot, int sortDirection) {
		super("getlatestuploads", "userid", userid, "token", token, "top", top, "targetroot", targetRoot, "sortdirection", sortDirection);
	}
}
