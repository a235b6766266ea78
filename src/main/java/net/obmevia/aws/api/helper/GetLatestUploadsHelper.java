/*
 * Fetches the latest uploads from the info relay, passing top, targetRoot and sortDirection as
 * given. Like InitBinaryUploadHelper, it extends BaseHelper directly, so any status other than
 * success raises an APIException instead of returning the reply.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetLatestUploadsRequest;

import org.xml.sax.SAXException;

public class GetLatestUploadsHelper extends BaseHelper {
	private int top;
	private String targetRoot;
	private int sortDirection;

	public GetLatestUploadsHelper(int top, String targetRoot, int sortDirection) {
		this.top = top;
		this.targetRoot = targetRoot;
		this.sortDirection = sortDirection;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The user id and token are read from apicfg when the call runs; the other three values
		// come from the constructor.
		GetLatestUploadsRequest request = new GetLatestUploadsRequest(apicfg.userid, apicfg.getToken(), top, targetRoot, sortDirection);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.getLatestUploads(request);
	}
}
