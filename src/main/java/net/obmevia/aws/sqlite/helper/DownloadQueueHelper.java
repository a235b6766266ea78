/*
 * Keeps the per-user download queue. Every public method opens its own DBAdapter, runs one query
 * or write, and closes it. Calls therefore wait for each other, and none may be made while the
 * same thread already holds an adapter open, because open() would wait forever. Rows are read
 * through DownloadItem(Cursor) in TableScheme order. Writes go through the private insert, delete
 * and update, which match rows by userid and status or by row id. The failed count, delete and
 * resume all use the same filter, status>0 and status<>Success, so they always act on the same
 * rows.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.sqlite.entity.DownloadItem;

/**
 * Static helpers over download_queue. Status -1 is pending, -2 paused, 999 failed, and
 * DownloadStatus.Success done. Cursors list the columns in the order DownloadItem(Cursor) reads.
 */
public class DownloadQueueHelper {
	public static String TAG = "DownloadQueueHelper";
	private static final String DATABASE_TABLE = "download_queue";
	private static final String KEY_ROWID = "_id";
	private static final String[] TableScheme = new String[] {
		KEY_ROWID, "userid", "areaid", "fileid", "savepath", "filename", "size", "fileuploadtime",
		"status", "autorename", "notifyopenfile"
	};

	/**
	 * Returns the oldest pending row first, using ascending _id, status -1 and a limit of one, so
	 * items leave the queue in insertion order. Returns null when nothing is pending.
	 */
	public static DownloadItem getTopDownloadQueueItem(Context ctx, String userid) {
		return getItem(ctx, "userid=? and status=-1", new String[]{userid}, KEY_ROWID + " asc");
	}

	/**
	 * Returns the newest row for the file whatever its status, because _id descending with a limit
	 * of one picks the latest insert when a file was queued more than once.
	 */
	public static DownloadItem getDownloadQueueItemByFileId(Context ctx, String userid, long fileId) {
		return getItem(ctx, "userid=? and fileid=?", new String[]{userid, String.valueOf(fileId)}, KEY_ROWID + " desc");
	}

	public static List<DownloadItem> getAllDownloadQueueItem(Context ctx, String userid) {
		List<DownloadItem> rtn = new ArrayList<DownloadItem>();
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		Cursor cr = adapter.db.query(DATABASE_TABLE, TableScheme, "userid=?", new String[]{userid}, null, null, KEY_ROWID + " asc");
		while (cr.moveToNext())
			rtn.add(new DownloadItem(cr));
		cr.close();
		adapter.close();
		return rtn;
	}

	/**
	 * [0] success, [1] failed, [2] paused.
	 */
	public static int[] getAllStatusCnt(Context ctx, String userid) {
		// The three counts share one open adapter, so all of them see the database within the same
		// open and close.
		String success = String.valueOf(DownloadModel.DownloadStatus.Success.getInt());
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		int[] rtn = {
			count(adapter, "userid=? and status=?", new String[]{userid, success}),
			count(adapter, "userid=? and status>0 and status<>?", new String[]{userid, success}),
			count(adapter, "userid=? and status=-2", new String[]{userid})
		};
		adapter.close();
		return rtn;
	}

	/**
	 * An item already waiting (-1) or paused (-2) for the same file and folder is not queued twice.
	 */
	public static void insertDownloadItem(Context ctx, DownloadItem item) {
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		insert(adapter, item);
		adapter.close();
	}

	/**
	 * All items are inserted under a single open, and each is still checked for a waiting
	 * duplicate. A duplicate within the list itself is therefore dropped once its first copy has
	 * been stored with status -1 or -2.
	 */
	public static void insertDownloadItems(Context ctx, List<DownloadItem> items) {
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		for (DownloadItem item : items)
			insert(adapter, item);
		adapter.close();
	}

	public static void removeDownloadItem(Context ctx, long idx) {
		delete(ctx, KEY_ROWID + "=?", new String[]{String.valueOf(idx)});
	}

	public static void deleteAllSuccessDownloadItem(Context ctx, String userid) {
		delete(ctx, "userid=? and status=?", new String[]{userid, String.valueOf(DownloadModel.DownloadStatus.Success.getInt())});
	}

	public static void deleteAllFailDownloadItem(Context ctx, String userid) {
		delete(ctx, "userid=? and status>0 and status<>?", new String[]{userid, String.valueOf(DownloadModel.DownloadStatus.Success.getInt())});
	}

	/**
	 * Puts every failed item back to pending (-1).
	 */
	public static void resumeAllFailItems(Context ctx, String userid) {
		ContentValues cv = new ContentValues();
		cv.put("status", -1);
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		adapter.db.update(DATABASE_TABLE, cv, "userid=? and status>0 and status<>?",
				new String[]{userid, String.valueOf(DownloadModel.DownloadStatus.Success.getInt())});
		adapter.close();
	}

	public static void setItemSize(Context ctx, long idx, long size) {
		ContentValues cv = new ContentValues();
		cv.put("size", size);
		update(ctx, idx, cv);
	}

	public static void updateItemSavedFileName(Context ctx, long idx, String fileName, int status) {
		ContentValues cv = new ContentValues();
		cv.put("filename", fileName);
		cv.put("status", status);
		update(ctx, idx, cv);
	}

	public static void updateItemStatus(Context ctx, long idx, int status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		update(ctx, idx, cv);
	}

	/**
	 * Shared by the single-item lookups. The limit "1" keeps only the first row in the given
	 * order, and null is returned when the filter matches nothing.
	 */
	private static DownloadItem getItem(Context ctx, String where, String[] whereArgs, String order) {
		DownloadItem rtn = null;
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		Cursor cr = adapter.db.query(DATABASE_TABLE, TableScheme, where, whereArgs, null, null, order, "1");
		if (cr.moveToNext())
			rtn = new DownloadItem(cr);
		cr.close();
		adapter.close();
		return rtn;
	}

	/**
	 * Uses the caller's already open adapter instead of opening one, because open() would block
	 * while that adapter holds the database. Returns 0 if the count query yields no row.
	 */
	private static int count(DBAdapter adapter, String where, String[] whereArgs) {
		int rtn = 0;
		Cursor cr = adapter.db.query(DATABASE_TABLE, new String[]{"count(" + KEY_ROWID + ")"}, where, whereArgs, null, null, null);
		if (cr.moveToNext())
			rtn = cr.getInt(0);
		cr.close();
		return rtn;
	}

	private static void insert(DBAdapter adapter, DownloadItem item) {
		// A row for the same user, file and save path that is still pending (-1) or paused (-2)
		// makes the insert return early, leaving item.idx unchanged. Finished or failed rows do
		// not block a new entry for the same file.
		if (count(adapter, "userid=? and fileid=? and savepath=? and status in (-1,-2)",
				new String[]{item.userid, String.valueOf(item.fileid), String.valueOf(item.savepath)}) > 0)
			return;
		ContentValues cv = new ContentValues();
		cv.put("userid", item.userid);
		cv.put("areaid", item.areaid);
		cv.put("fileid", item.fileid);
		cv.put("savepath", item.savepath);
		cv.put("filename", item.filename);
		cv.put("size", item.size);
		cv.put("fileuploadtime", item.fileuploadtime);
		cv.put("status", item.status);
		cv.put("autorename", item.autoRename);
		cv.put("notifyopenfile", item.notifyOpenFile);
		// idx receives the new row id, or -1 if the insert fails.
		item.idx = adapter.db.insert(DATABASE_TABLE, null, cv);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertDownloadItem=" + item.filename + ":" + item.idx);
	}

	private static void delete(Context ctx, String where, String[] whereArgs) {
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		adapter.db.delete(DATABASE_TABLE, where, whereArgs);
		adapter.close();
	}

	private static void update(Context ctx, long idx, ContentValues cv) {
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		adapter.db.update(DATABASE_TABLE, cv, KEY_ROWID + "=?", new String[]{String.valueOf(idx)});
		adapter.close();
	}
}
