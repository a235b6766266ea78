/*
 * Sends full-text query, full-text search and SQL query requests, each serialized to XML, through
 * the inherited getResponse. The endpoint path ends with the request's token, a new SAX handler
 * matching the endpoint is created, and the caller's xmlSavePath is forwarded as well. All three
 * methods cast the result to FulltextQueryResponse.
 */
package net.obmevia.aws.api;

import android.util.Log;

import java.io.IOException;

import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.FulltextSearchRequest;
import net.obmevia.aws.api.entity.SqlQueryRequest;
import net.obmevia.aws.api.sax.FulltextQuery;
import net.obmevia.aws.api.sax.FulltextSearch;
import net.obmevia.aws.api.sax.SqlQuery;

import org.xml.sax.SAXException;

public class SearchServerApi extends BaseApi {
	private static final String TAG = "SearchServerApi";
	
	public SearchServerApi(String Url, String proxy, boolean isPrivate) {
		super(Url, proxy, isPrivate);
	}
	
	public FulltextQueryResponse fulltextQuery(FulltextQueryRequest Request, String xmlSavePath) throws IOException, SAXException {
		String params = Request.toXml();
		// The token is concatenated as the last path segment, so a null token would appear in the
		// path as the text "null".
		return (FulltextQueryResponse) super.getResponse("/fulltext/query/" + Request.getToken(), params, new FulltextQuery(), xmlSavePath);
	}
	
	public FulltextQueryResponse fulltextSearch(FulltextSearchRequest Request, String xmlSavePath) throws IOException, SAXException {
		String params = Request.toXml();
		// Only this method logs its request XML, at debug level under TAG, before sending it.
		Log.d(TAG, params);
		return (FulltextQueryResponse) super.getResponse("/fulltext/search/" + Request.getToken(), params, new FulltextSearch(), xmlSavePath);
	}
	
	public FulltextQueryResponse sqlQuery(SqlQueryRequest Request, String xmlSavePath) throws IOException, SAXException {
		String params = Request.toXml();
		return (FulltextQueryResponse) super.getResponse("/fulltext/sqlquery/" + Request.getToken(), params, new SqlQuery(), xmlSavePath);
	}
}
