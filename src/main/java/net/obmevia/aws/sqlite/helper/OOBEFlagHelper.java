/*
 * Reads and writes the first-use flag held in oobe_flag; each call opens and closes its own
 * DBAdapter.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The first-use flag in oobe_flag: 1 until the user has gone through the first-use screens.
 */
public class OOBEFlagHelper {
	private static final String DATABASE_TABLE = "oobe_flag";
	private static final String KEY_FLAG = "isfirsttouse";

	public static int getOOBEFlag(Context ctx) {
		// Stays 0 when the table has no row, so an empty table reads as not first use.
		int rtn = 0;
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		Cursor cr = adapter.db.query(DATABASE_TABLE, new String[]{KEY_FLAG}, null, null, null, null, null, "1");
		if (cr.moveToNext())
			rtn = cr.getInt(0);
		cr.close();
		adapter.close();
		return rtn;
	}

	public static long updateFirstTimeToUseFlag(Context ctx, int flag) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_FLAG, flag);
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		// Updates every row and never inserts, so when the table is empty it returns 0 and stores
		// nothing.
		long rtn = adapter.db.update(DATABASE_TABLE, cv, null, null);
		adapter.close();
		return rtn;
	}
}
