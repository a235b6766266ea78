/*
 * Holds one listing request and derives the name of its cached result from it. A folder info or an
 * earlier result copies ids and flags into it, while a bare type or a search leaves the folder id
 * and name empty. The paging setters keep browsePage and searchOffset consistent. getCacheFile and
 * removeBtoCache read the current user, type, folder, page and sort, so those values must match
 * between writing a cache file and removing it.
 */
package net.obmevia.aws.dto;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.vo.BrowseVo;

/**
 * What a browse task lists: a folder, a search or one of the virtual lists, with its paging and
 * sort. Browse paging counts pages from 1; search paging counts items from offset 0. Setting one
 * keeps the other in step.
 */
public class BrowseToObject {

	/**
	 * Each number goes into cache file names through getCacheFile, so renumbering a type changes
	 * the names that are looked up.
	 */
	public enum BrowseType {
		Browse(0), Search(1), RecentChanges(2), RecentUpload(3), AllShares(4), ShareCollection(5),
		CollDataBrowse(6), RecentMusic(7), RecentPhotos(8), SavedSearch(9);

		private final int value;

		BrowseType(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}

		/**
		 * An unknown value gives Browse.
		 */
		public static BrowseType getType(int value) {
			for (BrowseType t : values()) {
				if (t.value == value)
					return t;
			}
			return Browse;
		}
	}

	/**
	 * accsetting.browsesort: 1 by name; 3 by time, which an old 2 also means.
	 */
	public enum SortBy {
		Name(1), Time(3);

		private final int value;

		SortBy(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}

		public static SortBy getType(int value) {
			// Both 2 and 3 give Time, so an old 2 reads back through getInt() as 3; 0, 1 or any
			// other value gives Name.
			return (value == 2 || value == 3) ? Time : Name;
		}
	}

	/**
	 * accsetting.browsesortbydesc: 1 descending, anything else ascending.
	 */
	public enum SortDirection {
		Asc(0), Desc(1);

		private final int value;

		SortDirection(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}

		public static SortDirection getType(int value) {
			return value == 1 ? Desc : Asc;
		}
	}

	/**
	 * Only userid is read here, for the cache name; when this is null, getCacheFile passes null as
	 * the user part.
	 */
	private ApiConfig apicfg;
	private BrowseType browseType = BrowseType.Browse;
	/**
	 * Stays empty for objects built from a bare type or a search.
	 */
	private String browseId = "";
	private String browseName = "";
	private boolean backup = false;
	private boolean readOnly = false;
	private boolean groupAware = false;
	private String collOwnerId = null;
	private String contributor = null;
	private Search search = null;
	private boolean pageEnable = true;
	private int browsePage = 1;
	private int pageSize = ASUSWebstorage.fbPageSize;
	private int searchOffset = 0;
	private SortBy sortBy = SortBy.Name;
	private SortDirection sortDirection = SortDirection.Asc;

	public BrowseToObject(ApiConfig apicfg, FsInfo fi) {
		this.apicfg = apicfg;
		this.browseId = fi.id;
		this.browseName = fi.display;
		// isbackup counts only as the exact string "1", while isgroupaware is an int compared to
		// 1.
		this.backup = "1".equals(fi.isbackup);
		this.readOnly = fi.isReadOnly;
		this.groupAware = fi.isgroupaware == 1;
		this.collOwnerId = fi.collOwnerId;
		this.contributor = fi.contributor;
	}

	/**
	 * The same list as an earlier result, for its next page.
	 */
	public BrowseToObject(ApiConfig apicfg, BrowseVo bv) {
		this.apicfg = apicfg;
		// Paging and sort are not copied and keep their defaults, so the caller sets the next page
		// afterwards.
		this.browseType = bv.getBrowseType();
		this.browseId = bv.getBrowseFolderId();
		this.browseName = bv.getBrowseFolderName();
		this.backup = bv.isBackup();
		this.readOnly = bv.isReadOnly();
		this.groupAware = bv.isGroup();
		this.collOwnerId = bv.getCollOwnerId();
		this.contributor = bv.getContributor();
		this.search = bv.getSearch();
	}

	public BrowseToObject(ApiConfig apicfg, BrowseType browseType) {
		this.apicfg = apicfg;
		this.browseType = browseType;
	}

	public BrowseToObject(ApiConfig apicfg, Search search) {
		this.apicfg = apicfg;
		this.browseType = BrowseType.Search;
		this.search = search;
	}

	public void setBrowsePaging(boolean pageEnable, int browsePage, int pageSize) {
		this.pageEnable = pageEnable;
		this.browsePage = browsePage;
		this.pageSize = pageSize;
		// Page 3 with size 20 gives offset 40, and page 1 gives 0; pages are expected to start at
		// 1.
		this.searchOffset = (browsePage - 1) * pageSize;
	}

	public void setSearchPaging(boolean pageEnable, int searchOffset, int pageSize) {
		this.pageEnable = pageEnable;
		this.searchOffset = searchOffset;
		this.pageSize = pageSize;
		// Integer division finds the page holding the offset: offset 45 with size 20 gives 45/20+1
		// = 3. A size of 0 or less gives page 1 instead of dividing by zero.
		this.browsePage = pageSize > 0 ? searchOffset / pageSize + 1 : 1;
	}

	public void setBrowsePage(int browsePage) {
		// Keeps the current paging flag and page size and recomputes the offset.
		setBrowsePaging(pageEnable, browsePage, pageSize);
	}

	public void setSort(SortBy sortBy, SortDirection sortDirection) {
		this.sortBy = sortBy;
		this.sortDirection = sortDirection;
	}

	public void setSortDirection(SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}

	/**
	 * The cached listing of this request, named as ASUSWebstorage.delFolderCacheStartWithName
	 * expects: user, type and folder first, then page and sort.
	 */
	public File getCacheFile() {
		// The search criteria, page size and paging flag are not part of the name.
		StringBuffer sb = new StringBuffer();
		ASUSWebstorage.concatenateFileName(sb, apicfg != null ? apicfg.userid : null);
		ASUSWebstorage.concatenateFileName(sb, String.valueOf(browseType.getInt()));
		ASUSWebstorage.concatenateFileName(sb, browseId);
		ASUSWebstorage.concatenateFileName(sb, String.valueOf(browsePage));
		ASUSWebstorage.concatenateFileName(sb, String.valueOf(sortBy.getInt()));
		ASUSWebstorage.concatenateFileName(sb, String.valueOf(sortDirection.getInt()));
		// getBrowseCacheRoot creates the browse folder if it is missing.
		return new File(ExternalStorageHandler.getBrowseCacheRoot(), sb.toString());
	}

	public void removeBtoCache() {
		File cache = getCacheFile();
		// When no file exists for this user, type, folder, page and sort, nothing happens.
		if (cache.exists())
			cache.delete();
	}

	public ApiConfig getApicfg() {
		return apicfg;
	}

	public void setApicfg(ApiConfig apicfg) {
		this.apicfg = apicfg;
	}

	public BrowseType getBrowseType() {
		return browseType;
	}

	public void setBrowseType(BrowseType browseType) {
		this.browseType = browseType;
	}

	public String getBrowseId() {
		return browseId;
	}

	public String getBrowseName() {
		return browseName;
	}

	public void setBrowseName(String browseName) {
		this.browseName = browseName;
	}

	public boolean isBackup() {
		return backup;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isGroupAware() {
		return groupAware;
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

	public boolean isPageEnable() {
		return pageEnable;
	}

	public int getBrowsePage() {
		return browsePage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getSearchOffset() {
		return searchOffset;
	}

	public SortBy getSortBy() {
		return sortBy;
	}

	public SortDirection getSortDirection() {
		return sortDirection;
	}
}
