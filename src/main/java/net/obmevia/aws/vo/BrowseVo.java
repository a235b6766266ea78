/*
 * Holds one browse reply for the listing code. The constructor copies the request fields from a
 * BrowseToObject, and the reply-side values (entries, total, parent, error, cache and public
 * flags) are set afterwards through setters. getFsInfos hands out the live list, so a caller that
 * inserts a header row changes this object directly.
 */
package net.obmevia.aws.vo;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;

/**
 * The result of one browse request: the listed entries and what was listed. It takes the folder,
 * type, page and flags of its request; the rest comes from the reply.
 */
public class BrowseVo {
	/**
	 * Starts as an empty list, so it is not null unless setFsInfos is given null.
	 */
	private List<FsInfo> fsInfos = new ArrayList<FsInfo>();
	private BrowseToObject.BrowseType browseType;
	private String browseFolderId;
	private String browseFolderName;
	private String parentFolderId = null;
	private String parentFolderName = null;
	private int browsePage;
	private int browseTotal = 0;
	private int searchOffset;
	private String errMsg = "";
	private boolean cachData = false;
	private boolean group;
	private boolean readOnly;
	private boolean backup;
	private boolean isPublic = false;
	private String collOwnerId;
	private String contributor;
	private Search search;

	/**
	 * Values are copied at construction, so later setter calls on bto leave this result unchanged.
	 */
	public BrowseVo(BrowseToObject bto) {
		this.browseType = bto.getBrowseType();
		this.browseFolderId = bto.getBrowseId();
		this.browseFolderName = bto.getBrowseName();
		this.browsePage = bto.getBrowsePage();
		// searchOffset and search come only from the request, since neither has a setter.
		this.searchOffset = bto.getSearchOffset();
		this.group = bto.isGroupAware();
		this.readOnly = bto.isReadOnly();
		this.backup = bto.isBackup();
		this.collOwnerId = bto.getCollOwnerId();
		this.contributor = bto.getContributor();
		this.search = bto.getSearch();
	}

	public List<FsInfo> getFsInfos() {
		return fsInfos;
	}

	public void setFsInfos(List<FsInfo> fsInfos) {
		// This replaces the list reference, not its contents, so a list obtained earlier from
		// getFsInfos no longer belongs to this object.
		this.fsInfos = fsInfos;
	}

	public BrowseToObject.BrowseType getBrowseType() {
		return browseType;
	}

	public String getBrowseFolderId() {
		return browseFolderId;
	}

	public String getBrowseFolderName() {
		return browseFolderName;
	}

	public void setBrowseFolderName(String browseFolderName) {
		// Lets a screen show its own title in place of the folder name taken from the request.
		this.browseFolderName = browseFolderName;
	}

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public String getParentFolderName() {
		return parentFolderName;
	}

	public int getBrowsePage() {
		return browsePage;
	}

	public int getBrowseTotal() {
		return browseTotal;
	}

	public void setBrowseTotal(int browseTotal) {
		this.browseTotal = browseTotal;
	}

	public int getSearchOffset() {
		return searchOffset;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		// An empty string means no error, and null is stored as empty, so callers can test the
		// length without a null check.
		this.errMsg = errMsg == null ? "" : errMsg;
	}

	public boolean isCachData() {
		return cachData;
	}

	public void setCachData(boolean cachData) {
		this.cachData = cachData;
	}

	public boolean isGroup() {
		return group;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isBackup() {
		return backup;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public String getCollOwnerId() {
		return collOwnerId;
	}

	public String getContributor() {
		return contributor;
	}

	public Search getSearch() {
		return search;
	}
}
