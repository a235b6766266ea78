/*
 * Copies an InfoMsgEntity to and from SharedPreferences and can wipe the store; only versionCode
 * is saved, so htmlmsg is lost on a round trip.
 */
package net.obmevia.aws.preferences;

import android.content.SharedPreferences;

import net.obmevia.aws.preferences.entity.InfoMsgEntity;

public class APPInfoMsg {
	public static final int M = 0;
	public static final String INFO="InfoPrefs"; 
	
	public static void clearAPPInfoMsg(SharedPreferences mPrefs){
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.clear();
		ed.commit();
	}

	public static InfoMsgEntity pref2APPInfoMsg(SharedPreferences mPrefs) {
		InfoMsgEntity rtn = new InfoMsgEntity();
		// A missing key reads back as 0, the same as the entity's default.
		rtn.versionCode =  mPrefs.getInt("versionCode", 0);
		return rtn;
	}

	public static void infoMsg2Pref(InfoMsgEntity infomsg,
			SharedPreferences mPrefs) {
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putInt("versionCode", infomsg.versionCode);
		ed.commit();
	}
}
