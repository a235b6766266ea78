/*
 * Prepares automatic photo upload for the account stored under "0": it records the highest
 * MediaStore image id as photoEndUploadId and, when autoUploadOldData is set, queues existing
 * camera photos for upload. Images are read through one cursor sorted by _id; the last row sets
 * the end id, and a full pass filters each path before an UploadItem is inserted. Afterwards the
 * start and end ids are adjusted, the AccSetting is saved through AccSettingHelper, and the task
 * returns 1.
 */
package net.obmevia.aws.ansytask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;

import java.io.File;

import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class InitAutoUploadTask extends AWSBaseBaseAsynTask {
	public String userid;
	public Context ctx;
	AsyncTask task = this;
    public boolean autoUploadOldData = false;

	public InitAutoUploadTask(Context ctx, boolean autoUploadOldData) {
		task = this;
        this.autoUploadOldData=autoUploadOldData;
		this.ctx=ctx;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// Requires a stored config under "0" and settings for its user; both are used without null
		// checks.
		userid = ASUSWebstorage.getApiCfg("0").userid;
		AccSetting accSetting=ASUSWebstorage.getAccSetting(userid);
		
		ContentResolver cr = ctx.getContentResolver();
		// Ascending _id order lets moveToLast give the newest id and makes the later loop run from
		// oldest to newest.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA ,"_id"},
                MediaStore.Images.Media.DATE_ADDED + "<?",
                new String[]{System.currentTimeMillis() + ""},
                "_id");
		if (cursor!=null) {
			// With no images, photoEndUploadId keeps its stored value.
			if (cursor.moveToLast()) {
				accSetting.photoEndUploadId=cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			}
		}

        if (autoUploadOldData) {
            publishProgress(new Integer[]{0});
            accSetting.photoStartUploadId=0;
            // Stays -1 unless the loop visits a row; after the loop it holds the last _id seen,
            // which is the largest.
            long iimg_lib_id = -1;

            if (cursor!=null) {
                // 遍历所有图片
                if (cursor.moveToFirst()) {
                    do {
                        // 获取图片的路径
                        String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        int img_lib_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                        if (ASUSWebstorage.DEBUG) Log.d("Image_lib_id", String.valueOf(img_lib_id));

                        iimg_lib_id=img_lib_id;
                        File f = new File(imgPath);

                        String path = f.getAbsolutePath();
                        // An image qualifies only if its id is at most the end id, its folder has
                        // no .nomedia file, its lowercased path contains none of the excluded
                        // fragments but does contain /dcim/, /camera/ or /photo/, and it is a
                        // visible, non-empty regular file. For example,
                        // /storage/emulated/0/DCIM/Camera/IMG_1.jpg passes, while a path under
                        // Pictures/Screenshots fails on "screen".
                        if (img_lib_id<=accSetting.photoEndUploadId
                                && (new File(f.getParent(), ".nomedia")).exists() == false
                                && path.toLowerCase().indexOf("/catch/")==-1
                                && path.toLowerCase().indexOf(ExternalStorageHandler.getSdRoot() + "/android/data/")==-1
                                && path.toLowerCase().indexOf("temp")==-1
                                && path.toLowerCase().indexOf("thumbnails")==-1
                                && path.toLowerCase().indexOf("download")==-1
                                && path.toLowerCase().indexOf("screen")==-1
                                && (path.toLowerCase().indexOf("/dcim/") > -1
                                || path.toLowerCase().indexOf("/camera/") > -1
                                || path.toLowerCase().indexOf("/photo/") > -1 )
                                && f.exists()
                                && f.length()>0
                                && f.isFile()
                                && f.isHidden()==false) {
                            UploadItem ui = new UploadItem();
                            ui.path = f.getAbsolutePath();
                            ui.uploadFileName = f.getName();
                            ui.size = f.length();
                            // Queued as upload type 3 into the user's photo upload folder; the
                            // source file is kept after upload.
                            ui.uptype = 3;
                            ui.userid = userid;
                            ui.uploadFolder=accSetting.photoUploadFolder;
                            ui.delAfterUpload=0;
                            UploadQueueHelper.insertUploadItem(ctx.getApplicationContext(), ui);
                        }
                    } while (cursor.moveToNext());
                }
            }

            // When uploadOldMedia is 1, the start stays at 0; otherwise the end id is raised to
            // the last id seen if that is higher.
            if (accSetting.uploadOldMedia == 1) {
                accSetting.photoStartUploadId = 0;
            } else if (iimg_lib_id > 0 && iimg_lib_id>accSetting.photoEndUploadId) {
                accSetting.photoEndUploadId = iimg_lib_id;
            }else if (iimg_lib_id<0){
                if (cursor != null) cursor.close();
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, "_id"},
                        MediaStore.Images.Media.DATE_ADDED + "<?",
                        new String[]{System.currentTimeMillis() + ""},
                        "_id DESC limit 0,1 ");
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        accSetting.photoEndUploadId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    }
                }
            }

            publishProgress(new Integer[]{100});
        }
		// Closes whichever cursor is current: the first one or the one queried again above.
		if (cursor != null) cursor.close();
		AccSettingHelper.updateMediaAutoUpload(ctx.getApplicationContext(),accSetting);
		// The result is 1 on every path.
		return 1;
	}


}
