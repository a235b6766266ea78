/*
 * Runs a paged full-text search on the config's search server. The constructor captures paging,
 * criteria, ordering and highlight markers, and doApi combines them with the user id and token
 * into one request. An optional trailing argument gives a path that is passed along to
 * fulltextSearch; without it, null is passed.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Criteria;
import net.obmevia.aws.api.entity.FulltextSearchRequest;

import org.xml.sax.SAXException;

public class FulltextSearchHelper extends BaseHelper {
	/**
	 * Stays null unless a path is supplied, and is then handed to fulltextSearch as null.
	 */
	private String xmlSavePath = null;
	private int pageSize;
	private int offSet;
	/**
	 * Holds the caller's list itself, so changes the caller makes to it before doApi runs show up
	 * in the request.
	 */
	private ArrayList<Criteria> criterias;
	private String orderby;
	private int descending;
	private String highlightprefix;
	private String highlightsuffix;

	/**
	 * xmlSavePath is varargs so callers may omit it; only the first element is kept, e.g. passing
	 * "a.xml", "b.xml" keeps "a.xml" and ignores the rest.
	 */
	public FulltextSearchHelper(int pageSize, int offSet,
			ArrayList<Criteria> criterias, String orderby, int descending,
			String highlightprefix, String highlightsuffix,
			String... xmlSavePath) {
		this.pageSize = pageSize;
		this.offSet = offSet;
		this.criterias = criterias;
		this.orderby = orderby;
		this.descending = descending;
		this.highlightprefix = highlightprefix;
		this.highlightsuffix = highlightsuffix;

		// The null check covers an explicitly passed null array; an empty array also leaves the
		// field null.
		if (xmlSavePath != null && xmlSavePath.length > 0) {
			this.xmlSavePath = xmlSavePath[0];
		}
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		FulltextSearchRequest request = new FulltextSearchRequest(
				apicfg.userid, apicfg.getToken(), this.pageSize, this.offSet,
				this.criterias, this.orderby, this.descending,
				this.highlightprefix, this.highlightsuffix);
		// The host is apicfg.searchServer, read when doApi runs rather than at construction.
		SearchServerApi ss = new SearchServerApi(apicfg.searchServer,
				"https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
		ApiResponse response = ss.fulltextSearch(request, xmlSavePath);
		return response;
	}

}
