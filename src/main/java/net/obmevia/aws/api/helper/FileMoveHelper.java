/*
 * Moves a file under a new parent by sending a move request to the info-relay host named in the
 * config, using the user id and the token from apicfg.getToken().
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileMoveRequest;

import org.xml.sax.SAXException;

public class FileMoveHelper extends BaseInfoHelper {
	private String fileid;
	private String parent;

	public FileMoveHelper(String fileid, String parent) {
		this.fileid = fileid;
		this.parent = parent;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {

		FileMoveRequest request = new FileMoveRequest(apicfg.userid,
				apicfg.getToken(), this.fileid, this.parent);
		// Unlike the portal helpers, the host comes from apicfg.getInfoRelay() at call time, so it
		// follows the config rather than a literal; the base URL is still fixed.
		InfoRelayApi ir = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return ir.fileMove(request);
	}

}
