/*
 * BaseHelper raises this for status 3; it is the parent of the OTP, captcha and e-mail exceptions.
 */
package net.obmevia.aws.api.exception;

public class AAAException extends APIException {

	public AAAException(int status, String message) {
		super(status, message);
	}
}
