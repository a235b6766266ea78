/*
 * Builds the submitjob call from the job kind and its content text.
 */
package net.obmevia.aws.api.entity;

public class SubmitJobRequest extends BaseApiRequest {

	public SubmitJobRequest(String userid, String token, String kind, String content) {
		super("submitjob", "userid", userid, "token", token, "kind", kind, "content", content);
	}
}
