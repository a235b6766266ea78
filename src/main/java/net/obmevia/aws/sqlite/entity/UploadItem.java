/*
 * Carries one upload-queue entry between the database, the app code and service calls: it is built
 * from parameters when queued, from a Cursor when read back, or from a Parcel when passed across a
 * process boundary. The Cursor constructor, the Parcel constructor and writeToParcel use the same
 * order of twelve fields, which must be kept in step.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One uploadqueue row. The cursor and parcel orders follow UploadQueueListAdapter.TableScheme;
 * percent is neither stored nor parceled.
 */
public class UploadItem implements Parcelable {
	/**
	 * Stays -1 until the row is read back from the database; the parameter constructors never set
	 * it.
	 */
	public long idx = -1;
	public String userid = null;
	public String path = null;
	public String uploadFileName = null;
	public long size = 0;
	public int uptype = 0;
	/**
	 * -999 means the id is not set yet; the upload request sends uploadFolder as the target folder
	 * id.
	 */
	public long uploadFolder = -999;
	public int status = -1;
	public String attr = null;
	public long uploadFileId = -999;
	public int delAfterUpload = 0;
	public int isGroupware = 0;
	/**
	 * Kept only in memory, so after unparceling it is 0 again.
	 */
	public int percent = 0;

	public UploadItem() {
	}

	/**
	 * Leaves idx, status and uploadFileId at their field defaults.
	 */
	public UploadItem(String userid, String path, String uploadFileName, long size,
			int uptype, long uploadFolder, String attr) {
		this.userid = userid;
		this.path = path;
		this.uploadFileName = uploadFileName;
		this.size = size;
		this.uptype = uptype;
		this.uploadFolder = uploadFolder;
		this.attr = attr;
	}

	public UploadItem(String userid, String path, String uploadFileName, long size,
			int uptype, long uploadFolder, String attr, int delAfterUpload, int isGroupware) {
		this(userid, path, uploadFileName, size, uptype, uploadFolder, attr);
		this.delAfterUpload = delAfterUpload;
		this.isGroupware = isGroupware;
	}

	/**
	 * Reads by position, so the query must select the columns in exactly this order.
	 */
	public UploadItem(Cursor cr) {
		int cIndex = -1;
		this.idx = cr.getLong(++cIndex);
		this.userid = cr.getString(++cIndex);
		this.path = cr.getString(++cIndex);
		this.uploadFileName = cr.getString(++cIndex);
		this.size = cr.getLong(++cIndex);
		this.uptype = cr.getInt(++cIndex);
		this.uploadFolder = cr.getLong(++cIndex);
		this.status = cr.getInt(++cIndex);
		this.attr = cr.getString(++cIndex);
		this.uploadFileId = cr.getLong(++cIndex);
		this.delAfterUpload = cr.getInt(++cIndex);
		this.isGroupware = cr.getInt(++cIndex);
	}

	/**
	 * Reads in the order writeToParcel wrote; a mismatch would shift every later field.
	 */
	public UploadItem(Parcel in) {
		this.idx = in.readLong();
		this.userid = in.readString();
		this.path = in.readString();
		this.uploadFileName = in.readString();
		this.size = in.readLong();
		this.uptype = in.readInt();
		this.uploadFolder = in.readLong();
		this.status = in.readInt();
		this.attr = in.readString();
		this.uploadFileId = in.readLong();
		this.delAfterUpload = in.readInt();
		this.isGroupware = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.idx);
		out.writeString(this.userid);
		out.writeString(this.path);
		out.writeString(this.uploadFileName);
		out.writeLong(this.size);
		out.writeInt(this.uptype);
		out.writeLong(this.uploadFolder);
		out.writeInt(this.status);
		out.writeString(this.attr);
		out.writeLong(this.uploadFileId);
		out.writeInt(this.delAfterUpload);
		out.writeInt(this.isGroupware);
	}

	@Override
	public int describeContents() {
		// 0 because the parcel carries no file descriptors.
		return 0;
	}

	public static final Parcelable.Creator<UploadItem> CREATOR = new Parcelable.Creator<UploadItem>() {
		public UploadItem createFromParcel(Parcel in) {
			return new UploadItem(in);
		}

		public UploadItem[] newArray(int size) {
			return new UploadItem[size];
		}
	};
}
