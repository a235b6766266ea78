/*
 * Stores and loads per-user account settings through AccSettingAdapter, and keeps each user's
 * package feature list in a separate store through PackageFeatureListAdapter. Most write methods
 * share one shape: clear filefilter when there is no offline root, require a non-empty userid,
 * query that user's row, then update a subset of columns if the row exists or insert a full row if
 * not. Each method opens its adapter, closes the cursor, then closes the adapter. getSetting reads
 * the settings row before attaching a feature list, and deleteSetting clears both stores.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.PackageFeatureList;

public class AccSettingHelper {

	/**
	 * Log tag for every message here; public and not final, so other code can reassign it.
	 */
	public static String TAG = "AccSettingHelper";
	
	/**
	 * Writes all columns, via updateSetting for an existing row or insertSetting for a new one,
	 * then replaces the stored feature list. The return value comes only from the settings write;
	 * the feature list calls' results are ignored. accSetting.packageFeatureList must be non-null
	 * once the userid check passes.
	 */
	public static long saveSetting(Context ctx,AccSetting accSetting){
		// Stays -1 when accSetting is null or has no userid, so nothing is written.
		long rtn=-1;
		// No offline root means the file filter has nothing to apply to
		if(accSetting!=null) {
			// A blank root such as "   " trims to length 0, so filefilter becomes "" on the
			// caller's object before it is logged or written.
			if(accSetting.offlineRootStr==null || accSetting.offlineRootStr.trim().length()==0) {
				accSetting.filefilter= "";
			}
		}
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "saveSetting\r\n\t"+accSetting);
		// Both the settings write and the feature list replacement run only inside this guard.
		if(accSetting!=null && accSetting.userid!=null && accSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(accSetting.userid);
			// A cursor with at least one row for the userid means update; a null or empty cursor
			// means insert.
			if(cr!=null && cr.getCount()>0) {
				rtn = wia.updateSetting(accSetting);
			} else {
				// The insert writes only these twelve fields; the media auto-upload fields are set
				// only by updateMediaAutoUpload.
				rtn = wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc,accSetting.quickUploadFolder,accSetting.offlineRootStr,accSetting.filefilter,accSetting.shareCollectionFolder,accSetting.quickUploadFolderName,
						accSetting.recentUploadFolder,accSetting.recentUploadFolderName,accSetting.navigate,accSetting.firstAutoUpload);
			}
			if(cr!=null) cr.close();
			wia.close();
			
			// Replace the stored feature list with the current one
			PackageFeatureListAdapter	pla = new PackageFeatureListAdapter(ctx);
			pla.open();
			// Keyed by packageFeatureList.userid rather than accSetting.userid, so the two ids
			// must match for the list to follow the account.
			Cursor pcr = pla.getFeatureList(accSetting.packageFeatureList.userid);
			if(pcr!=null && pcr.getCount()>0) {
				// Existing entries for the user are deleted first, and then the new list is
				// inserted.
				pla.deleteFeatureList(accSetting.packageFeatureList.userid);			
			}
			pla.insertFeatureList(accSetting.packageFeatureList);
			if(pcr!=null) pcr.close();
			pla.close();
		}
		return rtn;		
	}
	
	/**
	 * For an existing row, only the offline root and file filter columns change; otherwise a full
	 * row is inserted from accSetting.
	 */
	public static long updateOfflineSetting(Context ctx,AccSetting accSetting){
		long rtn=-1;
		if(accSetting!=null) {
			if(accSetting.offlineRootStr==null || accSetting.offlineRootStr.trim().length()==0) {
				accSetting.filefilter= "";
			}
		}
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "updateOfflineSetting\r\n\t"+accSetting);
		if(accSetting!=null && accSetting.userid!=null && accSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(accSetting.userid);
			if(cr!=null && cr.getCount()>0) {
				rtn = wia.updateOfflineSetting(accSetting.userid,accSetting.offlineRootStr,accSetting.filefilter);
			} else {
				rtn = wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc,accSetting.quickUploadFolder,accSetting.offlineRootStr,accSetting.filefilter,accSetting.shareCollectionFolder,accSetting.quickUploadFolderName,
						accSetting.recentUploadFolder,accSetting.recentUploadFolderName,accSetting.navigate,accSetting.firstAutoUpload);
			}
			if(cr!=null) cr.close();
			wia.close();
		}
		return rtn;		
	}
	
	/**
	 * For an existing row, only the sort key and its descending flag change; otherwise a full row
	 * is inserted.
	 */
	public static long updateBrowseSort(Context ctx,AccSetting accSetting){
		long rtn=-1;
		if(accSetting!=null) {
			if(accSetting.offlineRootStr==null || accSetting.offlineRootStr.trim().length()==0) {
				accSetting.filefilter= "";
			}
		}
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "updateBrowseSort\r\n\t"+accSetting);
		if(accSetting!=null && accSetting.userid!=null && accSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(accSetting.userid);
			if(cr!=null && cr.getCount()>0) {
				rtn = wia.updateBrowseSort(accSetting.userid,accSetting.browseSort,accSetting.browseSortByDesc);
			} else {
				rtn = wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc,accSetting.quickUploadFolder,accSetting.offlineRootStr,accSetting.filefilter,accSetting.shareCollectionFolder,accSetting.quickUploadFolderName,
						accSetting.recentUploadFolder,accSetting.recentUploadFolderName,accSetting.navigate,accSetting.firstAutoUpload);
			}
			if(cr!=null) cr.close();
			wia.close();
		}
		return rtn;		
	}


	/**
	 * For an existing row, only the quick upload folder and its name change; otherwise a full row
	 * is inserted.
	 */
	public static long updateQuickUploadSetting(Context ctx,AccSetting accSetting){
		long rtn=-1;
		if(accSetting!=null) {
			if(accSetting.offlineRootStr==null || accSetting.offlineRootStr.trim().length()==0) {
				accSetting.filefilter= "";
			}
		}
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "updateQuickUploadSetting\r\n\t"+accSetting);
		if(accSetting!=null && accSetting.userid!=null && accSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(accSetting.userid);
			if(cr!=null && cr.getCount()>0) {
				rtn = wia.updateQuickUploadSetting(accSetting.userid,accSetting.quickUploadFolder,accSetting.quickUploadFolderName);
			} else {
				rtn = wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc,accSetting.quickUploadFolder,accSetting.offlineRootStr,accSetting.filefilter,accSetting.shareCollectionFolder,accSetting.quickUploadFolderName,
						accSetting.recentUploadFolder,accSetting.recentUploadFolderName,accSetting.navigate,accSetting.firstAutoUpload);
			}
			if(cr!=null) cr.close();
			wia.close();
		}
		return rtn;		
	}

	/**
	 * For an existing row, only the recent upload folder and its name change; otherwise a full row
	 * is inserted.
	 */
	public static long updateRecentUploadSetting(Context ctx,AccSetting accSetting){
		long rtn=-1;
		if(accSetting!=null) {
			if(accSetting.offlineRootStr==null || accSetting.offlineRootStr.trim().length()==0) {
				accSetting.filefilter= "";
			}
		}
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "updateQuickUploadSetting\r\n\t"+accSetting);
		if(accSetting!=null && accSetting.userid!=null && accSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(accSetting.userid);
			if(cr!=null && cr.getCount()>0) {
				rtn = wia.updateRecentUploadSetting(accSetting.userid,accSetting.recentUploadFolder,accSetting.recentUploadFolderName);
			} else {
				rtn = wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc,accSetting.quickUploadFolder,accSetting.offlineRootStr,accSetting.filefilter,accSetting.shareCollectionFolder,accSetting.quickUploadFolderName,
						accSetting.recentUploadFolder,accSetting.recentUploadFolderName,accSetting.navigate,accSetting.firstAutoUpload);
			}
			if(cr!=null) cr.close();
			wia.close();
		}
		return rtn;		
	}
	
	/**
	 * Unlike the other writers, it first inserts a row when none exists and then always runs the
	 * media update, so the update has a row to change.
	 */
	public static long updateMediaAutoUpload(Context ctx,AccSetting accSetting){
		long rtn=-1;
		if(accSetting!=null) {
			if(accSetting.offlineRootStr==null || accSetting.offlineRootStr.trim().length()==0) {
				accSetting.filefilter= "";
			}
		}
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "updateMediaAutoUpload\r\n\t"+accSetting);
		if(accSetting!=null && accSetting.userid!=null && accSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(accSetting.userid);
			// Make sure a row exists before updating the media upload columns
			if(cr==null || cr.getCount()==0) {
				// The insert's result is discarded; rtn reflects only the update below.
				wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc,accSetting.quickUploadFolder,accSetting.offlineRootStr,accSetting.filefilter,accSetting.shareCollectionFolder,accSetting.quickUploadFolderName,
						accSetting.recentUploadFolder,accSetting.recentUploadFolderName,accSetting.navigate,accSetting.firstAutoUpload);
			}
			rtn = wia.updateMediaAutoUpload(accSetting.userid,accSetting.autoUploadPhoto,accSetting.autoUploadVideo,accSetting.uploadOldMedia,
					accSetting.photoStartUploadId,accSetting.photoEndUploadId,accSetting.photoUploadFolder,
					accSetting.videoStartUploadId,accSetting.videoEndUploadId,accSetting.videoUploadFolder,accSetting.firstAutoUpload);
			// Logs on every call, whether or not DEBUG is set.
			Log.d(TAG,"updateMediaAutoUpload\r\n\t"+accSetting.toString());

			if(cr!=null) cr.close();
			wia.close();
		}
		return rtn;		
	}
		
	/**
	 * Returns null when no settings row matches the userid. Otherwise it builds the setting from
	 * the first row and attaches a feature list read separately.
	 */
	public static AccSetting getSetting(Context ctx,String userid){
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "getSetting\r\n\t"+userid);
		AccSetting os = null;
		AccSettingAdapter wia = new AccSettingAdapter(ctx);
		wia.open();
		Cursor cr = wia.getSetting(userid);
		// moveToNext moves the cursor onto its first row; any further rows are ignored.
		if(cr!=null && cr.moveToNext()) {
			os  = new AccSetting(cr);
		}
		if(cr!=null) cr.close();
		wia.close();
		
		if(os!=null) {
			// Default empty list for this userid, kept when no stored feature list row exists, so
			// a non-null result always carries a packageFeatureList.
			os.packageFeatureList = new PackageFeatureList(userid);
			PackageFeatureListAdapter	pla = new PackageFeatureListAdapter(ctx);
			pla.open();
			Cursor pcr = pla.getFeatureList(userid);
			if(pcr!=null && pcr.moveToNext()) {
				os.packageFeatureList = new PackageFeatureList(pcr);
			}
			if(pcr!=null) pcr.close();
			pla.close();			
		}
	
		
		return os;		
	}
	
	/**
	 * Uses the no-argument getSetting, which takes no userid. It returns true only when that
	 * cursor is null or yields no row.
	 */
	public static boolean isNoAccSetting(Context ctx){
		boolean rtn=true;
		AccSettingAdapter wia = new AccSettingAdapter(ctx);
		wia.open();
		Cursor cr = wia.getSetting();
		if(cr!=null && cr.moveToNext()) {
			rtn = false;
		}
		if(cr!=null) cr.close();
		wia.close();
		return rtn;		
	}
	
	/**
	 * Deletes the settings row and then the feature list for the userid. The returned flag comes
	 * from the settings delete alone, and the feature list delete runs whatever that flag is.
	 */
	public static boolean deleteSetting(Context ctx,String userid){
		AccSettingAdapter wia = new AccSettingAdapter(ctx);
		wia.open();	
		boolean rtn = wia.deleteSetting(userid);
		wia.close();
		
		PackageFeatureListAdapter	pla = new PackageFeatureListAdapter(ctx);
		pla.open();
		pla.deleteFeatureList(userid);			
		pla.close();
		
		return rtn;		
	}
		
}
