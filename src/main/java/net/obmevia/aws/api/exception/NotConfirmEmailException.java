/*
 * BaseHelper raises this when the reply status is 510.
 */
package net.obmevia.aws.api.exception;

public class NotConfirmEmailException extends AAAException {

	public NotConfirmEmailException(int status, String message) {
		super(status, message);
	}
}
