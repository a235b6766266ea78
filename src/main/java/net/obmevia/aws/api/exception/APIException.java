package net.obmevia.aws.api.exception;

/**
 * A failed API call. status is the reply status, or 999 when the failure is on the client side.
 */
public class APIException extends Exception {

	public int status;

	public APIException(int status, String message) {
		super(message);
		this.status = status;
	}
}
