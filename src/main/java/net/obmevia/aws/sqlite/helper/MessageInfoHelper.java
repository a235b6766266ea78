/*
 * Tracks which message entries the user has read, keyed by entry_id. Lookups copy one row into a
 * MessageInfoModel. setMessageInfoRead writes a full row per model with read=1 through replace,
 * which overwrites an existing row only when the new one clashes with a unique key and otherwise
 * adds a row. Each call opens and closes its own DBAdapter.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.obmevia.aws.view.message.MessageInfoModel;

/**
 * The message entries already seen, kept in message_info_list by entry id.
 */
public class MessageInfoHelper {
	private static final String DATABASE_TABLE = "message_info_list";
	private static final String[] TableScheme = new String[] {"entry_id", "is_folder", "type", "read", "owner", "fname"};

	/**
	 * Returns null when the entry has no row.
	 */
	public static MessageInfoModel getMessageInfoByEntryId(Context ctx, String entryId) {
		MessageInfoModel rtn = null;
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		Cursor cr = adapter.db.query(DATABASE_TABLE, TableScheme, "entry_id=?", new String[]{entryId}, null, null, null);
		if (cr.moveToNext()) {
			// Columns are read by position in TableScheme order. is_folder and read are stored as
			// 1 or 0, and only 1 counts as true.
			int cIndex = -1;
			rtn = new MessageInfoModel();
			rtn.setEntryId(cr.getString(++cIndex));
			rtn.setIsFolder(cr.getInt(++cIndex) == 1);
			rtn.setType(cr.getInt(++cIndex));
			rtn.setRead(cr.getInt(++cIndex) == 1);
			rtn.setOwner(cr.getString(++cIndex));
			rtn.setFname(cr.getString(++cIndex));
		}
		cr.close();
		adapter.close();
		return rtn;
	}

	/**
	 * Keeps each entry's row, marked read.
	 */
	public static void setMessageInfoRead(Context ctx, List<MessageInfoModel> models) {
		DBAdapter adapter = new DBAdapter(ctx);
		// All models are written under one open. An empty list opens and closes the database
		// without writing anything.
		adapter.open();
		for (MessageInfoModel model : models) {
			ContentValues cv = new ContentValues();
			cv.put("entry_id", model.getEntryId());
			cv.put("is_folder", model.isFolder() ? 1 : 0);
			cv.put("type", (int) model.getType());
			cv.put("read", 1);
			cv.put("owner", model.getOwner());
			cv.put("fname", model.getFname());
			adapter.db.replace(DATABASE_TABLE, null, cv);
		}
		adapter.close();
	}

	public static boolean isMessageInfoExist(Context ctx, String entryId) {
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		Cursor cr = adapter.db.query(DATABASE_TABLE, new String[]{"entry_id"}, "entry_id=?", new String[]{entryId}, null, null, null);
		// Existence is decided by the row count alone; no column is read.
		boolean rtn = cr.getCount() > 0;
		cr.close();
		adapter.close();
		return rtn;
	}
}
