/*
 * Wraps an IOException thrown during a call, with status UNKNOW_ERR.
 */
package net.obmevia.aws.api.exception;

public class HttpException extends APIException {

	public HttpException(int status, String message) {
		super(status, message);
	}
}
