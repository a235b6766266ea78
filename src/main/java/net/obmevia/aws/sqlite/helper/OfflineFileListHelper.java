/*
 * Stores and queries the offline list for each user. Reads go through getList, which copies each
 * matching row into an OfflineItem by column position. Single-purpose changes go through update,
 * which returns the number of rows changed. Every call opens and closes its own DBAdapter. The two
 * star-mark lists split marked rows by is_original_deleted ("is not 1" against "=1"), so each
 * marked row, NULL flag included, appears in exactly one of them.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallenor.asuswebstorage.offlineaction.OfflineItem;

import java.util.ArrayList;

/**
 * Static helpers over offline_file_list, the starred files kept for offline use. A row whose cloud
 * entry is gone is kept with is_original_deleted=1, so it can be recovered when the entry returns.
 */
public class OfflineFileListHelper {
	private static final String DATABASE_TABLE = "offline_file_list";
	private static final String[] TableScheme = new String[] {
		"fsitem_id", "user_id", "item_name", "path", "parent", "type", "modifytime", "is_original_deleted",
		"is_marked", "is_backup", "media_type", "last_update_time", "is_public", "is_groupaware",
		"download_status", "change_seq", "is_owner", "owner", "contribute"
	};

	/**
	 * Returns the children of parentId for this user. Rows marked deleted in the cloud are
	 * included, since is_original_deleted is not filtered here.
	 */
	public static ArrayList<OfflineItem> getAlignParentOfflineList(Context ctx, String parentId, String userid) {
		return getList(ctx, "parent=? and user_id=?", new String[]{parentId, userid});
	}

	public static ArrayList<OfflineItem> getAlignStarMarkOfflineList(Context ctx, String userid) {
		// Uses "is not 1" rather than "=0" so that a NULL is_original_deleted still counts as
		// present.
		return getList(ctx, "user_id=? and is_marked=1 and is_original_deleted is not 1", new String[]{userid});
	}

	public static ArrayList<OfflineItem> getAlignStarMarkOfflineListByIsDel(Context ctx, String userid) {
		return getList(ctx, "user_id=? and is_marked=1 and is_original_deleted=1", new String[]{userid});
	}

	/**
	 * Stores item, replacing a row with the same fsitem_id.
	 */
	public static long insertOfflineItem(Context ctx, OfflineItem item) {
		ContentValues cv = new ContentValues();
		cv.put("fsitem_id", item.fsItemId);
		cv.put("user_id", item.userId);
		cv.put("item_name", item.itemName);
		cv.put("path", item.path);
		cv.put("parent", item.parent);
		cv.put("type", item.type);
		cv.put("modifytime", item.modifyTime);
		cv.put("is_original_deleted", item.isOriginalDeleted);
		cv.put("is_marked", item.isMarked);
		cv.put("is_backup", item.isBackup);
		cv.put("media_type", item.mediaType);
		cv.put("last_update_time", item.lastUpdateTime);
		cv.put("is_public", item.isPublic);
		cv.put("is_groupaware", item.isGroupaware);
		cv.put("download_status", item.downloadStatus);
		cv.put("change_seq", item.chgseq);
		cv.put("is_owner", item.isOwner);
		cv.put("owner", item.owner);
		cv.put("contribute", item.contribute);
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		// On a key clash the old row is deleted and a new one inserted, so the row id can change.
		// Returns the new row id, or -1 if the insert fails.
		long rtn = adapter.db.insertWithOnConflict(DATABASE_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		adapter.close();
		return rtn;
	}

	public static long updateOfflineItem(Context ctx, OfflineItem item, int downloadStatus) {
		// The in-memory item takes the new status even when no row matches, keeping the caller's
		// object in step with the requested status.
		item.downloadStatus = downloadStatus;
		ContentValues cv = new ContentValues();
		cv.put("download_status", downloadStatus);
		// Matched by both item id and user, so another user's row for the same item keeps its
		// status.
		return update(ctx, cv, "fsitem_id=? and user_id=?", new String[]{item.fsItemId, item.userId});
	}

	public static long updateOfflineItem(Context ctx, String fsItemId, int isGroupaware, int isPublic) {
		ContentValues cv = new ContentValues();
		cv.put("is_groupaware", isGroupaware);
		cv.put("is_public", isPublic);
		// Matched by fsitem_id alone, so the sharing flags change on every user's row for that
		// item.
		return update(ctx, cv, "fsitem_id=?", new String[]{fsItemId});
	}

	/**
	 * Stores item.isOriginalDeleted: 1 marks the cloud entry as gone, 0 recovers it.
	 */
	public static long deleteOfflineItem(Context ctx, OfflineItem item) {
		ContentValues cv = new ContentValues();
		// Only the flag changes and the row stays, so a recovered item keeps its mark and download
		// state.
		cv.put("is_original_deleted", item.isOriginalDeleted);
		return update(ctx, cv, "fsitem_id=? and user_id=?", new String[]{item.fsItemId, item.userId});
	}

	public static boolean deleteOfflineItemByUser(Context ctx, String userid) {
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		// True when any row was removed; false for a user with no rows.
		boolean rtn = adapter.db.delete(DATABASE_TABLE, "user_id=?", new String[]{userid}) > 0;
		adapter.close();
		return rtn;
	}

	private static ArrayList<OfflineItem> getList(Context ctx, String where, String[] whereArgs) {
		ArrayList<OfflineItem> rtn = new ArrayList<OfflineItem>();
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		Cursor cr = adapter.db.query(DATABASE_TABLE, TableScheme, where, whereArgs, null, null, null);
		while (cr.moveToNext()) {
			// Reset for each row so the pre-incremented index goes through positions 0 to 18 in
			// TableScheme order. A column added to TableScheme must be read here at the same
			// position.
			int cIndex = -1;
			OfflineItem item = new OfflineItem();
			item.fsItemId = cr.getString(++cIndex);
			item.userId = cr.getString(++cIndex);
			item.itemName = cr.getString(++cIndex);
			item.path = cr.getString(++cIndex);
			item.parent = cr.getString(++cIndex);
			item.type = cr.getInt(++cIndex);
			item.modifyTime = cr.getLong(++cIndex);
			item.isOriginalDeleted = cr.getInt(++cIndex);
			item.isMarked = cr.getInt(++cIndex);
			item.isBackup = cr.getInt(++cIndex);
			item.mediaType = cr.getInt(++cIndex);
			item.lastUpdateTime = cr.getLong(++cIndex);
			item.isPublic = cr.getInt(++cIndex);
			item.isGroupaware = cr.getInt(++cIndex);
			item.downloadStatus = cr.getInt(++cIndex);
			item.chgseq = cr.getInt(++cIndex);
			item.isOwner = cr.getInt(++cIndex);
			item.owner = cr.getString(++cIndex);
			item.contribute = cr.getString(++cIndex);
			rtn.add(item);
		}
		cr.close();
		adapter.close();
		return rtn;
	}

	private static long update(Context ctx, ContentValues cv, String where, String[] whereArgs) {
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		long rtn = adapter.db.update(DATABASE_TABLE, cv, where, whereArgs);
		adapter.close();
		return rtn;
	}
}
