/*
 * BaseHelper raises this when the reply status is 505.
 */
package net.obmevia.aws.api.exception;

public class OTPLockException extends AAAException {

	public OTPLockException(int status, String message) {
		super(status, message);
	}
}
