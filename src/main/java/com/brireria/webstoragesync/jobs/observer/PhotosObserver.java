/*
 * Watches media-store changes and, on each notification, calls ASUSWebstorage.photoAutoUpload for
 * the stored user. The class also holds an eligibility pipeline. doUploadFileAction filters a
 * Media record to recent, non-empty camera photos not already queued. addTask then inserts an
 * UploadItem, records the media id in the account settings and asks the bound service to start
 * uploading. lastMediaFile is shared between these two methods so the same path is not queued
 * twice in a row. The readers return the newest or second-newest media-store row as a Media.
 */
package com.brireria.webstoragesync.jobs.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.io.File;

import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class PhotosObserver extends ContentObserver {

	private static final String TAG = "PhotosObserver";
	/**
	 * Path of the file most recently queued, compared case-insensitively.
	 */
	private String lastMediaFile = null;
	private long cloudFolderId = -1;
	private Context context = null;
	/**
	 * Age window in milliseconds (ten minutes) for a photo to count as new.
	 */
	private final int observerTime = 600000;

	public String userid;

	public PhotosObserver(final Context context, final long cloudFolderId,
			final String userid) {
		// With no Handler, onChange runs on whatever thread delivers the notification.
		super(null);
		this.context = context;
		Media media = readFromMediaStore(context,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.cloudFolderId = cloudFolderId;

		this.userid = userid;
		if (media != null) {
			Log.e(TAG, "media not null...");
		} else {
			Log.e(TAG, "media null!!!");
		}
	}

	@Override
	public void onChange(final boolean selfChange) {
		super.onChange(selfChange);
		// selfChange is ignored; every notification triggers an auto-upload pass.
		ASUSWebstorage.photoAutoUpload(context, userid);
	}

	private void doUploadFileAction(final AccSetting accSetting,
			final Media media) {
		long timeDif = 0;
		// File age in milliseconds; a modification time in the future makes it negative, which
		// fails the check below.
		timeDif = System.currentTimeMillis() - media.file.lastModified();

		final String path = media.file.getAbsolutePath();
		Log.d(TAG, "timeDif:" + path + " " + String.valueOf(timeDif));
		long midiaId = media.id;
		// Spins up to 60000 times with no sleep, waiting for a file still being written; if it
		// stays empty, the length test below rejects it.
		if (media.file.exists() && media.file.length() == 0) {
			int count = 0;
			while (count < 60000) {
				count++;
				if (media.file.length() > 0) {
					break;
				}
			}
		}

		// Path tests are lowercase substring matches. "/storage/emulated/0/DCIM/Camera/IMG_1.jpg"
		// passes. "/storage/emulated/0/DCIM/Screenshots/s.png" fails on "screen", and any path
		// containing "temp" or "download" fails the same way.
		if (accSetting.autoUploadPhoto == 1 // 1.要自動上傳的選項開啟
				&& (midiaId != accSetting.photoEndUploadId)
				&& // 2.此張照片還沒新增到柚子的佇列中
				timeDif >= 0 && timeDif < observerTime && // 3.此張照片是新照片(10分鐘以內)
				media.file.exists() // 4.此張照片Sdcard裡面有這個檔案
				&& media.file.length() > 0 // 5.此張照片的檔案大小要大於0
				&& media.file.isFile() && !media.file.isHidden()
				&& (lastMediaFile == null || !lastMediaFile
						.equalsIgnoreCase(path))
				&& (!new File(media.file.getParent(), ".nomedia").exists())
				&& (path.toLowerCase().indexOf("/catch/") == -1)
				&& (path.toLowerCase().indexOf(
						ExternalStorageHandler.getSdRoot()
								+ "/android/data/") == -1)
				&& (path.toLowerCase().indexOf("temp") == -1)
				&& (path.toLowerCase().indexOf("thumbnails") == -1)
				&& (path.toLowerCase().indexOf("download") == -1)
				&& (path.toLowerCase().indexOf("screen") == -1)
				&& (path.toLowerCase().indexOf("/dcim/") > -1
						|| path.toLowerCase().indexOf("/camera/") > -1 || path
						.toLowerCase().indexOf("/photo/") > -1)) {

			// When the file name contains its folder's name, every entry of that folder is queued;
			// otherwise a single file is queued only if it is under 15 seconds old.
			if (media.file.getName().indexOf(
					media.file.getParentFile().getName()) > -1) {
				final File pf = new File(media.file.getParent());
				if (pf.exists() && pf.listFiles() != null
						&& pf.listFiles().length > 0) {
					final File[] sdFiles = pf.listFiles();
					for (final File file : sdFiles) {
						Log.d(TAG, "addTask_01");
						this.addTask(file.getAbsolutePath(), cloudFolderId,
								midiaId, accSetting);
					}
				}
			} else if (timeDif < 15000) {
				Log.d(TAG, "addTask_02");
				this.addTask(path, cloudFolderId, midiaId, accSetting);

			}
			Log.i(TAG, "RecentAdd: " + path);
		} else if (accSetting.autoUploadPhoto == 1
				&& (midiaId != accSetting.photoEndUploadId)
				&& lastMediaFile != null
				&& lastMediaFile.equalsIgnoreCase(path) 
				&& (path.toLowerCase().indexOf("/dcim/") > -1)){
			// The same DCIM path was already queued, so it is only logged and lastMediaFile is set
			// again.
			Log.d(TAG, "NO addTask_01");
			this.debugFunction(accSetting, midiaId, media, path, timeDif);
			lastMediaFile = path;
		} else {
			Log.d(TAG, "SkipAdd: " + path);
			this.debugFunction(accSetting, midiaId, media, path, timeDif);
		}

	}

	@SuppressWarnings("resource")
	private Media readFromMediaStore(final Context context, final Uri uri) {
		final String[] mediaColumns = { MediaStore.Files.FileColumns._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Files.FileColumns.MIME_TYPE };
		final Cursor cursor = context.getContentResolver().query(uri,
				mediaColumns, null, null,
				MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		Media m = null;
		long idColumn = 0;
		String mime = "";
		if (cursor != null) {
			if (cursor.moveToNext()) {
				int column_index_data = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String image_path = cursor.getString(column_index_data);
				int column_index_mime_type = cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
				idColumn = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
				mime = cursor.getString(column_index_mime_type);
				m = new Media(idColumn, new File(image_path), mime);
			}
			cursor.close();
		} else {
			Log.d(TAG, "readFromMediaStore, cursor==null");
		}
		return m;
	}

	@SuppressWarnings("resource")
	private Media readFromLastMediaStore(final Context context, final Uri uri) {
		final Cursor cursor = context.getContentResolver().query(uri, null,
				null, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		Media m = null;
		long idColumn = 0;
		String mime = "";
		if (cursor != null) {
			if (cursor.moveToNext() && cursor.moveToNext()) {
				int column_index_data = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String image_path = cursor.getString(column_index_data);
				int column_index_mime_type = cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
				idColumn = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
				mime = cursor.getString(column_index_mime_type);
				m = new Media(idColumn, new File(image_path), mime);
			}
			cursor.close();
		} else {
			Log.d(TAG, "readFromMediaStore, cursor==null");
		}
		return m;
	}

	/**
	 * The item's user comes from getApiCfg("0"), not from the userid field. uptype 6 marks it as
	 * an auto-upload source, and delAfterUpload 0 keeps the local file.
	 */
	private void addTask(final String file, final long cloudFolderId,
			final long mediaId, final AccSetting accSetting) {
		Log.d(TAG, "addTask function execute");
		final String fn = file.substring(file.lastIndexOf("/") + 1);
		Log.d(TAG, "addTask " + fn + " / " + cloudFolderId);
		final File f = new File(file);

		final UploadItem ui = new UploadItem();
		ui.path = f.getAbsolutePath();
		ui.uploadFileName = f.getName();
		ui.size = f.length();
		ui.uptype = 6;
		ui.userid = ASUSWebstorage.getApiCfg("0").userid;
		ui.uploadFolder = cloudFolderId;
		ui.delAfterUpload = 0;
		Log.d("TAG", "upload task insert start");
		UploadQueueHelper.insertUploadItem(context, ui);
		// Set right after insertion, even if the service cannot be reached below.
		lastMediaFile = file;
		Log.d("TAG", "upload task insert end");

		// upload procress, has been insert to upload queue
		if (ASUSWebstorage.awsInterface == null) { // rebind aws interface
			final ASUSWebstorage asw = (ASUSWebstorage) context
					.getApplicationContext();
			asw.doBindAWSService();
		}
		// If binding has not produced an interface, the item stays queued and photoEndUploadId is
		// left unchanged.
		if (ASUSWebstorage.awsInterface != null) {
			Log.d(TAG, "start upload");
			try {
				// The media id is saved before startUpload, so doUploadFileAction's id check skips
				// this photo later.
				accSetting.photoEndUploadId = mediaId;
				AccSettingHelper.updateMediaAutoUpload(context, accSetting);
				ASUSWebstorage.awsInterface.startUpload(false);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, String.valueOf(e.getMessage()));
			}

		} else {
			Log.e(TAG, "awsInterface NULL");
		}

		Log.d(TAG, "addTask function execute end");
	}

	/**
	 * Logs, one boolean per line in the same order, the individual eligibility conditions of
	 * doUploadFileAction, so a skipped photo shows which test failed.
	 */
	private void debugFunction( final AccSetting accSetting , final long midiaId , final Media media , final String path ,final long timeDif){
		Log.d(TAG, (accSetting.autoUploadPhoto == 1) + "");
		Log.d(TAG, (midiaId != accSetting.photoEndUploadId) + "");
		Log.d(TAG, (timeDif >= 0) + "");
		Log.d(TAG, (timeDif < observerTime) + "");
		Log.d(TAG, media.file.exists() + "");
		Log.d(TAG, "File length is > 0: " + (media.file.length() > 0) + "");
		if (media.file.length() <= 0) {
			Log.i(TAG, media.file.length() + "");
		}
		Log.d(TAG, media.file.isFile() + "");
		Log.d(TAG, (media.file.isHidden() == false) + "");
		Log.d(TAG, (lastMediaFile == null || !lastMediaFile
				.equalsIgnoreCase(path))
				+ "");
		Log.d(TAG,
				(!new File(media.file.getParent(), ".nomedia").exists()) + "");
		Log.d(TAG, (path.toLowerCase().indexOf("/catch/") == -1) + "");
		Log.d(TAG, (path.toLowerCase().indexOf("/sdcard/android/data/") == -1)
				+ "");
		Log.d(TAG, (path.toLowerCase().indexOf("temp") == -1) + "");
		Log.d(TAG, (path.toLowerCase().indexOf("thumbnails") == -1) + "");
		Log.d(TAG, (path.toLowerCase().indexOf("download") == -1) + "");
		Log.d(TAG, (path.toLowerCase().indexOf("screen") == -1) + "");
		Log.d(TAG,
				(path.toLowerCase().indexOf("/dcim/") > -1
						|| path.toLowerCase().indexOf("/camera/") > -1 || path
						.toLowerCase().indexOf("/photo/") > -1)
						+ "");

	}

	/**
	 * Requires lastMediaFile to be non-null, since it is dereferenced directly.
	 */
	private void debugFunctionNoAddTask( final AccSetting accSetting , final long midiaId , final String path ){
		Log.d(TAG, "No addTask");
		Log.d(TAG, (midiaId != accSetting.photoEndUploadId) + "");
		Log.d(TAG, lastMediaFile.equalsIgnoreCase(path)+ "");
		Log.d(TAG, (path.toLowerCase().indexOf("/dcim/") > -1) + "");
	}

}
