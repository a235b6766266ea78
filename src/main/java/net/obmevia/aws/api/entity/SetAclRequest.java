package net.obmevia.aws.api.entity;

import net.obmevia.aws.vo.AclVo;

/**
 * The share setting of one entry (AclVo) with the share type and option of SetAclTask.
 */
public class SetAclRequest extends BaseApiRequest {

	public SetAclRequest(String userid, String token, AclVo avo, int aclType, int option, String userPassword) {
		super("setacl", "userid", userid, "token", token, "id", avo.getEntryId(), "isfolder", avo.isFolder(),
				"acltype", aclType, "option", option, "userpassword", userPassword,
				"ispasswordchanged", avo.isPasswordChanged(), "password", avo.getPassword(),
				"isexpirechanged", avo.isExpireChanged(), "expiredate", avo.getExpireDate(),
				"isclearshare", avo.isClearShare(), "isgroupaware", avo.isGroupAware(), "quota", avo.getQuota(),
				"acl", avo.getAcls());
	}
}
