package net.obmevia.aws.vo;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;

/**
 * A share setting for one entry, as SetAclTask sends it: the entry, the public-link options
 * (password, expiry, clearing the share), whether it becomes a collaboration folder with its
 * members, and the collaboration quota in bytes (-999 for none).
 */
public class AclVo {
	private final boolean isFolder;
	private final String entryId;
	private final boolean isPasswordChanged;
	private final boolean isExpireChanged;
	private final boolean isClearShare;
	private final String password;
	private final String expireDate;
	private final boolean isGroupAware;
	private final ArrayList<Acl> acls;
	private final long quota;

	public AclVo(boolean isFolder, String entryId, boolean isPasswordChanged, boolean isExpireChanged,
			boolean isClearShare, String password, String expireDate, boolean isGroupAware,
			ArrayList<Acl> acls, long quota) {
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.isPasswordChanged = isPasswordChanged;
		this.isExpireChanged = isExpireChanged;
		this.isClearShare = isClearShare;
		this.password = password;
		this.expireDate = expireDate;
		this.isGroupAware = isGroupAware;
		this.acls = acls;
		this.quota = quota;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public String getEntryId() {
		return entryId;
	}

	public boolean isPasswordChanged() {
		return isPasswordChanged;
	}

	public boolean isExpireChanged() {
		return isExpireChanged;
	}

	public boolean isClearShare() {
		return isClearShare;
	}

	public String getPassword() {
		return password;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public boolean isGroupAware() {
		return isGroupAware;
	}

	public ArrayList<Acl> getAcls() {
		return acls;
	}

	public long getQuota() {
		return quota;
	}
}
