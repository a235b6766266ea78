/*
 * Static helpers that keep the upload queue's database rows and the in-memory list
 * ASUSWebstorage.uploadList in step. Each method creates its own UploadQueueListAdapter, opens it,
 * runs one or a few adapter calls, and closes it before returning, so no adapter outlives a call.
 * Methods that change rows then apply the same change to uploadList when it is non-null; when it
 * is null, only the database changes. Read methods turn each cursor row into an UploadItem through
 * its Cursor constructor, in cursor order. In the in-memory filters, status 0 counts as success,
 * positive values as failure, and -1 and -2 as not yet done.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.sqlite.entity.UploadItem;

public class UploadQueueHelper {
	/**
	 * Log tag for the debug messages, which are written only when ASUSWebstorage.DEBUG is set.
	 */
	public static String TAG="UploadQueueHelper";
	
	/**
	 * Inserts a row unless one already exists for the same user, path and upload folder with
	 * status -1 or -2. Rows with other statuses do not block it: if the same path sits at status
	 * 0, a second row is still inserted. The new item is not added to uploadList.
	 */
	public static void insertUploadItem(Context ctx,UploadItem uploadItem){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();

		boolean isExist=false;
		
		// Status -2 is queried only when no -1 row was found, so at most two existence queries
		// run.
		if(adapter.getUploadItemExist(uploadItem.userid, uploadItem.path, uploadItem.uploadFolder,-1)){
			isExist=true;
		}
		else if(adapter.getUploadItemExist(uploadItem.userid, uploadItem.path, uploadItem.uploadFolder,-2)){
			isExist=true;
		}
		
		if(isExist==false){
			adapter.insertUpload(uploadItem.userid, uploadItem.path, uploadItem.uploadFileName, uploadItem.size, uploadItem.uptype,uploadItem.uploadFolder,uploadItem.attr,uploadItem.delAfterUpload, uploadItem.isGroupware);			
		}
	
		adapter.close();
	}
	/**
	 * Deletes by row id through removeUploadQueue, then drops every in-memory item whose idx
	 * equals that id.
	 */
	public static void removeUploadItem(Context ctx,long rowid){
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"removeUploadItem\r\n\t"+rowid);
		
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.removeUploadQueue(rowid);
		adapter.close();
		
		// A null list means nothing is loaded in memory, so only the database row is removed.
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> iter=ASUSWebstorage.uploadList.iterator();
			while(iter.hasNext()){
				UploadItem item = iter.next();
				// Removal goes through the iterator so the list can change during the walk without
				// a ConcurrentModificationException.
				if(item.idx==rowid)
					iter.remove();
			}
		}
	}
	
	/**
	 * The database delete is scoped to userId, but the in-memory match uses only file name and
	 * folder. That can also remove another user's matching items from uploadList.
	 */
	public static void removeUploadItem(Context ctx,String userId,String fileName,String uploadFolderId){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.deleteUploadItem(userId, fileName, uploadFolderId);
		adapter.close();
		
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> iter=ASUSWebstorage.uploadList.iterator();
			while(iter.hasNext()){
				UploadItem item = iter.next();
				// uploadFolder is compared as text, so the id string "12" matches an item whose
				// folder is 12.
				if(item.uploadFileName.equals(fileName) && String.valueOf(item.uploadFolder).equals(uploadFolderId))
					iter.remove();
			}
		}		
	}
	
	/**
	 * Removes every queued row for the folder, and every in-memory item in that folder whatever
	 * its user.
	 */
	public static void removeUploadFolder(Context ctx,String userId,String uploadFolderId){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.deleteUploadFolder(userId, uploadFolderId);
		adapter.close();
		
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> iter=ASUSWebstorage.uploadList.iterator();
			while(iter.hasNext()){
				UploadItem item = iter.next();
				if(String.valueOf(item.uploadFolder).equals(uploadFolderId))
					iter.remove();
			}
		}
	}
	public static int getUploadItemCount(Context ctx,String userid){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		int cnt = adapter.getUploadTotalCnt(userid);
		adapter.close();
		
		return cnt;
	}
	public static long getUploadItemSize(Context ctx,String userid){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		long cnt = adapter.getUploadTotalSize(userid);
		adapter.close();
		
		return cnt;
	}
	/**
	 * True when the adapter counts at least one row matching user, path, file name and folder.
	 */
	public static boolean isUploadItemExist(Context ctx,UploadItem uploadItem){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		
		int count = adapter.getSingleUploadItemCount(uploadItem.userid, uploadItem.path, uploadItem.uploadFileName,uploadItem.uploadFolder);
		
		adapter.close();
		
		if(count>0)
			return true;
		else
			return false;
		
	}
	/**
	 * Collects all rows that popUploadCaptureItem returns for the user. An empty cursor gives an
	 * empty list, not null.
	 */
	public static LinkedList<UploadItem> getUploadCaptureItem(Context ctx,String userid){
		LinkedList<UploadItem> result = new LinkedList<UploadItem>();
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		Cursor cursor = adapter.popUploadCaptureItem(userid);
		
		while(cursor.moveToNext()){
			UploadItem item = new UploadItem (cursor);				
			result.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter.close();
		return result;
	}
	
	/**
	 * Returns a three-element array: [0] is the count at status 0, [1] at status 999, [2] at
	 * status -2. A status with no rows gives 0 in its slot.
	 */
	public static int[] getAllStatusCnt(Context ctx,String userid){
		int resultArray[] = {0,0,0};
		
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		
		int tmpCnt1 = adapter.getStatusCnt(userid,0);
		resultArray[0]=tmpCnt1;
		
		int tmpCnt3 = adapter.getStatusCnt(userid,999);
		resultArray[1]=tmpCnt3;
		
		int tmpCnt4 = adapter.getStatusCnt(userid,-2);
		resultArray[2]=tmpCnt4;
		
		adapter.close();		
		
		return resultArray;
	}
	
	/**
	 * Gives the same number as element 0 of getAllStatusCnt, using one query instead of three.
	 */
	public static int getSuccessCnt(Context ctx,String userid){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();		
		int tmpCnt1 = adapter.getStatusCnt(userid,0);
		adapter.close();
		return tmpCnt1;
	}
	
	public static LinkedList<UploadItem> getUploadFileItem(Context ctx,String userid){
		LinkedList<UploadItem> result = new LinkedList<UploadItem>();
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		Cursor cursor = adapter.popUploadFileItem(userid);		
		while(cursor.moveToNext()){
			UploadItem item = new UploadItem (cursor);				
			result.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter.close();
		return result;
	}
	/**
	 * Loads every queued row for the user, then reorders the list so status-0 items come first.
	 */
	public static LinkedList<UploadItem> getAllUploadQueueItem(Context ctx,String userid){
		LinkedList<UploadItem> result = new LinkedList<UploadItem>();
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		Cursor cursor	= adapter.getAllUploadQueue(userid);
		while(cursor.moveToNext()){
			UploadItem item = new UploadItem (cursor);				
			result.add(item);
		}
		
		// reSortUploadList works in place on result, so the list returned is the reordered one.
		reSortUploadList(result);
		
		if (cursor != null) {
			cursor.close();
		}
		adapter.close();
		return result;		
	}
	
	/**
	 * When debugging, each file name is logged as it is read.
	 */
	public static LinkedList<UploadItem> getAllUploadQueueByFolderId(Context ctx,String userid,long uploadfolder){
		LinkedList<UploadItem> result = new LinkedList<UploadItem>();
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		Cursor cursor	= adapter.getAllUploadQueueByFolderId(userid,uploadfolder);
		while(cursor.moveToNext()){
			UploadItem item = new UploadItem (cursor);
			if(ASUSWebstorage.DEBUG)
				Log.d(TAG,"Capture-->"+item.uploadFileName);			
			result.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter.close();
		return result;		
	}
	
	public static LinkedList<UploadItem> getAllUploadNoReadyQueueByFolderId(Context ctx,String userid,long uploadfolder){
		LinkedList<UploadItem> result = new LinkedList<UploadItem>();
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		Cursor cursor	= adapter.getAllUploadNoReadyQueueByFolderId(userid,uploadfolder);
		while(cursor.moveToNext()){
			UploadItem item = new UploadItem (cursor);				
			result.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter.close();
		return result;		
	}
	
	/**
	 * Only the first row of the cursor is used. Null means no item qualified under the adapter's
	 * query, which also takes the Wi-Fi limit flag.
	 */
	public static UploadItem getTopUploadQueueItem(Context ctx,String userid,boolean isUseWifiLimit){
		LinkedList<UploadItem> result = new LinkedList<UploadItem>();
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		Cursor cursor	= adapter.popTopUploadQueueItem(userid,isUseWifiLimit);
		UploadItem item=null;
		if(cursor.moveToNext()){
			item = new UploadItem (cursor);				
			result.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter.close();
		return item;		
	}
	
	/**
	 * Looks up one row by id and returns null when no row has it.
	 */
	public static UploadItem getUploadQueueItem(Context ctx,long rowId){
		LinkedList<UploadItem> result = new LinkedList<UploadItem>();
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		Cursor cursor	= adapter.getUploadQueueItem(rowId);
		UploadItem item=null;
		if(cursor.moveToNext()){
			item = new UploadItem (cursor);				
			result.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter.close();
		return item;		
	}
	
	/**
	 * Matches on user, path, size and folder. The overload below matches on status instead of
	 * size.
	 */
	public static boolean getIfUploadItemExist(Context ctx,UploadItem uploadItem){
		boolean isExist=false;
		
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		isExist = adapter.getUploadItemExist(uploadItem.userid, uploadItem.path, uploadItem.size, uploadItem.uploadFolder);		
		adapter.close();
		
		return isExist;
	}
	
	/**
	 * Checks for a row with exactly the given status. insertUploadItem makes the same call with -1
	 * and then -2.
	 */
	public static boolean getIfUploadItemExist(Context ctx,String userid, String path,long uploadFolder, int status){
		boolean isExist=false;
		
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		isExist = adapter.getUploadItemExist(userid, path,uploadFolder,status);		
		adapter.close();
		
		return isExist;
	}
	
	/**
	 * Same check as getIfUploadItemExist(ctx, item), taking the fields one by one instead of from
	 * an UploadItem.
	 */
	public static boolean isUploadItemExist(Context ctx,String userid,String path,long size,long uploadFolder){	
		boolean isExist=false;
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		isExist=adapter.getUploadItemExist(userid, path,size,uploadFolder);
		adapter.close();
		
		return isExist;		
	}
	
	/**
	 * Finds the queued item by its cloud-side file id, or returns null when none matches.
	 */
	public static UploadItem getUploadQueueItemByCloudFileId(Context ctx,long fileId){
		LinkedList<UploadItem> result = new LinkedList<UploadItem>();
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		Cursor cursor	= adapter.getUploadQueueItemByCloudFileId(fileId);
		UploadItem item=null;
		if(cursor.moveToNext()){
			item = new UploadItem (cursor);				
			result.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter.close();
		return item;		
	}
	
	/**
	 * Returns the first row that the adapter's finished-item query yields, or null when there is
	 * none.
	 */
	public static UploadItem popTopUploadFinishedQueueItem(Context ctx,String userid){
		LinkedList<UploadItem> result = new LinkedList<UploadItem>();
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		Cursor cursor	= adapter.popTopUploadFinishedQueueItem(userid);
		UploadItem item=null;
		if(cursor.moveToNext()){
			item = new UploadItem (cursor);				
			result.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter.close();
		return item;				
	}
	
	//從上傳清單中刪除項目
	public static void clearUploadQueue(Context ctx,String userid){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.deleteAllUploadItem(userid);
		adapter.close();
		
		// The list is dropped rather than emptied. Until it is assigned again, every mutator in
		// this class skips its in-memory update.
		ASUSWebstorage.uploadList=null;
	}
	/**
	 * Uses the adapter's deleteUploadItem(rowid) rather than removeUploadQueue. In memory it
	 * behaves like removeUploadItem(ctx, rowid), dropping items by idx.
	 */
	public static void clearUploadQueueItem(Context ctx,long rowid){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);		
		adapter.open();
		adapter.deleteUploadItem(rowid);
		adapter.close();
				
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> iter=ASUSWebstorage.uploadList.iterator();
			while(iter.hasNext()){
				UploadItem item = iter.next();
				if(item.idx==rowid)
					iter.remove();
			}
		}		
	}
	
	public static void deleteAllUploadedUploadItem(Context ctx,String userid){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);		
		adapter.open();
		adapter.deleteAllUploadedUploadItem(userid);
		adapter.close();

		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> iter=ASUSWebstorage.uploadList.iterator();
			while(iter.hasNext()){
				UploadItem item = iter.next();
				// Status 0 and every positive status are removed in memory, so only pending -1 and
				// -2 items stay.
				if(item.status>=0)
					iter.remove();
			}
		}		
	}
	
	public static void deleteAllSuccessUploadItem(Context ctx,String userid){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);		
		adapter.open();
		adapter.deleteAllSuccessUploadItem(userid);
		adapter.close();
		
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> iter=ASUSWebstorage.uploadList.iterator();
			while(iter.hasNext()){
				UploadItem item = iter.next();
				// Only status-0 items leave the in-memory list; failed and pending items remain.
				if(item.status==0)
					iter.remove();
			}
		}
	}	
	
	public static void deleteAllFailUploadItem(Context ctx,String userid){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);		
		adapter.open();
		adapter.deleteAllFailUploadItem(userid);
		adapter.close();
		
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> iter=ASUSWebstorage.uploadList.iterator();
			while(iter.hasNext()){
				UploadItem item = iter.next();
				// Positive statuses are removed in memory; 0, -1 and -2 items are kept.
				if(item.status>0)
					iter.remove();
			}
		}		
	}	
		
	
	/**
	 * Writes the status, file name and file id to the row, then mirrors them onto the in-memory
	 * item with the same idx.
	 */
	public static void updateItemStatus(Context ctx,long rowid,int status,String fileName,long fileId){
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"updateItemStatus\r\n\t"+rowid+"/"+status);
		
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.changeItemStatus(rowid, status,fileName,fileId);
		adapter.close();
		
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> iter=ASUSWebstorage.uploadList.iterator();
			while(iter.hasNext()){
				UploadItem item = iter.next();
				
				if(item.idx==rowid){
					item.status=status;
					item.uploadFileName=fileName;
					item.uploadFileId = fileId;
					// Stops at the first match, so a second in-memory item with the same idx keeps
					// its old values.
					break;
				}
			}
		}			
	}
	
	public static void resumeAllFailItems(Context ctx,String userid){
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"resumeAllFailItems\r\n\t"+userid);
		
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.resumeAllFailItems(userid);
		adapter.close();
		
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> iter=ASUSWebstorage.uploadList.iterator();
			while(iter.hasNext()){
				UploadItem item = iter.next();
				
				// In memory every positive status goes back to -1. For example an item at 3
				// becomes -1, while items at 0 or -2 are left alone.
				if(item.status>0){
					item.status=-1;
				}
			}
		}			
	}
	
	/**
	 * Adapter-side, all of the user's rows get the new status. In memory, only items at -1 are
	 * changed: with status -2, a -1 item becomes -2 and a 0 item stays 0.
	 */
	public static void changeAllItemStatus(Context ctx,String userid,int status){
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"changeAllItemStatus\r\n\t"+userid+"/"+status);
		
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.changeAllItemStatus(userid,status);
		adapter.close();
		
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> iter=ASUSWebstorage.uploadList.iterator();
			while(iter.hasNext()){
				UploadItem item = iter.next();
				
				if(item.status==-1){
					item.status=status;
				}				
			}
		}			
	}
	
	//成功的項目排在前面
	public static void reSortUploadList(List<UploadItem> mItems){
		// Null or empty input returns at once and leaves the list untouched.
		if(mItems==null || mItems.isEmpty())
			return;

		// Stable two-way split: status-0 items go to resultList1, all others to resultList2, each
		// keeping its original order. For example statuses [3,0,-1,0] come out as [0,0,3,-1].
		LinkedList<UploadItem> resultList1 = new LinkedList<UploadItem>();
		LinkedList<UploadItem> resultList2 = new LinkedList<UploadItem>();
		int i;
		
		for(i=0;i<mItems.size();i++){
			if(mItems.get(i).status==0)
				resultList1.add(mItems.get(i));
			else
				resultList2.add(mItems.get(i));
		}	
		
		// The caller's list is cleared and refilled, so it must be a mutable list. The same
		// objects are put back, only their order changes.
		mItems.clear();
		for(i=0;i<resultList1.size();i++){
			mItems.add(resultList1.get(i));
		}
		for(i=0;i<resultList2.size();i++){
			mItems.add(resultList2.get(i));
		}		
	}
}
