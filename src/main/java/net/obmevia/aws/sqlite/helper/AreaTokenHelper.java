/*
 * Looks up one area's stored API settings by area id and copies the matching row into a new
 * ApiConfig. It opens its own DBAdapter for the call, so it waits until no other adapter holds the
 * database.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import net.obmevia.aws.api.ApiConfig;

/**
 * Reads the token and relays saved for a shared area from areatoken.
 */
public class AreaTokenHelper {
	private static final String DATABASE_TABLE = "areatoken";
	private static final String[] TableScheme = new String[] {
		"areaid", "token", "servicegateway", "inforelay", "mediarelay", "searchserver", "webrelay"
	};

	/**
	 * Returns null when the area has no row.
	 */
	public static ApiConfig getAreaToken(Context ctx, String areaId) {
		ApiConfig rtn = null;
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		Cursor cr = adapter.db.query(DATABASE_TABLE, TableScheme, "areaid=?", new String[]{areaId}, null, null, null);
		if (cr.moveToNext()) {
			// cIndex starts at -1 and is pre-incremented, so the reads go through positions 0 to 6
			// in TableScheme order. A column added to or moved in TableScheme needs the same
			// change here.
			int cIndex = -1;
			rtn = new ApiConfig();
			rtn.areaid = cr.getString(++cIndex);
			rtn.setToken(cr.getString(++cIndex));
			rtn.ServiceGateway = cr.getString(++cIndex);
			rtn.setInfoRelay(cr.getString(++cIndex));
			rtn.mediaRelay = cr.getString(++cIndex);
			rtn.searchServer = cr.getString(++cIndex);
			rtn.setWebRelay(cr.getString(++cIndex));
		}
		cr.close();
		adapter.close();
		return rtn;
	}
}
