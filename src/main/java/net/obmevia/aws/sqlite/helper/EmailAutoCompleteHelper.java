/*
 * Reads every stored address in table order and deletes rows by exact address match; each call
 * opens and closes its own DBAdapter.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail addresses kept for auto-completion, one per email_auto_complete row.
 */
public class EmailAutoCompleteHelper {
	private static final String DATABASE_TABLE = "email_auto_complete";
	private static final String KEY_EMAIL = "emaillist";

	public static List<String> getMailList(Context ctx) {
		List<String> rtn = new ArrayList<String>();
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		Cursor cr = adapter.db.query(DATABASE_TABLE, new String[]{KEY_EMAIL}, null, null, null, null, null);
		while (cr.moveToNext())
			rtn.add(cr.getString(0));
		cr.close();
		adapter.close();
		return rtn;
	}

	public static boolean delMailItem(Context ctx, String mail) {
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		// True only when at least one row matched. An address stored twice is removed completely
		// by one call.
		boolean rtn = adapter.db.delete(DATABASE_TABLE, KEY_EMAIL + "=?", new String[]{mail}) > 0;
		adapter.close();
		return rtn;
	}
}
