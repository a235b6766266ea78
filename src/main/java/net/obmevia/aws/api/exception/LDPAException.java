/*
 * BaseHelper raises this for any reply status from 520 to 529.
 */
package net.obmevia.aws.api.exception;

public class LDPAException extends APIException {

	public LDPAException(int status, String message) {
		super(status, message);
	}
}
