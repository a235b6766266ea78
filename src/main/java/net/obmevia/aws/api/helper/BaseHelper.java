/*
 * Every API call follows one template. A subclass builds its request and picks its endpoint in
 * doApi, and callers run it through process, which maps the thrown exceptions and then passes the
 * reply to checkStatus. A subclass may override checkStatus to get replies back unchecked.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.LDPAException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.status.APIStatus;

import org.xml.sax.SAXException;

/**
 * Runs one API call. Transport and parse errors become APIExceptions with status 999. A reply is
 * returned only with status 0; a login failure status raises its own exception and any other
 * status an APIException whose message is the helper's simple name followed by the status.
 */
public abstract class BaseHelper {

	/**
	 * Builds the request from apicfg, sends it and returns the parsed reply. A null return goes
	 * back through process unchecked.
	 */
	protected abstract ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException;

	public ApiResponse process(ApiConfig apicfg) throws APIException {
		ApiResponse response;
		try {
			response = doApi(apicfg);
		} catch (MalformedURLException e) {
			// This catch must stay ahead of the IOException catch, because MalformedURLException
			// is an IOException. ProtocolException has no catch of its own, so it ends up as
			// HttpException.
			throw new UrlException(APIStatus.UNKNOW_ERR, e.getMessage());
		} catch (IOException e) {
			throw new HttpException(APIStatus.UNKNOW_ERR, e.getMessage());
		} catch (SAXException e) {
			throw new SaxException(APIStatus.UNKNOW_ERR, e.getMessage());
		}
		return response == null ? null : checkStatus(response);
	}

	protected ApiResponse checkStatus(ApiResponse response) throws APIException {
		int status = response.getStatus();
		// For example, status 214 in GetAccountInfoHelper gives "GetAccountInfoHelper214", with no
		// separator. An anonymous subclass has an empty simple name, so its message would be just
		// "214".
		String message = getClass().getSimpleName() + status;
		if (status == APIStatus.SUCCESS) {
			return response;
		} else if (status == 3) {
			throw new AAAException(status, message);
		} else if (status == 504) {
			throw new OTPAuthException(status, message);
		} else if (status == 505) {
			throw new OTPLockException(status, message);
		} else if (status == 508) {
			throw new CaptchaException(status, message, response.getCaptchaUrl());
		} else if (status == 510) {
			throw new NotConfirmEmailException(status, message);
		} else if (status >= 520 && status <= 529) {
			throw new LDPAException(status, message);
		}
		throw new APIException(status, message);
	}
}
