/*
 * Holds one account's browsing, upload-folder and auto-upload settings, either loaded by position
 * from a database row or built with defaults. Folder ids default to -999. offlineRootStr defaults
 * to the current recentChangeIdInDb of ASUSWebstorage.offlineObj, read when the object is
 * constructed.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class AccSetting {
	public String userid= null;
	public int browseSort= 1;
	public int browseSortByDesc= 0;
	
	public String quickUploadFolderName;
	public String recentUploadFolderName;
	/**
	 * Field initializers run in every constructor, including the Cursor one, so
	 * ASUSWebstorage.offlineObj must be non-null before any AccSetting is created.
	 */
	public String offlineRootStr=String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb);
	public String filefilter= null;
	public long shareCollectionFolder= -999L;
	public long quickUploadFolder= -999L;
	public long recentUploadFolder = -999L;
	public int autoUploadPhoto= 0;
	public int autoUploadVideo= 0;
	public int uploadOldMedia= 0;
	public long photoStartUploadId=0L;
	public long photoEndUploadId=0L;
	public long photoUploadFolder= -999L;
	public long videoStartUploadId=0L;
	public long videoEndUploadId=0L;
	public long videoUploadFolder= -999L;
	public int firstAutoUpload=0;
	public String navigate=null;
	public PackageFeatureList packageFeatureList=new PackageFeatureList();
	
	
	public AccSetting(){
		
	}
	
	/**
	 * Only this constructor gives packageFeatureList the user id; the others keep a list whose
	 * userid is null.
	 */
	public AccSetting(String userid){
		this.userid=userid;
		packageFeatureList=new PackageFeatureList(this.userid);
	}
	
	public AccSetting(String userid, int browsesort, int browseSortByDesc, long quickUploadFolder, String offlineRootStr, String filefilter, long shareCollectionFolder){
		this.userid=userid;
		this.browseSort=browsesort;
		this.browseSortByDesc=browseSortByDesc;
		this.quickUploadFolder = quickUploadFolder;
		this.offlineRootStr=offlineRootStr;
		this.filefilter=filefilter;
		this.shareCollectionFolder=shareCollectionFolder;
	}

	/**
	 * Columns are read by position 0 to 20, so the query must select exactly these 21 columns in
	 * this order, with the cursor already on a row. For example, recentUploadFolder is column 8
	 * and its name is column 9.
	 */
	public AccSetting(Cursor cr){
		int cIndex=-1;
		this.userid = cr.getString(++cIndex);
		this.browseSort = cr.getInt(++cIndex);
		this.browseSortByDesc = cr.getInt(++cIndex);
		this.quickUploadFolder = cr.getLong(++cIndex);
		this.offlineRootStr = cr.getString(++cIndex);
		this.filefilter = cr.getString(++cIndex);
		this.shareCollectionFolder = cr.getLong(++cIndex);
		this.quickUploadFolderName=cr.getString(++cIndex);
		this.recentUploadFolder= cr.getLong(++cIndex);
		this.recentUploadFolderName=cr.getString(++cIndex);
		this.autoUploadPhoto= cr.getInt(++cIndex);
		this.autoUploadVideo= cr.getInt(++cIndex);
		this.uploadOldMedia= cr.getInt(++cIndex);
		this.photoStartUploadId=cr.getLong(++cIndex);
		this.photoEndUploadId=cr.getLong(++cIndex);
		this.photoUploadFolder= cr.getLong(++cIndex);
		this.videoStartUploadId=cr.getLong(++cIndex);
		this.videoEndUploadId=cr.getLong(++cIndex);
		this.videoUploadFolder= cr.getLong(++cIndex);
		this.navigate=cr.getString(++cIndex);
		this.firstAutoUpload=cr.getInt(++cIndex);
	}
	
	@Override
	public String toString() {
		// Lists only a subset of the fields, leaving out the upload ids, the folder names and
		// navigate.
		String ret = "userid=" + this.userid
				+ "\nbrowsesort=" + this.browseSort
				+ "\nbrowseSortByDesc=" + this.browseSortByDesc
				+ "\nquickUploadFolder=" + this.quickUploadFolder
				+ "\nautoUploadPhoto="+ this.autoUploadPhoto
				+ "\nphotoUploadFolder="+ this.photoUploadFolder
				+ "\nfilefilter="+ this.filefilter
				+ "\nshareCollectionFolder="+ this.shareCollectionFolder;

		return ret;
	}
	
	/**
	 * Sets filefilter to an empty string rather than null and leaves the folder and upload fields
	 * untouched.
	 */
	public void resetOfflineSetting(){
		this.userid=null;
		this.offlineRootStr=null;
		this.filefilter="";
	}
}
