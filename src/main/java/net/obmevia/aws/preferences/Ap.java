/*
 * Saves and restores an ApiConfig as SharedPreferences entries, one key per field, and can wipe
 * the store. pref2ApiCfg and apiCfg2Pref must use the same key string for a field to round-trip.
 * An absent key reads back as an empty string or as the numeric default given at each get call.
 * After writing, apiCfg2Pref also asks a bound remote interface to reload the config.
 */
package net.obmevia.aws.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;

/**
 * 概觀: 紀錄登入用戶的一些資料至SharedPreferences
 * 
 */
public class Ap {

	public static final int M = 0;
	public static final String AWS = "AWSPrefs";

	/**
	 * Removes every key in the given store, not only the ones this class writes.
	 */
	public static void clearApiCfg(SharedPreferences mPrefs) {
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.clear();
		ed.commit();
	}

	public static ApiConfig pref2ApiCfg(SharedPreferences mPrefs,
			Context context) {
		ApiConfig rtn = new ApiConfig();
		rtn.MySyncFolderId = mPrefs.getString("MySyncFolderId", "");
		rtn.packageDisplay = mPrefs.getString("PackageDisplay", "");
		rtn.ServiceGateway = mPrefs.getString("ServiceGateway", "");
		rtn.userid = mPrefs.getString("Userid", "");
		rtn.setToken(mPrefs.getString("Token", ""));
		// Loading also blanks OrgPwd on disk through its own commit, so this read changes the
		// store.
		mPrefs.edit().putString("OrgPwd", "").commit();
		rtn.hashedPwd = mPrefs.getString("Password", "");
		rtn.setInfoRelay(mPrefs.getString("Inforelay", ""));
		rtn.mediaRelay = mPrefs.getString("Mediarelay", "");
		rtn.searchServer = mPrefs.getString("Searchserver", "");
		rtn.setWebRelay(mPrefs.getString("Webrelay", ""));
		// The key is spelled cpacity on both read and write, so renaming only one side loses the
		// stored value.
		rtn.capacity = mPrefs.getString("cpacity", "0");
		rtn.expireDate = mPrefs.getString("expireDate", "");
		rtn.startOnUrl = mPrefs.getString("startOnUrl", "");
		rtn.spsUrl = mPrefs.getString("spsUrl", "");
		rtn.navigat = mPrefs.getString("navigat", "");
		rtn.omniSearch = mPrefs.getString("omniSearch", "");
		rtn.chameleonDB = mPrefs.getString("chameleonDB", "");
		rtn.offlinePreview = mPrefs.getInt("offlinePreview", 0);
		rtn.collaborationOffline = mPrefs.getInt("collaborationOffline", 0);
		// Missing numeric entries fall back to sentinels: filesizeLimit becomes -999, maxFileSize
		// -1, and the others 0.
		rtn.filesizeLimit = mPrefs.getInt("filesizeLimit", -999);
		rtn.setInfoIndex(mPrefs.getInt("inforelay_index", 0));
		rtn.setWebIndex(mPrefs.getInt("webrelay_index", 0));
		rtn.maxFileSize = mPrefs.getLong("maxFileSize", -1L);
		rtn.setDiskFreeSpace(mPrefs.getLong("diskfreespace", 0L));
		return rtn;
	}

	public static void apiCfg2Pref(ApiConfig apicfg, SharedPreferences mPrefs,
			Context context) {
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("MySyncFolderId", apicfg.MySyncFolderId);
		ed.putString("PackageDisplay", apicfg.packageDisplay);
		ed.putString("ServiceGateway", apicfg.ServiceGateway);
		ed.putString("Userid", apicfg.userid);
		// This commit already writes the entries queued above along with the blanked OrgPwd. The
		// remaining entries are written by the commit at the end.
		ed.putString("OrgPwd", "").commit();
		ed.putString("Password", apicfg.hashedPwd);
		ed.putString("Token", apicfg.getToken());
		ed.putString("Inforelay", apicfg.getAllInfoRelay());
		ed.putString("Mediarelay", apicfg.mediaRelay);
		ed.putString("Searchserver", apicfg.searchServer);
		ed.putString("Webrelay", apicfg.getAllWebRelay());
		ed.putString("cpacity", apicfg.capacity);
		ed.putString("expireDate", apicfg.expireDate);
		ed.putString("startOnUrl", apicfg.startOnUrl);
		ed.putString("spsUrl", apicfg.spsUrl);
		ed.putString("navigat", apicfg.navigat);
		ed.putString("chameleonDB", apicfg.chameleonDB);
		ed.putString("omniSearch", apicfg.omniSearch);
		ed.putInt("offlinePreview", apicfg.offlinePreview);
		ed.putInt("collaborationOffline", apicfg.collaborationOffline);
		ed.putInt("filesizeLimit", apicfg.filesizeLimit);
		ed.putInt("inforelay_index", apicfg.getInfoIndex());
		ed.putInt("webrelay_index", apicfg.getWebIndex());
		ed.putLong("maxFileSize", apicfg.maxFileSize);
		ed.putLong("diskfreespace", apicfg.getDiskFreeSpace());
		ed.commit();
		// The store is committed before the remote call, so an ignored RemoteException leaves the
		// saved values in place.
		if(ASUSWebstorage.awsInterface!=null){
			try {
				ASUSWebstorage.awsInterface.updateApiConfig();
			} catch (RemoteException e) {}
		}
	}

}
