package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAclRequest;
import net.obmevia.aws.vo.AclVo;

import org.xml.sax.SAXException;

/**
 * Applies a share setting (public link, collaboration members) to one entry.
 */
public class SetAclHelper extends BaseInfoHelper {
	private AclVo avo;
	private int aclType;
	private int option;
	private String password;

	public SetAclHelper(AclVo avo, int aclType, int option, String password) {
		this.avo = avo;
		this.aclType = aclType;
		this.option = option;
		this.password = password;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		SetAclRequest request = new SetAclRequest(apicfg.userid, apicfg.getToken(), avo, aclType, option, password);
		InfoRelayApi api = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		return api.setAcl(request);
	}
}
