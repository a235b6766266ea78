/*
 * Parses saved results for folder browsing, SQL queries and latest changed files. Each method
 * pairs a new parser handler of the matching kind with a save path, hands both to the inherited
 * getOfflineFileResponse, and casts what comes back.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.BrowseFolderRequest;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.entity.SqlQueryRequest;
import net.obmevia.aws.api.sax.BrowseFolder;
import net.obmevia.aws.api.sax.LatestChangeFiles;
import net.obmevia.aws.api.sax.SqlQuery;

import org.xml.sax.SAXException;

public class OfflineApi extends BaseApi {
	
	private static final String TAG = "OfflineApi";
	
	public OfflineApi(String Url, String proxy,boolean isPrivate) {
		super(Url, proxy,isPrivate);
	}

    public BrowseFolderResponse offlineFolderBrowse(BrowseFolderRequest request, String savePath) throws IOException, SAXException {
        // The cast throws ClassCastException if the object built from the BrowseFolder handler is
        // not a BrowseFolderResponse.
        return (BrowseFolderResponse) super.getOfflineFileResponse(new BrowseFolder(), savePath);
    }

    public FulltextQueryResponse offlineSqlQuery(SqlQueryRequest request, String savePath) throws IOException, SAXException {
        // The SqlQuery handler's result is cast to FulltextQueryResponse rather than a
        // SQL-specific type, so callers receive the full-text response shape.
        return (FulltextQueryResponse) super.getOfflineFileResponse(new SqlQuery(), savePath);
    }

    public GetLatestChangeFilesResponse getOfflineLatestChangeFiles(GetLatestChangeFilesRequest request, String savePath) throws IOException, SAXException {
        return (GetLatestChangeFilesResponse) super.getOfflineFileResponse(new LatestChangeFiles(), savePath);
    }

}
