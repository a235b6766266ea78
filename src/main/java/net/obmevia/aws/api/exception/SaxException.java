/*
 * Wraps a SAXException thrown while parsing a reply, with status UNKNOW_ERR.
 */
package net.obmevia.aws.api.exception;

public class SaxException extends APIException {

	public SaxException(int status, String message) {
		super(status, message);
	}
}
