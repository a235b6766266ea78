/*
 * Keeps a per-user queue of upload items in one SQLite table and gives the rest of the program
 * counts, lookups, status updates and deletions over it. Callers must call open() before any other
 * method and close() afterwards. These two methods share a static lock and flag in DBHelper, so
 * adapters that go through open hold the database one at a time. New rows start at status -1. The
 * pop and lookup methods return the lowest-_id match without removing it, and changeItemStatus and
 * the bulk update methods move rows between statuses. Methods that return a Cursor leave closing
 * it to the caller.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

/**
 * Holds the database handle that open() fills in; until then db is null, so any query or delete
 * fails.
 */
public class UploadQueueListAdapter {        
	private static final String TAG = "UploadQueueAdapter";
	/**
	 * Queue cap per user, with 50 rows of slack added in insertUpload so trimming only runs once
	 * the queue has grown well past this value.
	 */
	private static final int MAX_Size = 200;
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERID="userid";
	public static final String KEY_PATH="path";
	public static final String KEY_UPLOADFILENAME="uploadfilename";
	public static final String KEY_SIZE="size";
	public static final String KEY_UTP="uptype";
	public static final String KEY_UFO="uploadfolder";
	public static final String KEY_STATUS="status";
	public static final String KEY_ATTR="attr";
	public static final String KEY_FILEID="uploadfileid";
	public static final String KEY_DELAFTERUPLOAD="delafterupload";
	public static final String KEY_ISGROUPWARE="isgroupware";

	private static final String DATABASE_TABLE = "uploadqueue";
	private final Context context; 
	
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Column order for every full-row query; callers reading these cursors by index depend on it,
	 * so reordering or inserting entries shifts their positions.
	 */
	private static final String[] TableScheme = new String[] {
		KEY_ROWID,KEY_USERID,KEY_PATH,KEY_UPLOADFILENAME,KEY_SIZE,KEY_UTP,KEY_UFO,
		KEY_STATUS,KEY_ATTR,KEY_FILEID,KEY_DELAFTERUPLOAD,KEY_ISGROUPWARE
		};

	/**
	 * Only builds the helper; no database is opened here.
	 */
	public UploadQueueListAdapter(Context ctx) 
	{
		this.context=ctx;
		dbHelper=new DBHelper(context);
	}
	//---opens the database---
	public UploadQueueListAdapter open() throws SQLException 
	{
		// Blocks until no other adapter has the database open. An interrupt does not end the wait;
		// the loop re-checks the flag and waits again. The flag is set before getWritableDatabase
		// and cleared again, waking one waiter, if that call throws.
		synchronized(DBHelper.dbLock) {
			while(DBHelper.databaseOpen) {
	    		try {
	    			DBHelper.dbLock.wait();
	            } catch (InterruptedException e) {}
			}
			DBHelper.databaseOpen=true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				DBHelper.databaseOpen=false;
				DBHelper.dbLock.notify();
				throw e;
			}
			// Returning the adapter lets a caller write new UploadQueueListAdapter(ctx).open() in
			// one expression.
			return this;
		}
	}
	
	/**
	 * Delete all upload queue items
	 * **/
	public boolean deleteAllWatchItem()
	{
		// With a null where clause every row of every user is deleted; the result is true only if
		// at least one row existed.
		int cnt=db.delete(DATABASE_TABLE, null, null);
		boolean rtn = cnt>0;
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"deleteAllWatchItem:"+rtn);
		return rtn;
	}
	
	
	//---closes the database---    
	public void close() 
	{
		// Releases the slot that open claimed and wakes one thread blocked in open, so each call
		// should follow exactly one successful open.
		synchronized(DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen=false;
	    	DBHelper.dbLock.notify();

		}
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails; the
	 * caller keeps this id for later status changes and deletes.
	 */
	public long insertUpload(String userid,String path , String uploadfilename ,long size,
			int uptype,long uploadFolder,String attr,int delAfterUpload,int isGroupware)
	{
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USERID, userid);
        initialValues.put(KEY_PATH, path);
        initialValues.put(KEY_UPLOADFILENAME, uploadfilename);
        initialValues.put(KEY_SIZE, size);
        initialValues.put(KEY_UTP, uptype);
        initialValues.put(KEY_UFO, uploadFolder);
        // Every new item enters the queue at status -1, the value popTopUploadQueueItem and
        // changeAllItemStatus select on.
        initialValues.put(KEY_STATUS, -1);
        initialValues.put(KEY_ATTR, attr);   
        initialValues.put(KEY_DELAFTERUPLOAD, delAfterUpload);
        initialValues.put(KEY_ISGROUPWARE, isGroupware);   
        
        long rtn= db.insert(DATABASE_TABLE, null, initialValues);
			// Trims once this user has more than 250 rows, e.g. new id 500 gives a cutoff of 300,
			// removing this user's status-0 rows below id 300 and all other users' rows below id
			// 300.
			if(getUploadTotalCnt(userid) > MAX_Size + 50)
			{ //當 Queue 超過 
				deleteOldUploadItem(userid, rtn - MAX_Size);
			}
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"insertUpload="+path+"/"+uploadfilename+":"+rtn);
        return rtn;
	}

	/**
	 * Only 0, -2 and 999 are recognised; 999 counts every status above zero rather than a literal
	 * 999.
	 */
	public int getStatusCnt(String userid,int status) throws SQLException 
	{
		String query = null;
		int rtn=0;
		if(status == 0)
			query = KEY_USERID+" =? and "+KEY_STATUS+" = 0";
		else if(status == -2)
			query = KEY_USERID+" =? and "+KEY_STATUS+" = -2";
		else if( status == 999)
			query = KEY_USERID+" =? and "+KEY_STATUS+" > 0";
		
		String[] whereValues= new String[]{userid};
        Cursor mCursor =
                db.query(DATABASE_TABLE, new String[]{"count("+KEY_ROWID+")"},
                        query, whereValues, 
                        null, null,null,null);
        // A count(...) query yields one row even when nothing matches, so rtn becomes the count,
        // possibly 0.
        if(mCursor.moveToNext())
        	rtn=mCursor.getInt(0);
        if(mCursor != null)
        	mCursor.close();
        return rtn;
	}
	
	/**
	 * delete an upload queue item by _id
	 * @return Boolean
	 */
	public boolean removeUploadQueue(long  _id)
	{
        // The id is concatenated as a long, so only a numeric value can reach the where clause.
        String where = " " + KEY_ROWID + "=" + _id;
        boolean rtn = db.delete(DATABASE_TABLE, where, null)>0;
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"removeAnUploadQueue="+where+":"+rtn);
        return rtn;
	}
	
	/**
	 * Same deletion as removeUploadQueue, logged under a different message.
	 */
	public boolean deleteUploadItem(long  _id)
	{
        int rtn= db.delete(DATABASE_TABLE, 
        		KEY_ROWID +"=" + _id, null);
        
        boolean rtnq = rtn>0;
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"deleteUploadItem="+_id+":"+rtnq);
        return rtnq;
	}
	
	/**
	 * Removes every row matching user, file name and folder, not just one, and reports whether any
	 * went.
	 */
	public boolean deleteUploadItem(String userId, String fileName, String uploadFolderId)
	{
		String where = KEY_USERID + "=? and " + KEY_UPLOADFILENAME + "=? and " + KEY_UFO + "=? ";
        String[] whereArgs = new String[]{userId, fileName, uploadFolderId};
        int rtn= db.delete(DATABASE_TABLE, where, whereArgs);
        return rtn>0;
	}
	
	/**
	 * Clears every item queued for this user into the given folder, whatever its status.
	 */
	public boolean deleteUploadFolder(String userId, String uploadFolderId)
	{
		String where = KEY_USERID + "=? and " + KEY_UFO + "=? ";
        String[] whereArgs = new String[]{userId, uploadFolderId};
        int rtn= db.delete(DATABASE_TABLE, where, whereArgs);
        return rtn>0;
	}

	public boolean deleteAllUploadItem(String userid)
	{
		String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{userid};
        
        int rtn= db.delete(DATABASE_TABLE, where, whereArgs);
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"deleteAllUploadItem:"+rtn);
        return rtn > 0;
	}
	/**
	 * AND binds tighter than OR, so the second half reads (other user and _id below cutoff),
	 * dropping other users' rows of any status while this user keeps non-zero rows.
	 */
	public boolean deleteOldUploadItem(String userid, long _id)
	{
		String where = "(" + KEY_USERID + "= ? and "+KEY_ROWID+" < "+_id+" and "+KEY_STATUS+"=0) OR " +
						KEY_USERID + "<> ? and "+KEY_ROWID+" < "+_id;
        String[] whereArgs = new String[]{userid,userid};
        
        int rtn= db.delete(DATABASE_TABLE, where, whereArgs);
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"deleteAllUploadItem:"+rtn);
        return rtn > 0;
	}
	/**
	 * status >= 0 covers 0 and every positive status, leaving -1 and -2 rows in place.
	 */
	public boolean deleteAllUploadedUploadItem(String userid)
	{
		String where = KEY_USERID + "=? and "+KEY_STATUS+">=0";
        String[] whereArgs = new String[]{userid};
        
        int rtn= db.delete(DATABASE_TABLE, where, whereArgs);
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"deleteAllUploadItem:"+rtn);
        return rtn > 0;
	}
	/**
	 * Removes only status-0 rows, the same set popTopUploadFinishedQueueItem reads from.
	 */
	public boolean deleteAllSuccessUploadItem(String userid)
	{
		String where = KEY_USERID + "=? and "+KEY_STATUS+"=0";
        String[] whereArgs = new String[]{userid};
        
        int rtn= db.delete(DATABASE_TABLE, where, whereArgs);
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"deleteAllUploadItem:"+rtn);
        return rtn > 0;
	}
	
	/**
	 * Positive statuses only; resumeAllFailItems works on this same set instead of deleting it.
	 */
	public boolean deleteAllFailUploadItem(String userid)
	{
		String where = KEY_USERID + "=? and "+KEY_STATUS+">0";
        String[] whereArgs = new String[]{userid};
        
        int rtn= db.delete(DATABASE_TABLE, where, whereArgs);
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"deleteAllUploadItem:"+rtn);
        return rtn > 0;
	}
	
	/**
	 * Not limited to one user: rows of this type are removed for everybody.
	 */
	public boolean deleteUploadItemByType(int utype)
	{
		String where = KEY_UTP + "=" + utype;
        
        int rtn= db.delete(DATABASE_TABLE, where, null);
        boolean rtnq = rtn>0;
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"deleteUploadItemByType="+utype+":"+rtnq);
        return rtnq;
	}
	
	/**
	 * return the oldest pending upload file item
	 * @param userid
	 * @return
	 */
	public Cursor popUploadFileItem(String userid)throws SQLException 
	{
        // Ascending _id plus the limit below returns the row with the lowest id, the earliest
        // inserted one still matching.
        String order = KEY_ROWID+ " asc ";
        // "0,1" means offset 0, at most one row. Nothing is deleted or updated, so the same row
        // keeps coming back until its status changes.
        String lmt = "0,1";
        String[] whereArgs = new String[]{userid}; 
        // status < 0 matches both -1 and -2 rows, and only items of type 3.
        Cursor mCursor =
        		db.query(DATABASE_TABLE, TableScheme, 
                        KEY_UTP+"="+String.valueOf(3) +" "+
                        " and "+KEY_USERID+"=? and "+
                        KEY_STATUS+"<0", whereArgs, 
                        null, null, order, lmt);
        return mCursor;	    
	}
	
	/**
	 * return the oldest pending non-file upload item
	 * @param userid
	 * @return
	 */
	public Cursor popUploadCaptureItem(String userid)throws SQLException 
	{
        String order = KEY_ROWID+ " asc ";
        String lmt = "0,1";
        String[] whereArgs = new String[]{userid};
        // The complement of popUploadFileItem: same status rule, every type except 3.
        Cursor mCursor =
                db.query(DATABASE_TABLE, TableScheme, 
                        KEY_UTP +"<>"+String.valueOf(3) +" and "+
                        KEY_USERID+"=? and "+
                        KEY_STATUS+"<0", whereArgs, 
                        null, null, order,lmt);
            
        return mCursor;
	}
	/**
	 * getAllUploadQueue
	 * @param userid
	 * @return cursor
	 */
	public Cursor getAllUploadQueue(String userid)throws SQLException
	{
		// Every row of the user regardless of status, in id order.
		String order = KEY_ROWID+ " asc ";
		String[] whereArgs = new String[]{userid};
		Cursor mCursor=	db.query(DATABASE_TABLE, TableScheme, KEY_USERID+"=?",	
				whereArgs, null, null, order,null);
		return mCursor;
	}
	
	public Cursor getAllUploadQueueByFolderId(String userid, long uploadfolder)throws SQLException
	{
		String order = KEY_ROWID+ " asc ";
		String where = KEY_USERID+"=? and "+KEY_UFO+ " = ?";
		Cursor mCursor=	db.query(DATABASE_TABLE, TableScheme, where,	
				new String[]{userid, String.valueOf(uploadfolder)}, null, null, order,null);
		return mCursor;
	}
	
	/**
	 * Same as getAllUploadQueueByFolderId but skipping status-0 rows, so -1, -2 and positive
	 * statuses remain.
	 */
	public Cursor getAllUploadNoReadyQueueByFolderId(String userid, long uploadfolder)throws SQLException
	{
		String order = KEY_ROWID+ " asc ";
		String where = KEY_USERID+"=? and "+KEY_UFO+ " = ?"+" and "+KEY_STATUS+" <>0 ";
		Cursor mCursor=	db.query(DATABASE_TABLE, TableScheme, where,	
				new String[]{userid, String.valueOf(uploadfolder)}, null, null, order,null);
		return mCursor;
	}
	
	public Cursor getUploadQueueItem(long _id)throws SQLException 
	{
        String order = KEY_ROWID+ " asc ";
        String lmt = "0,1";
        Cursor mCursor =
                db.query(DATABASE_TABLE, TableScheme, 
                        KEY_ROWID+"=" + _id, null, null, null, order,lmt);
        
        return mCursor;	    
	}
	
	/**
	 * uploadfileid is written only by changeItemStatus in this class, so rows that never passed
	 * through it hold the insert default.
	 */
	public Cursor getUploadQueueItemByCloudFileId(long fileid)throws SQLException 
	{
        String order = KEY_ROWID+ " asc ";
        String lmt = "0,1";
        Cursor mCursor =
                db.query(DATABASE_TABLE, TableScheme, 
                        KEY_FILEID+"=" + fileid, null, null, null, order,lmt);
        
        return mCursor;	    
	}
	
	/**
	 * Unlike popUploadFileItem this wants status exactly -1, so -2 rows are never returned here.
	 */
	public Cursor popTopUploadQueueItem(String userid, boolean isUseWifiLimit)throws SQLException 
	{
        String order = KEY_ROWID+ " asc ";
        String lmt = "0,1";
        String[] whereArgs = new String[]{userid};
        Cursor mCursor = null;
        // With the limit flag set, type-6 items are excluded even when they are the oldest pending
        // row.
        if ( isUseWifiLimit ) {
           mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_USERID+"=? and "+
                KEY_STATUS+"=-1 and "+KEY_UTP+"!=" + 6, whereArgs, null, null, order,lmt);
        } else {
            mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_USERID+"=? and "+
                    KEY_STATUS+"=-1", whereArgs, null, null, order,lmt); 
        }

        return mCursor;
	}
	
	public Cursor popTopUploadFinishedQueueItem(String userid)throws SQLException {
        String order = KEY_ROWID+ " asc ";
        String lmt = "0,1";
        String[] whereArgs = new String[]{userid};
        Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_USERID+"=? and "+
                KEY_STATUS+"=0", whereArgs, null, null, order,lmt);

        return mCursor;
	}
	
	
	/**
	 * Sums sizes across every status for the user, not only pending rows.
	 */
	public long getUploadTotalSize(String userid)
	{
        String[] whereArgs = new String[]{userid};
        Cursor cr =
                db.query(DATABASE_TABLE, new String[]{"sum("+KEY_SIZE+")"}, 
                        KEY_USERID+"=?", whereArgs, 
                        null, null, null);
        long rtn=0;
        if(cr.moveToNext())
        	rtn=cr.getLong(0);
        if(cr != null)
        	cr.close();
        return rtn;
        
	}
	
	/**
	 * insertUpload calls this after each insert to decide whether to trim.
	 */
	public int getUploadTotalCnt(String userid)
	{
		String query = KEY_USERID+"=?";
        String[] whereArgs = new String[]{userid};
        int rtn=0;
        
        Cursor cr =
                db.query(DATABASE_TABLE, new String[]{"count("+KEY_ROWID+")"}, 
                        query, whereArgs, 
                        null, null, null);
        
        if(cr.moveToNext())
        	rtn=cr.getInt(0);
        if(cr != null)
        	cr.close();
        return rtn;
        
	}
	
	/**
	 * Matches on user, path and folder, with the status anything except -1; the size argument
	 * plays no part in the where clause.
	 */
	public boolean getUploadItemExist(String userid, String path, long size, long uploadFolder)
	{
		boolean bexist = false;
		// uploadFolder is concatenated as a number while userid and path are bound as arguments.
		String where = KEY_USERID+"= ? and "+KEY_PATH+"= ? and "+KEY_UFO+"="+uploadFolder+" and "+KEY_STATUS+" <>-1";
		String order = KEY_ROWID+ " asc ";
	    String lmt = "0,1";
	    String[] whereArgs = new String[]{userid, path};
		Cursor cr =	db.query(DATABASE_TABLE, TableScheme, where,	
					whereArgs, null, null, order, lmt);   	
		// The cursor is closed on both branches, so only the boolean leaves this method.
		if(cr != null)
		{
			if(cr.getCount() > 0)
			{
				bexist = true;
				cr.close();
			}else
				cr.close();
        }
        
		return bexist;
	}

	//checks whether an upload item with the given status exists
	public boolean getUploadItemExist(String userid, String path, long uploadFolder, int status)
	{
		boolean bexist = false;
		// Exact status match, e.g. status 0 finds rows with that status, where the other overload
		// rejects only -1.
		String where = KEY_USERID+"= ? and "+KEY_PATH+"= ? and "+KEY_UFO+"="+uploadFolder+" and "+KEY_STATUS+" ="+status;
		
		String order = KEY_ROWID+ " asc ";
	    String lmt = "0,1";
	    String[] whereArgs = new String[]{userid, path};
	    
	    Cursor cr =	db.query(DATABASE_TABLE, TableScheme, where, whereArgs, null, null, order, lmt);   	
		if(cr != null)
		{
			if(cr.getCount() > 0)
			{
				bexist = true;
				cr.close();
			}else
				cr.close();
        }
        
		return bexist;
	}
	
	/**
	 * Returns -1 when a status-0 row with the same user, path, size and folder exists, and 0
	 * otherwise, e.g. a 1024-byte file already at status 0 gives -1.
	 */
	public int getUploadItemComplete(String userid, String path, long size, long uploadFolder)
	{
		int bComplete = 0;
		String where = KEY_USERID+"= ? and "+KEY_PATH+"= ? and "+KEY_SIZE+"="+size+" and "+KEY_UFO+"="+uploadFolder+" and "+KEY_STATUS+"=0";
		String order = KEY_ROWID+ " asc ";
	    String lmt = "0,1";
	    String[] whereArgs = new String[]{userid, path};
	    Cursor cr =	db.query(DATABASE_TABLE, TableScheme, where,	whereArgs, null, null, order, lmt);
		if(cr != null)
		{
			if(cr.getCount() > 0)
			{
				bComplete = -1;
				cr.close();
			}else
				cr.close();
        }     
		return bComplete;
	}
	
	/**
	 * Counts rows of every status that share user, path, file name and folder; a result above 1
	 * means duplicates are queued.
	 */
	public int getSingleUploadItemCount(String userid, String path, String uploadFileName, long uploadFolder)
	{
        int rtn=0;
		String where = KEY_USERID+"= ? and "+KEY_PATH+"= ? and "+KEY_UPLOADFILENAME+"= ? and "+KEY_UFO+" = "+uploadFolder;
		String[] whereArgs = new String[]{userid,path,uploadFileName};
		
		Cursor cr =
                db.query(DATABASE_TABLE, new String[]{"count("+KEY_ROWID+")"}, 
                        where, whereArgs, 
                        null, null, null);
		
        
        if(cr.moveToNext())
        	rtn=cr.getInt(0);
        cr.close();
		
		return rtn;
	}
	
	/**
	 * Groups by uptype, giving one row per type with columns (uptype, count); types with no rows
	 * are absent.
	 */
	public Cursor getUploadCounts(String userId)
	{
		String query = KEY_USERID+"=?";
        String[] whereArgs = new String[]{userId};
        
        Cursor mCursor =
                db.query(DATABASE_TABLE, new String[]{KEY_UTP,"count("+KEY_ROWID+")"}, 
                        query, whereArgs, 
                        KEY_UTP, null,null);
        return mCursor;
        
	}	
	
	/**
	 * Overwrites status, file name and cloud file id together; the result is the number of rows
	 * changed, 0 when the id is unknown.
	 */
	public long changeItemStatus(long _id,int status,String fileName,long fileId)
	{
		String where ="" +KEY_ROWID+"="+_id;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, status);
        initialValues.put(KEY_UPLOADFILENAME, fileName);
        initialValues.put(KEY_FILEID, fileId);
        
        long rtn = db.update(DATABASE_TABLE, initialValues, where, null);
        
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"changeItemStatus="+_id+"/"+status);
        return rtn;
	}
	
	/**
	 * Only rows still at -1 are moved, so finished, failed and -2 rows keep their status.
	 */
	public long changeAllItemStatus(String userid,int status)
	{
		String where =KEY_USERID+"=? and "+KEY_STATUS+"=-1";
		String[] whereArgs = new String[]{userid};
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, status);        
        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
        
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"changeAllItemStatus="+userid+"/"+status);
        return rtn;
	}
	
	/**
	 * Positive statuses go back to -1, which makes these rows eligible again for
	 * popTopUploadQueueItem and the other pop methods.
	 */
	public long resumeAllFailItems(String userid)
	{
		String where =KEY_USERID+"=? and "+KEY_STATUS+">0";
		String[] whereArgs = new String[]{userid};
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, -1);        
        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);        
        if(ASUSWebstorage.DEBUG)
        	Log.d(TAG,"resumeAllFailItems="+userid);
        return rtn;
	}	
}
