/*
 * BaseHelper raises this for status 508. It carries the captcha URL that the reply named, for the
 * caller to show.
 */
package net.obmevia.aws.api.exception;

public class CaptchaException extends AAAException {

	public String captchaUri;

	public CaptchaException(int status, String message, String captchaUri) {
		super(status, message);
		this.captchaUri = captchaUri;
	}
}
