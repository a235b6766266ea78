/*
 * Request body browsefolder. The folder id is text, while page number, page size, sort field and
 * sort direction are ints written as decimal text, for example pageSize 50 as
 * <pagesize>50</pagesize>.
 */
package net.obmevia.aws.api.entity;

public class BrowseFolderRequest extends BaseApiRequest {

	public BrowseFolderRequest(String userid, String token, String folderId, int pageNo, int pageSize, int sortBy, int sortDirection) {
		super("browsefolder", "userid", userid, "token", token, "folderid", folderId, "pageno", pageNo, "pagesize", pageSize, "sortby", sortBy, "sortdirection", sortDirection);
	}
}
