/*
 * Changes the account password through the service portal, combining the config's user id with the
 * two values given to the constructor. It extends BaseInfoHelper rather than BaseHelper, unlike
 * the other portal helpers here.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ChangePasswordRequest;

import org.xml.sax.SAXException;

public class ChangePasswordHelper extends BaseInfoHelper {
	private String password;
	/**
	 * Both values are stored as passed; this class does no hashing or checking, so the caller must
	 * supply them in the form the request expects.
	 */
	private String newhashpwd;

	public ChangePasswordHelper(String password, String newhashpwd) {
		this.password = password;
		this.newhashpwd = newhashpwd;

	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The first password value comes only from the constructor, not from apicfg.hashedPwd.
		ChangePasswordRequest request = new ChangePasswordRequest(apicfg.userid, password, newhashpwd);

		ServicePortalApi spl = new ServicePortalApi("portal.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return spl.changePassword(request);
	}

}
