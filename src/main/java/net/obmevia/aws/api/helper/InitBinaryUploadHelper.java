/*
 * Sends initbinaryupload to the info relay with the parent, name, attribute, size and checksum
 * given to the constructor. As a plain BaseHelper it returns only a status-0 reply, whose file id
 * tells the caller what to do next.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.InitBinaryUploadRequest;

import org.xml.sax.SAXException;

/**
 * Registers an upload; the reply tells whether the content is already stored. A name that exists
 * (214) comes as BaseHelper's APIException "InitBinaryUploadHelper214", which the callers read.
 */
public class InitBinaryUploadHelper extends BaseHelper {
	/**
	 * The token is fixed when the helper is built rather than read from apicfg, so the call uses
	 * the token the caller held at that time even if apicfg now has a newer one.
	 */
	private String token;
	private long parent;
	private String display;
	private String attribute;
	private long size;
	private String checksum;

	public InitBinaryUploadHelper(String token, long parent, String display, String attribute, long size, String checksum) {
		this.token = token;
		this.parent = parent;
		this.display = display;
		this.attribute = attribute;
		this.size = size;
		this.checksum = checksum;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// Only the user id and the info relay address come from apicfg; every other value comes
		// from the constructor.
		InitBinaryUploadRequest request = new InitBinaryUploadRequest(apicfg.userid, token, parent, display, attribute, size, checksum);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.initBinaryUpload(request);
	}
}
