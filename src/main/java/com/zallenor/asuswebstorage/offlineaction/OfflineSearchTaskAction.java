/*
 * Runs one search against the service with fixed criteria and wraps the outcome in an
 * OfflineSearchTaskModel whose state tells the caller what happened. The state is STATE_LOGOUT
 * when no account settings are loaded and STATE_EXCEPTION when the search call throws. A missing
 * result or non-zero status gives STATE_FAIL; otherwise the state is STATE_SUCCESS with a copied
 * FsInfo list. Page size and sort come from the global ASUSWebstorage settings.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.dto.BrowseToObject.SortBy;
import net.obmevia.aws.dto.BrowseToObject.SortDirection;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;

public class OfflineSearchTaskAction {

	public static OfflineSearchTaskModel doOfflineSearchTaskAction(
			Context context, ApiConfig apicfg) {

		Search search = new Search("0?-?-?1?0?");

		BrowseToObject bto = new BrowseToObject(apicfg, search);
		bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0,
				ASUSWebstorage.fbPageSize);

		OfflineSearchTaskModel model = new OfflineSearchTaskModel();
		// Missing account settings are treated as logged out, and nothing is requested.
		if (ASUSWebstorage.accSetting != null) {

			bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort),
					SortDirection
							.getType(ASUSWebstorage.accSetting.browseSortByDesc));
			FolderBrowseReturn fbRtn;
			// The recent-change, recent-music and recent-photo browse types use a fixed page of 20
			// from offset 0.
			if (bto.getBrowseType() == BrowseType.RecentChanges
					|| bto.getBrowseType() == BrowseType.RecentMusic
					|| bto.getBrowseType() == BrowseType.RecentPhotos) {
				bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, 20);
			}

			FolderBrowseHandler fbHandler = new FolderBrowseHandler(context,
					bto.getApicfg());

			// A saved-search browse type ignores the search criteria and fetches the saved list.
			if (bto.getBrowseType() == BrowseType.SavedSearch) {
				fbRtn = fbHandler.getSavedSearchList(true);
			} else {
				// Results are ordered by time, ascending.
				boolean orderByTime = true;
				boolean orderDescending = false;
				// A choiceall other than "0", or any choice set, selects the full search, which
				// also passes the extension filter; otherwise the quick search runs without it.
				if (!"0".equals(bto.getSearch().getChoiceall())
						|| bto.getSearch().getChoice() != null) {
					try {
						// An srhopt of "1" becomes true and any other value false.
						fbRtn = fbHandler.searchFileDir("1".equals(bto
								.getSearch().getSrhopt()),
								bto.getSearch().getName(), bto.getSearch()
										.getMark(), bto.getSearch().getExt(),
								null, bto.getPageSize(),
								bto.getSearchOffset(), orderByTime,
								orderDescending);
					} catch (Exception e) {
						model.setState(OfflineSearchTaskModel.STATE_EXCEPTION);
						return model;
					}

				} else {
					try {
						fbRtn = fbHandler.quickSearchFileDir("1".equals(bto
								.getSearch().getSrhopt()),
								bto.getSearch().getName(),
								bto.getSearch().getMark(), null,
								bto.getPageSize(), bto.getSearchOffset(),
								orderByTime, orderDescending);
					} catch (Exception e) {
						model.setState(OfflineSearchTaskModel.STATE_EXCEPTION);
						return model;
					}
				}
			}
			// Status 0 with a non-null list counts as success, so an empty list still succeeds.
			if (fbRtn != null && fbRtn.getStatus() == 0
					&& fbRtn.getFsInfos() != null) {
				// Copies the entries into a new list so the model holds its own list rather than
				// the returned one.
				ArrayList<FsInfo> allList = new ArrayList<FsInfo>();
				for (int i = 0; i < fbRtn.fsInfos.size(); i++) {
					allList.add(fbRtn.getFsInfos().get(i));
				}
				model.setState(OfflineSearchTaskModel.STATE_SUCCESS);
				model.setSearchResult(allList);
				return model;
			} else {
				model.setState(OfflineSearchTaskModel.STATE_FAIL);
				return model;
			}
		} else {
			model.setState(OfflineSearchTaskModel.STATE_LOGOUT);
			return model;
		}
	}
}
