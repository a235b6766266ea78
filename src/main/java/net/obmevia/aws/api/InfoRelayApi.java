/*
 * Maps each info relay operation to one call of the inherited getResponse, made of a fixed
 * endpoint path, the XML body the request entity built in its constructor, and a new SAX handler
 * of the matching kind. The result is cast to the typed response. Every method except directUpload
 * sends the request XML as the body. directUpload instead sends a file as the body and moves the
 * XML, the session id from ApiCookies and the upload token into the URL. InfoRelayApi declares no
 * fields of its own, so its methods need no particular call order.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.io.File;
import java.net.URLEncoder;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.BrowseFolderRequest;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.CreateFolderRequest;
import net.obmevia.aws.api.entity.CreateFolderResponse;
import net.obmevia.aws.api.entity.DeleteShareCodeRequest;
import net.obmevia.aws.api.entity.DeleteShareCodeResponse;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.entity.FileCopyRequest;
import net.obmevia.aws.api.entity.FileCopyResponse;
import net.obmevia.aws.api.entity.FileMoveRequest;
import net.obmevia.aws.api.entity.FileMoveResponse;
import net.obmevia.aws.api.entity.FolderMoveRequest;
import net.obmevia.aws.api.entity.FolderMoveResponse;
import net.obmevia.aws.api.entity.GetEntriesRequest;
import net.obmevia.aws.api.entity.GetEntriesResponse;
import net.obmevia.aws.api.entity.GetEntryInfoRequest;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetFileHistoryRequest;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeRequest;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.entity.GetLatestUploadsRequest;
import net.obmevia.aws.api.entity.GetLatestUploadsResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderRequest;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.entity.GetShareCodeRequest;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.entity.InitBinaryUploadRequest;
import net.obmevia.aws.api.entity.InitBinaryUploadResponse;
import net.obmevia.aws.api.entity.ListAclFromOthersRequest;
import net.obmevia.aws.api.entity.ListAclFromOthersResponse;
import net.obmevia.aws.api.entity.PropfindRequest;
import net.obmevia.aws.api.entity.PropfindResponse;
import net.obmevia.aws.api.entity.RemoveEntryRequest;
import net.obmevia.aws.api.entity.RemoveEntryResponse;
import net.obmevia.aws.api.entity.RenameEntryRequest;
import net.obmevia.aws.api.entity.RenameEntryResponse;
import net.obmevia.aws.api.entity.SetAclRequest;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.entity.SetMarkRequest;
import net.obmevia.aws.api.entity.SetMarkResponse;
import net.obmevia.aws.api.sax.BrowseFolder;
import net.obmevia.aws.api.sax.CreateFolder;
import net.obmevia.aws.api.sax.DeleteShareCode;
import net.obmevia.aws.api.sax.DirectUpload;
import net.obmevia.aws.api.sax.FileCopy;
import net.obmevia.aws.api.sax.FileMove;
import net.obmevia.aws.api.sax.FolderMove;
import net.obmevia.aws.api.sax.GetEntries;
import net.obmevia.aws.api.sax.GetEntryInfo;
import net.obmevia.aws.api.sax.GetFileHistory;
import net.obmevia.aws.api.sax.GetInfoBySharecode;
import net.obmevia.aws.api.sax.GetMySyncFolder;
import net.obmevia.aws.api.sax.GetShareCode;
import net.obmevia.aws.api.sax.InitBinaryUpload;
import net.obmevia.aws.api.sax.LatestChangeFiles;
import net.obmevia.aws.api.sax.LatestUploads;
import net.obmevia.aws.api.sax.ListAclFromOthers;
import net.obmevia.aws.api.sax.Propfind;
import net.obmevia.aws.api.sax.RemoveEntry;
import net.obmevia.aws.api.sax.RenameEntry;
import net.obmevia.aws.api.sax.SetAcl;
import net.obmevia.aws.api.sax.SetMark;

import org.xml.sax.SAXException;

/**
 * Client for the folder, file, share and ACL endpoints of the info relay (ApiConfig.getInfoRelay()),
 * and for the direct upload of the web relay (built on ApiConfig.getWebRelay()).
 */
public class InfoRelayApi extends BaseApi {

	/**
	 * Passes the three settings to BaseApi unchanged. The methods below supply only host-less
	 * paths that begin and end with a slash.
	 */
	public InfoRelayApi(String Url, String proxy, boolean isPrivate) {
		super(Url, proxy, isPrivate);
	}

	/**
	 * Each call creates a new handler, so no handler instance is shared between replies. A null
	 * Request fails with NullPointerException at toXml before getResponse is reached. The cast is
	 * unchecked at compile time, so a handler yielding another type fails here with
	 * ClassCastException.
	 */
	public GetMySyncFolderResponse getMySyncFolder(GetMySyncFolderRequest Request) throws IOException, SAXException {
		return (GetMySyncFolderResponse) super.getResponse("/folder/getmysyncfolder/", Request.toXml(), new GetMySyncFolder());
	}

	/**
	 * The body has root browsefolder, with the folder id and int paging and sort fields written as
	 * decimal text, for example pageno 1 as <pageno>1</pageno>. The reply gives the entry list,
	 * its total count, and the browsed folder's parent and display.
	 */
	public BrowseFolderResponse browseFolder(BrowseFolderRequest Request) throws IOException, SAXException {
		return (BrowseFolderResponse) super.getResponse("/folder/browse/", Request.toXml(), new BrowseFolder());
	}

	/**
	 * CreateFolderResponse reads the id element back from the createfolder reply.
	 */
	public CreateFolderResponse createFolder(CreateFolderRequest Request) throws IOException, SAXException {
		return (CreateFolderResponse) super.getResponse("/folder/create/", Request.toXml(), new CreateFolder());
	}

	public PropfindResponse propfind(PropfindRequest Request) throws IOException, SAXException {
		return (PropfindResponse) super.getResponse("/folder/propfind/", Request.toXml(), new Propfind());
	}

	/**
	 * The body has root movefolder. FolderMoveResponse adds no accessors, so the outcome is read
	 * only through getStatus and the other ApiResponse getters.
	 */
	public FolderMoveResponse folderMove(FolderMoveRequest Request) throws IOException, SAXException {
		return (FolderMoveResponse) super.getResponse("/folder/move/", Request.toXml(), new FolderMove());
	}

	/**
	 * FileMoveRequest and FolderMoveRequest write the same id and parent children. Only their root
	 * (movefile or movefolder) and the path chosen here tell the two moves apart.
	 */
	public FileMoveResponse fileMove(FileMoveRequest Request) throws IOException, SAXException {
		return (FileMoveResponse) super.getResponse("/file/move/", Request.toXml(), new FileMove());
	}

	/**
	 * The body has root copyfile, with the file in id and the destination folder in parent. The
	 * reply carries only the ApiResponse fields.
	 */
	public FileCopyResponse fileCopy(FileCopyRequest Request) throws IOException, SAXException {
		return (FileCopyResponse) super.getResponse("/file/copy/", Request.toXml(), new FileCopy());
	}

	/**
	 * The isfolder flag goes out as 1 or 0. In the reply, getIsInfected counts only the number 1
	 * as infected.
	 */
	public GetEntryInfoResponse getEntryInfo(GetEntryInfoRequest Request) throws IOException, SAXException {
		return (GetEntryInfoResponse) super.getResponse("/fsentry/getinfo/", Request.toXml(), new GetEntryInfo());
	}

	public RenameEntryResponse renameEntry(RenameEntryRequest Request) throws IOException, SAXException {
		return (RenameEntryResponse) super.getResponse("/fsentry/rename/", Request.toXml(), new RenameEntry());
	}

	public RemoveEntryResponse removeEntry(RemoveEntryRequest Request) throws IOException, SAXException {
		return (RemoveEntryResponse) super.getResponse("/fsentry/remove/", Request.toXml(), new RemoveEntry());
	}

	public SetMarkResponse setMark(SetMarkRequest Request) throws IOException, SAXException {
		return (SetMarkResponse) super.getResponse("/fsentry/setmark/", Request.toXml(), new SetMark());
	}

	/**
	 * The kind text is sent as given, with pageno and pagesize. The reply is read as entry
	 * elements plus totalcount.
	 */
	public GetEntriesResponse getEntries(GetEntriesRequest Request) throws IOException, SAXException {
		return (GetEntriesResponse) super.getResponse("/fsentry/getentries/", Request.toXml(), new GetEntries());
	}

	/**
	 * The handler class here is LatestChangeFiles, without the Get prefix used by the entity
	 * names.
	 */
	public GetLatestChangeFilesResponse getLatestChangeFiles(GetLatestChangeFilesRequest Request) throws IOException, SAXException {
		return (GetLatestChangeFilesResponse) super.getResponse("/file/getlatestchangefiles/", Request.toXml(), new LatestChangeFiles());
	}

	/**
	 * The reply is an entry list. GetLatestUploadsResponse.getLLastestUploadsList returns the same
	 * list as getEntries.
	 */
	public GetLatestUploadsResponse getLatestUploads(GetLatestUploadsRequest Request) throws IOException, SAXException {
		return (GetLatestUploadsResponse) super.getResponse("/file/getlatestuploads/", Request.toXml(), new LatestUploads());
	}

	/**
	 * The reply is read as a list of historyfile elements.
	 */
	public GetFileHistoryResponse getFileHistory(GetFileHistoryRequest Request) throws IOException, SAXException {
		return (GetFileHistoryResponse) super.getResponse("/file/history/", Request.toXml(), new GetFileHistory());
	}

	/**
	 * The body sends both an entrytype text and an isfolder flag (1 or 0) beside the entry id.
	 */
	public GetShareCodeResponse getShareCode(GetShareCodeRequest Request) throws IOException, SAXException {
		return (GetShareCodeResponse) super.getResponse("/sharecode/get/", Request.toXml(), new GetShareCode());
	}

	/**
	 * The share code is removed by naming its entry (id plus isfolder), not by sending the code
	 * itself.
	 */
	public DeleteShareCodeResponse deleteShareCode(DeleteShareCodeRequest Request) throws IOException, SAXException {
		return (DeleteShareCodeResponse) super.getResponse("/sharecode/delete/", Request.toXml(), new DeleteShareCode());
	}

	/**
	 * This is the reverse of getShareCode: a share code goes in, and the entry id, entry type,
	 * display name and owner come out.
	 */
	public GetInfoBySharecodeResponse getInfoBySharecode(GetInfoBySharecodeRequest Request) throws IOException, SAXException {
		return (GetInfoBySharecodeResponse) super.getResponse("/sharecode/getinfo/", Request.toXml(), new GetInfoBySharecode());
	}

	public ListAclFromOthersResponse listAclFromOthers(ListAclFromOthersRequest Request) throws IOException, SAXException {
		return (ListAclFromOthersResponse) super.getResponse("/acl/listfromothers/", Request.toXml(), new ListAclFromOthers());
	}

	public SetAclResponse setAcl(SetAclRequest Request) throws IOException, SAXException {
		return (SetAclResponse) super.getResponse("/acl/set/", Request.toXml(), new SetAcl());
	}

	public InitBinaryUploadResponse initBinaryUpload(InitBinaryUploadRequest Request) throws IOException, SAXException {
		return (InitBinaryUploadResponse) super.getResponse("/file/initbinaryupload/", Request.toXml(), new InitBinaryUpload());
	}

	/**
	 * Web relay: the file is the body and the request XML rides in the query string.
	 */
	public DirectUploadResponse directUpload(DirectUploadRequest Request, File file) throws IOException, SAXException {
		// Both values go through URLEncoder with UTF-8, so the XML's angle brackets become %3C and
		// %3E and spaces become plus signs. String.valueOf turns a null sid into the text null.
		// The token is absent from the XML, since DirectUploadRequest keeps it apart.
		String query = "?dis=" + URLEncoder.encode(String.valueOf(ApiCookies.sid), "UTF-8") + "&xml=" + URLEncoder.encode(Request.toXml(), "UTF-8");
		// The token goes into the path unencoded, followed by a slash and the query. For example,
		// token T gives /webrelay/directupload/T/?dis=...&xml=....
		return (DirectUploadResponse) super.getResponse("/webrelay/directupload/" + Request.getToken() + "/" + query, file, new DirectUpload());
	}
}
