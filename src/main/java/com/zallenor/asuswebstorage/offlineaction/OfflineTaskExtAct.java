/*
 * Reconciles the locally stored offline file list with a fresh server listing by matching file
 * ids. Each public method loads OfflineItem rows through OfflineFileListHelper, builds id lists in
 * the same order with getOfflineIds and getFsInfoIds, and flags rows by membership. Rows whose id
 * is missing from the listing get isOriginalDeleted set to 1. In the recover pass, rows whose id
 * is present again get it set back to 0. Each changed row is then passed to
 * OfflineFileListHelper.deleteOfflineItem.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;

public class OfflineTaskExtAct {

    private static final String T_TAG = "offline_task";

    /**
     * Star-marked offline rows for the user that no longer appear in searchResult are flagged
     * deleted. Index i of offlineIds matches index i of itemList because getOfflineIds keeps
     * order. A null or empty local list does nothing; searchResult must be non-null.
     */
    public static void offlineItemIsDelAct(Context context, ApiConfig apicfg, ArrayList<FsInfo> searchResult) {
        ArrayList<OfflineItem> itemList = OfflineFileListHelper.getAlignStarMarkOfflineList(context, apicfg.userid);
        if (itemList != null) {
            if (!itemList.isEmpty()) {
                ArrayList<String> offlineIds = getOfflineIds(itemList);
                ArrayList<String> fsinfoIds = getFsInfoIds(searchResult);
                // contains is a linear scan, so the loop makes up to offline-count times
                // result-count comparisons.
                for (int i = 0; i < offlineIds.size(); i++) {
                    if (!fsinfoIds.contains(offlineIds.get(i))) {
                        setOfflineItemDelete(context, itemList.get(i));
                    }
                }
            }
        }
    }
    
	/**
	 * Does the same check, limited to rows under parentID and compared against a folder browse
	 * result.
	 */
	public static void offlineItemIsDelActByParent(Context context,
			ApiConfig apicfg, String parentID, List<FsInfo> browseResult) {
        ArrayList<OfflineItem> itemList = OfflineFileListHelper.getAlignParentOfflineList(context, parentID, apicfg.userid);
        if (itemList != null && !itemList.isEmpty()) {
        	ArrayList<String> offlineIds = getOfflineIds(itemList);
        	ArrayList<String> fsinfoIds = getFsInfoIds(browseResult);
        	for(int i = 0; i < offlineIds.size(); i++){
        		if(!fsinfoIds.contains(offlineIds.get(i))){
        			setOfflineItemDelete(context, itemList.get(i));
        		}
        	}
        }
    }

    /**
     * Inverse pass: rows already flagged deleted whose id shows up in searchResult again are
     * recovered. Example: local flagged ids [a, b] with result ids [b] recovers only b.
     */
    public static void offlineItmeRecoverAct(Context context, ApiConfig apicfg, ArrayList<FsInfo> searchResult) {
        ArrayList<OfflineItem> itemList = OfflineFileListHelper.getAlignStarMarkOfflineListByIsDel(context, apicfg.userid);
        if (itemList != null && !itemList.isEmpty()) {
            ArrayList<String> offlineIds = getOfflineIds(itemList);
            ArrayList<String> fsinfoIds = getFsInfoIds(searchResult);
            for (int i = 0; i < offlineIds.size(); i++) {
                if (fsinfoIds.contains(offlineIds.get(i))) {
                    setOfflineItemRecover(context, itemList.get(i));
                }
            }
        }
    }

    private static ArrayList<String> getOfflineIds(ArrayList<OfflineItem> items) {
        ArrayList<String> stringList = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            stringList.add(items.get(i).fsItemId);
        }
        return stringList;
    }

    private static ArrayList<String> getFsInfoIds(List<FsInfo> items) {
        ArrayList<String> stringList = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            stringList.add(items.get(i).id);
        }
        return stringList;
    }

    private static void setOfflineItemDelete(Context context, OfflineItem item) {
        // The flag check makes repeated passes idempotent: a row already at 1 is neither logged
        // nor written again.
        if (item.isOriginalDeleted != 1) {
            Log.e(T_TAG, "delete");
            item.isOriginalDeleted = 1;
            OfflineFileListHelper.deleteOfflineItem(context, item);
        }
    }

    private static void setOfflineItemRecover(Context context, OfflineItem item) {
        if (item.isOriginalDeleted != 0) {
            Log.e(T_TAG, "delete");
            item.isOriginalDeleted = 0;
            OfflineFileListHelper.deleteOfflineItem(context, item);
        }
    }
}
