/*
 * Wraps a MalformedURLException from BaseHelper.process, with status UNKNOW_ERR.
 */
package net.obmevia.aws.api.exception;

public class UrlException extends APIException {

	public UrlException(int status, String message) {
		super(status, message);
	}
}
