package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

public class PackageFeatureList {
	/** User Account */
	public String userid = null;
	/** Local Open file feature */
	public int downloadAndOpen = 1;
	/** Enable omni feature*/
	public int omniApp = 0;
	/** backup feature is enable or not*/
	public String sps = "0";
	/** Enable Create Public share feature*/
	public int enableCreatePublicShare = 1;
	/** role of the user in the group */
	public int isAdministrator = -1;
	/** enable fulltxt server */
	public int isFullTxtSearch=0;
	/** is member of shared group */
	public int shareGroup = 0;
	/***************************************************** privacy risk feature **********************************************************/
	/** Set privacy risk apl remind threshold */
	public int privacyThreshold = 30;
	/** Remind privacy risk APL */
	public int enablePrivacyRiskAlarm = 0;
	/** Block App with privacy Risk Downloading */
	public int blockPrivacyRiskDownload = 0;
	
	public PackageFeatureList() {
		
	}
	
	public PackageFeatureList(String userid){
		this.userid=userid;
	}

	/**
	 * privacyThreshold is not set here and keeps 30.
	 */
	public PackageFeatureList(String userid, int downloadAndOpen, int omniApp,
			String omniAppUrl, String sps, String spsUrl,
			int enableCreatePublicShare, int shareGroup,
			int isAdministrator, int isFullTxtSearch,
			int enablePrivacyRiskAlarm, int blockPrivacyRiskDownload){
		this.userid = userid;
		this.downloadAndOpen = downloadAndOpen;
		this.omniApp = omniApp;
		this.sps = sps;
		this.enableCreatePublicShare = enableCreatePublicShare;
		this.isAdministrator=isAdministrator;
		this.isFullTxtSearch=isFullTxtSearch;
		this.shareGroup=shareGroup;
		this.enablePrivacyRiskAlarm = enablePrivacyRiskAlarm;
		this.blockPrivacyRiskDownload = blockPrivacyRiskDownload;
	}


	/**
	 * Reads 10 columns with shareGroup before isAdministrator, unlike the argument order of the
	 * constructor above; privacyThreshold is not read and stays 30.
	 */
	public PackageFeatureList(Cursor cr) {
		int cIndex = -1;
		this.userid = cr.getString(++cIndex);
		this.downloadAndOpen = cr.getInt(++cIndex);
		this.omniApp = cr.getInt(++cIndex);
		this.sps = cr.getString(++cIndex);
		this.enableCreatePublicShare = cr.getInt(++cIndex);
		this.shareGroup = cr.getInt(++cIndex);
		this.isAdministrator=cr.getInt(++cIndex);
		this.isFullTxtSearch=cr.getInt(++cIndex);
		this.enablePrivacyRiskAlarm = cr.getInt(++cIndex);
		this.blockPrivacyRiskDownload = cr.getInt(++cIndex);
	}

	@Override
	public String toString() {
		String ret = "userid=" + this.userid
				+ "\ndownloadAndOpen=" + this.downloadAndOpen
				+ "\nomniApp=" + this.omniApp
				+ "\nsps=" + this.sps
				+ "\nenableCreatePublicShare=" + this.enableCreatePublicShare
				+ "\nshareGroup=" + this.shareGroup
				+ "\nisAdministrator=" + this.isAdministrator
				+ "\nisFullTxtSearch=" + this.isFullTxtSearch
				+ "\nenablePrivacyRiskAlarm=" + this.enablePrivacyRiskAlarm
				+ "\nblockPrivacyRiskDownload=" + this.blockPrivacyRiskDownload;
		return ret;
	}
}
