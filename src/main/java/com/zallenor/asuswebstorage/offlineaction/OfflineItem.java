/*
 * Holds one offline file record and converts it between three forms. It crosses process boundaries
 * as a Parcelable, becomes the FsInfo shape used by browse code through changeToFsInfo, and is
 * saved to and restored from the "aws" shared preferences as the last saved item. writeToParcel
 * and readFromParcel must keep the same field order. The keys written by
 * setDataToNowSharedPreferenced must match the literal keys read back in getLastOfflineItem.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.handler.entity.FsInfo;

public class OfflineItem implements Parcelable{
	
	public static final int TYPE_ADD = 0;
	public static final int TYPE_REMOVE = 1;
	
	// 還沒開始下載
	public static final int DOWNLOAD_PREPARE_TO_QUEUE = 0;
	// 已經下載完成
	public static final int DOWNLOAD_SUCCESS = 1;
	// 等待佇列清空可以犧動的狀態，使用者不需知道
	public static final int DOWNLOAD_IN_QUEUE = -1;
	// 超過下載限制，該檔案無法下載
	public static final int DOWNLOAD_OVER_LIMIT = -2;
	
	/**
	 * Android uses this to rebuild items through the Parcel constructor, which delegates to
	 * readFromParcel.
	 */
	public static final Parcelable.Creator<OfflineItem> CREATOR = new Parcelable.Creator<OfflineItem>() {
		@Override
		public OfflineItem createFromParcel(Parcel source) {
			return new OfflineItem(source);
		}
		@Override
		public OfflineItem[] newArray(int size) {
			return new OfflineItem[size];
		}
	};
	
	/**
	 * Preference keys used when saving; getLastOfflineItem reads the same strings written as
	 * literals, so any change here must be matched there, including the trailing space in
	 * KEY_CONTRIBUTE.
	 */
	private final String KEY_FS_ITEM_ID = "fsItemId";
	private final String KEY_USER_ID = "userId";
	private final String KEY_ITEM_NAME = "itemName";
	private final String KEY_PATH = "path";
	private final String KEY_PARENT = "parent";
	private final String KEY_TYPE = "type";
	private final String KEY_MODIFYTIME = "modifyTime";
	private final String KEY_IS_ORIGINALDELETED = "isOriginalDeleted";
	private final String KEY_IS_MARKED = "isMarked";
	private final String KEY_IS_BACKUP = "isBackup";
	private final String KEY_MEDIA_TYPE = "mediaType";
	private final String KEY_LAST_UPDATE_TIME = "lastUpdateTime";
	private final String KEY_IS_PUBLIC = "isPublic";
	private final String KEY_IS_GROUPAWARE = "Groupaware";
	private final String KEY_DOWNLOAD_STATUS = "downloadStatus";
	private final String KEY_EVENT_TYPE = "eventType";
	private final String KEY_CHANGE_SEQ = "change_seq";
	private final String KEY_IS_OWNER = "is_owner";
	private final String KEY_OWNER = "owner";
	private final String KEY_CONTRIBUTE = "contribute ";
	
	public String fsItemId;
	public String userId;
	public String itemName;
	public String path; //current user local path
	public String parent;
	public int type;
	/**
	 * changeToFsInfo passes this on as the creation time.
	 */
	public long modifyTime;
	public int isOriginalDeleted;
	/**
	 * changeToFsInfo treats 1 as starred and every other value as not starred.
	 */
	public int isMarked;
	public int isBackup;
	public int mediaType;
	public long lastUpdateTime;
	//1:新增/2:刪除/3:重新命名/0:未知
	public int eventType;
	//0:不公開/1:公開
	public int isPublic;
	public int isGroupaware;
	/**
	 * Holds the DOWNLOAD_ constants above; for example, -1 means DOWNLOAD_IN_QUEUE.
	 */
	public int downloadStatus;
	/**
	 * The full constructor sets this to -1; readFromParcel and getLastOfflineItem restore a stored
	 * value.
	 */
	public int chgseq;
	// Owner: 1 Contribute: 0
	public int isOwner;
	public String owner;
	public String contribute;
		
	/**
	 * Leaves every field at its Java default; getLastOfflineItem can then fill it from
	 * preferences.
	 */
	public OfflineItem() {}
	
	public OfflineItem(Parcel p) {
		readFromParcel(p);
	}
	
	/**
	 * Takes every field except chgseq. downloadStatus comes last in the arguments even though it
	 * sits earlier in the field and parcel order.
	 */
	public OfflineItem(String fsItemId, String userId, String itemName,
			String path, String parent, int type, long modifyTime,
			int isOriginalDeleted, int isMarked, int isBackup, int mediaType,
			long lastUpdateTime, int eventType, int isPublic, int isGroupaware, 
			int isOwner, String owner, String contribute,  int downloadStatus) {
		super();
		this.fsItemId = fsItemId;
		this.userId = userId;
		this.itemName = itemName;
		this.path = path;
		this.parent = parent;
		this.type = type;
		this.modifyTime = modifyTime;
		this.isOriginalDeleted = isOriginalDeleted;
		this.isMarked = isMarked;
		this.isBackup = isBackup;
		this.mediaType = mediaType;
		this.lastUpdateTime = lastUpdateTime;
		this.eventType = eventType;
		this.isPublic = isPublic;
		this.isGroupaware = isGroupaware;
		this.downloadStatus = downloadStatus;
		this.chgseq = -1;
		this.isOwner = isOwner;
		this.owner = owner;
		this.contribute = contribute;
	}		
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fsItemId);
		dest.writeString(userId);
		dest.writeString(itemName);
		dest.writeString(path);
		dest.writeString(parent);
		dest.writeInt(type);
		dest.writeLong(modifyTime);
		dest.writeInt(isOriginalDeleted);
		dest.writeInt(isMarked);
		dest.writeInt(isBackup);
		dest.writeInt(mediaType);
		dest.writeLong(lastUpdateTime);
		dest.writeInt(eventType);
		dest.writeInt(isPublic);
		dest.writeInt(isGroupaware);
		dest.writeInt(downloadStatus);
		dest.writeInt(chgseq);
		dest.writeInt(isOwner);
		dest.writeString(owner);
		dest.writeString(contribute);
	}

	/**
	 * Counterpart of writeToParcel; it must read the same types in the same order.
	 */
	public void readFromParcel(Parcel in) {
		fsItemId = in.readString();
		userId = in.readString();
		itemName = in.readString();
		path = in.readString();
		parent = in.readString();
		type = in.readInt();
		modifyTime = in.readLong();
		isOriginalDeleted = in.readInt();
		isMarked = in.readInt();
		isBackup = in.readInt();
		mediaType = in.readInt();
		lastUpdateTime = in.readLong();
		eventType = in.readInt();
		isPublic = in.readInt();
		isGroupaware = in.readInt();
		downloadStatus = in.readInt();
		chgseq = in.readInt();
		isOwner = in.readInt();
		owner = in.readString();
		contribute = in.readString();
	}

	/**
	 * Copies fields into a new FsInfo. Int flags become text through Integer.toString, modifyTime
	 * becomes the attribute's creation time and isMarked == 1 becomes isStarred. The icon is
	 * derived from the display name and entry type, so it must be set after both.
	 */
	public FsInfo changeToFsInfo() {
		FsInfo fs = new FsInfo();
		fs.attribute = new Attribute();
		
		fs.id = this.fsItemId;
		fs.display = this.itemName;
		fs.parent = this.parent;
		fs.entryType = FsInfo.EntryType.getType(this.type);
		fs.attribute.setCreationtime(Long.toString(this.modifyTime));
		fs.isorigdeleted = Integer.toString(this.isOriginalDeleted);
		fs.isStarred = this.isMarked == 1;
		fs.isbackup = Integer.toString(this.isBackup);
		fs.ispublic = Integer.toString(this.isPublic);
		fs.isgroupaware = this.isGroupaware;
		fs.icon = fs.getBrowseRawIcon(fs.display, fs.entryType);
		fs.localFilePath = this.path;
		fs.isowner = Integer.toString(this.isOwner);
		fs.contributor = this.contribute;
		return fs;
	}

	/**
	 * Saves every field under the KEY_ constants in the "aws" preferences, committing each value
	 * separately, so getLastOfflineItem can later rebuild this item.
	 */
	public void setDataToNowSharedPreferenced(Context context) {
		SharedPreferences sp = context.getSharedPreferences("aws", 0);
		sp.edit().putString(KEY_FS_ITEM_ID, this.fsItemId).commit();
		sp.edit().putString(KEY_USER_ID, this.userId).commit();
		sp.edit().putString(KEY_ITEM_NAME, this.itemName).commit();
		sp.edit().putString(KEY_PATH, this.path).commit();
		sp.edit().putString(KEY_PARENT, this.parent).commit();
		sp.edit().putInt(KEY_TYPE, this.type).commit();
		sp.edit().putLong(KEY_MODIFYTIME, this.modifyTime).commit();
		sp.edit().putInt(KEY_IS_ORIGINALDELETED, this.isOriginalDeleted).commit();
		sp.edit().putInt(KEY_IS_MARKED, this.isMarked).commit();
		sp.edit().putInt(KEY_IS_BACKUP, this.isBackup).commit();
		sp.edit().putInt(KEY_MEDIA_TYPE, this.mediaType).commit();
		sp.edit().putLong(KEY_LAST_UPDATE_TIME, this.lastUpdateTime).commit();
		sp.edit().putInt(KEY_EVENT_TYPE, this.eventType).commit();
		sp.edit().putInt(KEY_IS_PUBLIC, this.isPublic).commit();
		sp.edit().putInt(KEY_IS_GROUPAWARE, this.isGroupaware).commit();
		sp.edit().putInt(KEY_DOWNLOAD_STATUS, this.downloadStatus).commit();
		sp.edit().putInt(KEY_CHANGE_SEQ, this.chgseq).commit();
		sp.edit().putInt(KEY_IS_OWNER, this.isOwner).commit();
		sp.edit().putString(KEY_OWNER, this.owner).commit();
		sp.edit().putString(KEY_CONTRIBUTE, this.contribute).commit();
	}

	/**
	 * Fills this object from the "aws" preferences only when a saved fsItemId exists; otherwise
	 * the fields stay as they were. It always returns this, never null. Missing numbers default to
	 * -1, except isOwner, which defaults to 1.
	 */
	public OfflineItem getLastOfflineItem(Context context) {
		SharedPreferences sp = context.getSharedPreferences("aws", 0);
		String lastId = sp.getString("fsItemId", null);
		if(lastId != null ){
			this.fsItemId = sp.getString("fsItemId", null);
			this.userId =  sp.getString("userId", null);
			this.itemName =  sp.getString("itemName", null);
			this.path = sp.getString("path", null);
			this.parent = sp.getString("parent", null);
			this.type =  sp.getInt("type",-1);
			this.modifyTime = sp.getLong("modifyTime", -1);
			this.isOriginalDeleted = sp.getInt("isOriginalDeleted", -1);
			this.isMarked = sp.getInt("isMarked", -1);
			this.isBackup = sp.getInt("isBackup", -1);
			this.mediaType = sp.getInt("mediaType", -1);
			this.lastUpdateTime = sp.getLong("lastUpdateTime", -1);
			this.eventType = sp.getInt("eventType", -1);
			this.isPublic = sp.getInt("isPublic", -1);
			this.isGroupaware = sp.getInt("Groupaware", -1);
			this.downloadStatus = sp.getInt("downloadStatus", -1);
			this.chgseq = sp.getInt("change_seq", -1);
			this.isOwner = sp.getInt("is_owner", 1);
			this.owner = sp.getString("owner", null);
			this.contribute =  sp.getString("contribute ", null);
		}
		return this;
	}
}
