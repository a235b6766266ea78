/*
 * Keeps the accsetting table, one row per user id, through the db handle inherited from DBAdapter.
 * Reads return raw cursors that the caller must close and pass to AccSetting(Cursor). Writes fill
 * ContentValues for a subset of columns, and updates go through one helper keyed by id. None of
 * these methods opens or closes the database, so the caller has to wrap them in open() and
 * close(), as AccInfoHelper does with its DBAdapter.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.obmevia.aws.sqlite.entity.AccSetting;

/**
 * Access layer for accsetting. Cursors list the columns in the order AccSetting(Cursor) reads
 * them, which skips recentautouploadfolder.
 */
public class AccSettingAdapter extends DBAdapter {
	private static final String DATABASE_TABLE = "accsetting";
	private static final String KEY_ID = "id";
	/**
	 * Positional: AccSetting(Cursor) reads by index, so reordering, adding or removing a name here
	 * shifts every later field it reads.
	 */
	private static final String[] TableScheme = new String[] {
		KEY_ID, "browsesort", "browsesortbydesc", "quickuploadfolder", "offlinerootid", "filefilter",
		"sharecollectionfolder", "quickuploadfoldername", "recentuploadfolder", "recentuploadfoldername",
		"autouploadphoto", "autouploadvideo", "uploadoldmedia", "photostartuploadid", "photoenduploadid",
		"photouploadfolder", "videostartuploadid", "videoenduploadid", "videouploadfolder", "navigate",
		"firstautoupload"
	};

	public AccSettingAdapter(Context ctx) {
		super(ctx);
	}

	public Cursor getSetting(String userid) {
		// The user id is bound as a selection argument, so no quoting is needed.
		return db.query(DATABASE_TABLE, TableScheme, KEY_ID + "=?", new String[]{userid}, null, null, null);
	}

	public Cursor getSetting() {
		// Returns the settings of every user, in no defined order.
		return db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);
	}

	public long insertSetting(String userid, int browseSort, int browseSortByDesc, long quickUploadFolder,
			String offlineRootStr, String filefilter, long shareCollectionFolder, String quickUploadFolderName,
			long recentUploadFolder, String recentUploadFolderName, String navigate, int firstAutoUpload) {
		// Only these columns are set; the media auto-upload columns and recentautouploadfolder get
		// the table's defaults. The result is the new row id, or -1 on failure.
		ContentValues cv = new ContentValues();
		cv.put(KEY_ID, userid);
		cv.put("browsesort", browseSort);
		cv.put("browsesortbydesc", browseSortByDesc);
		cv.put("quickuploadfolder", quickUploadFolder);
		cv.put("offlinerootid", offlineRootStr);
		cv.put("filefilter", filefilter);
		cv.put("sharecollectionfolder", shareCollectionFolder);
		cv.put("quickuploadfoldername", quickUploadFolderName);
		cv.put("recentuploadfolder", recentUploadFolder);
		cv.put("recentuploadfoldername", recentUploadFolderName);
		cv.put("navigate", navigate);
		cv.put("firstautoupload", firstAutoUpload);
		return db.insert(DATABASE_TABLE, null, cv);
	}

	/**
	 * Writes every column that AccSetting(Cursor) reads except id, keyed by s.userid;
	 * recentautouploadfolder is not touched.
	 */
	public long updateSetting(AccSetting s) {
		ContentValues cv = new ContentValues();
		cv.put("browsesort", s.browseSort);
		cv.put("browsesortbydesc", s.browseSortByDesc);
		cv.put("quickuploadfolder", s.quickUploadFolder);
		cv.put("offlinerootid", s.offlineRootStr);
		cv.put("filefilter", s.filefilter);
		cv.put("sharecollectionfolder", s.shareCollectionFolder);
		cv.put("quickuploadfoldername", s.quickUploadFolderName);
		cv.put("recentuploadfolder", s.recentUploadFolder);
		cv.put("recentuploadfoldername", s.recentUploadFolderName);
		cv.put("autouploadphoto", s.autoUploadPhoto);
		cv.put("autouploadvideo", s.autoUploadVideo);
		cv.put("uploadoldmedia", s.uploadOldMedia);
		cv.put("photostartuploadid", s.photoStartUploadId);
		cv.put("photoenduploadid", s.photoEndUploadId);
		cv.put("photouploadfolder", s.photoUploadFolder);
		cv.put("videostartuploadid", s.videoStartUploadId);
		cv.put("videoenduploadid", s.videoEndUploadId);
		cv.put("videouploadfolder", s.videoUploadFolder);
		cv.put("navigate", s.navigate);
		cv.put("firstautoupload", s.firstAutoUpload);
		// Returns the number of rows changed; 0 when no row has that user id, and in that case
		// nothing is inserted.
		return update(s.userid, cv);
	}

	public long updateOfflineSetting(String userid, String offlineRootStr, String filefilter) {
		ContentValues cv = new ContentValues();
		cv.put("offlinerootid", offlineRootStr);
		cv.put("filefilter", filefilter);
		return update(userid, cv);
	}

	/**
	 * Both sort values are written in one statement, so they never disagree.
	 */
	public long updateBrowseSort(String userid, int browseSort, int browseSortByDesc) {
		ContentValues cv = new ContentValues();
		cv.put("browsesort", browseSort);
		cv.put("browsesortbydesc", browseSortByDesc);
		return update(userid, cv);
	}

	public long updateQuickUploadSetting(String userid, long folder, String folderName) {
		ContentValues cv = new ContentValues();
		cv.put("quickuploadfolder", folder);
		cv.put("quickuploadfoldername", folderName);
		return update(userid, cv);
	}

	/**
	 * The folder id and its name are written together, so the stored name matches the folder.
	 */
	public long updateRecentUploadSetting(String userid, long folder, String folderName) {
		ContentValues cv = new ContentValues();
		cv.put("recentuploadfolder", folder);
		cv.put("recentuploadfoldername", folderName);
		return update(userid, cv);
	}

	/**
	 * Sets the auto-upload flags, the photo and video id ranges and their folders in one
	 * statement, so they all change together.
	 */
	public long updateMediaAutoUpload(String userid, int autoUploadPhoto, int autoUploadVideo, int uploadOldMedia,
			long photoStartUploadId, long photoEndUploadId, long photoUploadFolder,
			long videoStartUploadId, long videoEndUploadId, long videoUploadFolder, int firstAutoUpload) {
		ContentValues cv = new ContentValues();
		cv.put("autouploadphoto", autoUploadPhoto);
		cv.put("autouploadvideo", autoUploadVideo);
		cv.put("uploadoldmedia", uploadOldMedia);
		cv.put("photostartuploadid", photoStartUploadId);
		cv.put("photoenduploadid", photoEndUploadId);
		cv.put("photouploadfolder", photoUploadFolder);
		cv.put("videostartuploadid", videoStartUploadId);
		cv.put("videoenduploadid", videoEndUploadId);
		cv.put("videouploadfolder", videoUploadFolder);
		cv.put("firstautoupload", firstAutoUpload);
		return update(userid, cv);
	}

	public boolean deleteSetting(String userid) {
		// True only when a row for that user existed and was removed.
		return db.delete(DATABASE_TABLE, KEY_ID + "=?", new String[]{userid}) > 0;
	}

	private long update(String userid, ContentValues cv) {
		// Every update path ends here; the row is chosen by id alone.
		return db.update(DATABASE_TABLE, cv, KEY_ID + "=?", new String[]{userid});
	}
}
