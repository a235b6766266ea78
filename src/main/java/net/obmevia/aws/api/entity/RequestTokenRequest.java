package net.obmevia.aws.api.entity;

/**
 * auxpassword is the OTP or captcha text; it and authdomain may be null or empty.
 */
public class RequestTokenRequest extends BaseApiRequest {

	public RequestTokenRequest(String userid, String password, String auxpassword, String authdomain) {
		this("requesttoken", userid, password, auxpassword, authdomain);
	}

	protected RequestTokenRequest(String root, String userid, String password, String auxpassword, String authdomain) {
		super(root, "userid", userid, "password", password, "auxpassword", auxpassword, "authdomain", authdomain);
	}
}
