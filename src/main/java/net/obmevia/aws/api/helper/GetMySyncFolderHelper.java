/*
 * Asks the info relay for the user's sync folder, sending only the user id and token. As a
 * BaseInfoHelper it returns the reply whatever its status, so the caller checks it.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderRequest;

import org.xml.sax.SAXException;

public class GetMySyncFolderHelper extends BaseInfoHelper {

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		GetMySyncFolderRequest request = new GetMySyncFolderRequest(apicfg.userid, apicfg.getToken());
		// apicfg.getInfoRelay() is read on every call, so the relay set in apicfg at that moment
		// is the one used.
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.getMySyncFolder(request);
	}
}
