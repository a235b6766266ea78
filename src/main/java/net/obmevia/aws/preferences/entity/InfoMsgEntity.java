/*
 * Plain holder for an installed version code and an optional HTML message.
 */
package net.obmevia.aws.preferences.entity;

public class InfoMsgEntity {
	/**
	 * 現在已安裝的VersionCode
	 */
	public int versionCode=0;
	public String htmlmsg=null;

}
