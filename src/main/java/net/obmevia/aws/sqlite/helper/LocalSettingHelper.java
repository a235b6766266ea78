package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.obmevia.aws.sqlite.entity.LocalSetting;

/**
 * The device-wide settings kept in the single localsetting row.
 */
public class LocalSettingHelper {
	private static final String DATABASE_TABLE = "localsetting";
	private static final String[] TableScheme = new String[] {"showmybackup", "showmycollection", "userdefineservicegateway"};

	/**
	 * Returns null when the row is missing.
	 */
	public static LocalSetting getSetting(Context ctx) {
		LocalSetting rtn = null;
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		Cursor cr = adapter.db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null, "1");
		if (cr.moveToNext())
			rtn = new LocalSetting(cr);
		cr.close();
		adapter.close();
		return rtn;
	}

	/**
	 * Updates the row, or inserts it when the table is empty.
	 */
	public static long saveSetting(Context ctx, LocalSetting setting) {
		ContentValues cv = new ContentValues();
		cv.put("showmybackup", setting.showmybackup);
		cv.put("showmycollection", setting.showmycollection);
		cv.put("userdefineservicegateway", setting.userDefineServiceGateway);
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		long rtn = adapter.db.update(DATABASE_TABLE, cv, null, null);
		if (rtn == 0)
			rtn = adapter.db.insert(DATABASE_TABLE, null, cv);
		adapter.close();
		return rtn;
	}
}
