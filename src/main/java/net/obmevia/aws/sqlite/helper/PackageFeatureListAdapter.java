/*
 * Unlike the static helpers, callers construct this adapter, call open() before its methods and
 * close() after them, because each method uses the inherited db directly. The id column holds the
 * user id.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.obmevia.aws.sqlite.entity.PackageFeatureList;

/**
 * Access layer for accfeature. Cursors list the columns in table order, as PackageFeatureList(Cursor)
 * reads them.
 */
public class PackageFeatureListAdapter extends DBAdapter {
	private static final String DATABASE_TABLE = "accfeature";
	private static final String KEY_ID = "id";
	private static final String[] TableScheme = new String[] {
		KEY_ID, "downloadandopen", "omniapp", "sps", "enablecreatepublicshare", "sharegroup",
		"isadministrator", "isfulltxtsearch", "enableprivacyriskalarm", "blockprivacyriskdownload"
	};

	public PackageFeatureListAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Returns zero or more rows for the user. The cursor is the caller's to close.
	 */
	public Cursor getFeatureList(String userid) {
		return db.query(DATABASE_TABLE, TableScheme, KEY_ID + "=?", new String[]{userid}, null, null, null);
	}

	/**
	 * True when at least one row for the user was removed.
	 */
	public boolean deleteFeatureList(String userid) {
		return db.delete(DATABASE_TABLE, KEY_ID + "=?", new String[]{userid}) > 0;
	}

	/**
	 * Inserts without removing an earlier row for the same user;
	 * PackageFeatureListHelper.saveFeatureList calls deleteFeatureList first. Returns the new row
	 * id, or -1 on failure.
	 */
	public long insertFeatureList(PackageFeatureList pfl) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_ID, pfl.userid);
		cv.put("downloadandopen", pfl.downloadAndOpen);
		cv.put("omniapp", pfl.omniApp);
		cv.put("sps", pfl.sps);
		cv.put("enablecreatepublicshare", pfl.enableCreatePublicShare);
		cv.put("sharegroup", pfl.shareGroup);
		cv.put("isadministrator", pfl.isAdministrator);
		cv.put("isfulltxtsearch", pfl.isFullTxtSearch);
		cv.put("enableprivacyriskalarm", pfl.enablePrivacyRiskAlarm);
		cv.put("blockprivacyriskdownload", pfl.blockPrivacyRiskDownload);
		return db.insert(DATABASE_TABLE, null, cv);
	}
}
