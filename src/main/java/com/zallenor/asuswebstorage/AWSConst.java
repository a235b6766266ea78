/*
 * Shared constants: a test switch, a request code, negative menu ids, a result-type key string, an
 * action code and browse-type ids.
 */
package com.zallenor.asuswebstorage;

public interface AWSConst {
	
	static final boolean isTestFunction=false;
	
	static final int MENU_ACTIVITY_REQUEST = 9999;
	// 自取為負數以免發生重複
	static final int MENU_ALL_SHARE = -510;
	static final int MENU_SHARE_COLLABORATION = -509;
	static final int MENU_BACKUP = -501;
	static final int MENU_MY_COLL = -502;
	static final int MENU_TAG = -503;
	static final int MENU_RECENT_CHG = -504;
	static final int MENU_RECENT_UPLOAD = -505;
	static final int MENU_SHARE_COLL = -506;
	static final int MENU_RECENT_PHOTO = -507;
	static final int MENU_RECENT_MUSIC = -508;
	static final int MENU_SYNC_FOLDER = -500;
	
	static final String MENU_ACTION_TYPE = "resulttype";
	static final int NEW_COLL_FOLDER_ACTION = 900;

	/**
	 * Interface fields are implicitly public static final, so these are constants too; they
	 * continue the negative range after the menu ids, -500 to -510.
	 */
	final int BROWSE_TYPE_MYSYNC = -511;
	final int BROWSE_TYPE_BACK = -512;
	final int BROWSE_TYPE_COLLECTION = -513;
	final int BROWSE_TYPE_RECENT = -514;
	
}
