/*
 * BaseHelper raises this when the reply status is 504.
 */
package net.obmevia.aws.api.exception;

public class OTPAuthException extends AAAException {

	public OTPAuthException(int status, String message) {
		super(status, message);
	}
}
