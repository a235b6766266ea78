/*
 * Describes one file download for a user, filled from a database row, from constructor arguments,
 * or from a Parcel so it can pass between processes. The Cursor constructor, readFromParcel and
 * writeToParcel each walk the same eleven fields in the same order. percent is in none of them, so
 * it starts at 0 after any of these paths.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable{
	public static int PRIVACY_RISK = 9866;
	/**
	 * Stays -1 unless the item is loaded from a row or from a Parcel that carries an index.
	 */
	public long idx = -1;
	public String userid = null;
	public int areaid = 0;
	public long fileid = -999;
	public String savepath = null;
	public String filename = null;
	public long size = 0;
	public long fileuploadtime = 0;
	public int status=-1;
	public int percent=0;
	public int autoRename=1;
	public int notifyOpenFile = 1;
	
	public DownloadItem(){
		
	}
	/**
	 * Leaves autoRename and notifyOpenFile at their default of 1 and status at -1.
	 */
	public DownloadItem(String userid, int areaid, long fileid,
			String savepath, String filename, long size, long fileuploadtime){
		this.userid=userid;
		this.areaid=areaid;
		this.fileid = fileid;
		this.savepath =savepath;
		this.filename = filename;
		this.size = size;
		this.fileuploadtime = fileuploadtime;
	}
	
	public DownloadItem(String userid, int areaid, long fileid,
			String savepath, String filename, long size, long fileuploadtime, int autoRename, int notifyOpenFile){
		this.userid=userid;
		this.areaid=areaid;
		this.fileid = fileid;
		this.savepath =savepath;
		this.filename = filename;
		this.size = size;
		this.fileuploadtime = fileuploadtime;
		this.autoRename=autoRename;
		this.notifyOpenFile=notifyOpenFile;
	}

	/**
	 * Reads columns 0 to 10 by position, so the query must return them in exactly this order.
	 */
	public DownloadItem(Cursor cr){
		int cIndex=-1;
		this.idx = cr.getLong(++cIndex);
		this.userid = cr.getString(++cIndex);
		this.areaid = cr.getInt(++cIndex);
		this.fileid = cr.getLong(++cIndex);
		this.savepath = cr.getString(++cIndex);
		this.filename = cr.getString(++cIndex);
		this.size = cr.getLong(++cIndex);
		this.fileuploadtime = cr.getLong(++cIndex);
		this.status=cr.getInt(++cIndex);
		this.autoRename=cr.getInt(++cIndex);
		this.notifyOpenFile=cr.getInt(++cIndex);
	}
	
	@Override
	public String toString(){
		String ret = "idx=" + this.idx
				+ "\nuserid=" + this.userid
				+ "\nareaid=" + this.areaid
				+ "\nfileid=" + this.fileid
				+ "\nsavepath=" + this.savepath
				+ "\nfilename=" + this.filename
				+ "\nsize=" + this.size
				+ "\nfileuploadtime=" + this.fileuploadtime
				+ "\nstatus=" +this.status
				+ "\nautoRename="+this.autoRename
				+ "\nnotifyOpenFile="+this.notifyOpenFile;
		return ret;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads must follow the exact order that writeToParcel writes. Swapping two reads of the same
	 * type silently mixes up fields instead of failing.
	 */
	public void readFromParcel(Parcel in) {
	    this.idx = in.readLong();
	    this.userid = in.readString();
	    this.areaid = in.readInt();
	    this.fileid = in.readLong();
	    this.savepath = in.readString();
	    this.filename = in.readString();
	    this.size = in.readLong();
	    this.fileuploadtime = in.readLong();
	    this.status = in.readInt();
	    this.autoRename=in.readInt();
	    this.notifyOpenFile=in.readInt();
		}
	
	/**
	 * Parcel unpacking looks up this static field by name to rebuild single items and arrays of
	 * them.
	 */
	public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
    
    public DownloadItem(Parcel in){
    	readFromParcel(in);
    }
	/**
	 * flags is ignored, and all eleven fields are written every time.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.idx);
		out.writeString(this.userid);
		out.writeInt(this.areaid);
		out.writeLong(this.fileid);
		out.writeString(this.savepath);
		out.writeString(this.filename);
		out.writeLong(this.size);
		out.writeLong(this.fileuploadtime);
		out.writeInt(this.status);
		out.writeInt(this.autoRename);
		out.writeInt(this.notifyOpenFile);
	}
}
