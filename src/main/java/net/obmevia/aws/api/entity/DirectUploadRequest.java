/*
 * Builds the directupload XML without the token, which is kept for the URL path instead.
 * autoRename is sent as 1 or 0.
 */
package net.obmevia.aws.api.entity;

public class DirectUploadRequest extends BaseApiRequest {

	/**
	 * Read by InfoRelayApi.directUpload to build the upload path.
	 */
	private String token;

	public DirectUploadRequest(String userid, String token, String parent, String display, String attribute, boolean autoRename) {
		super("directupload", "userid", userid, "parent", parent, "display", display, "attribute", attribute, "autorename", autoRename);
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
