/*
 * Looks up network address information from the server. The two constructors differ only in
 * whether a proxy is passed on to BaseApi.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.GetnetaddrinfoRequest;
import net.obmevia.aws.api.entity.GetnetaddrinfoResponse;
import net.obmevia.aws.api.sax.Getnetaddrinfo;

import org.xml.sax.SAXException;

public class OmniutilsApi extends BaseApi {
	
	public OmniutilsApi(String ServerDomain,boolean isPrivate) {
		super(ServerDomain,isPrivate);
	}

	public OmniutilsApi(String ServerDomain, String proxy,boolean isPrivate) {
		super(ServerDomain, proxy,isPrivate);
	}	
	
	public GetnetaddrinfoResponse getNetAddrInfo(GetnetaddrinfoRequest request) throws IOException, SAXException{
        String paramString = request.toXml();
		// Here the path and the request XML reach getResponse as separate arguments, instead of
		// being joined into a single string.
		return (GetnetaddrinfoResponse)super.getResponse("/omniutils/getnetaddrinfo/",paramString, new Getnetaddrinfo());
	}

}
