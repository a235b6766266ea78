/*
 * Reads an account package from a packageinfo element. Every int getter parses through num, so a
 * value that is missing or not a number reads as 0, the same as an explicit 0. The expire, sps,
 * display, maxfilesize and capacity values stay raw strings and are null when the element is
 * absent.
 */
package net.obmevia.aws.api.entity;

public class Packageinfo extends XmlRecord {

	public String getExpire() {
		return str("expire");
	}

	public int getDownloadAndOpen() {
		return num("downloadandopen");
	}

	public int getOmniapp() {
		return num("omniapp");
	}

	public String getSps() {
		return str("sps");
	}

	public int getEnableCreatePublicShare() {
		return num("enablecreatepublicshare");
	}

	public String getDisplay() {
		return str("display");
	}

	public int getIsFullTxtSearch() {
		return num("isfulltxtsearch");
	}

	public int getEnablePrivacyRiskAlarm() {
		return num("enableprivacyriskalarm");
	}

	public int getBlockPrivacyRiskDownload() {
		return num("blockprivacyriskdownload");
	}

	public int getPrivacyThreshold() {
		return num("privacythreshold");
	}

	public String getMaxfilesize() {
		return str("maxfilesize");
	}

	public String getCapacity() {
		return str("capacity");
	}

	public int getOfflinePreview() {
		return num("offlinepreview");
	}

	public int getCollaborationOffline() {
		return num("collaborationoffline");
	}

	public int getFilesizeLimit() {
		return num("filesizelimit");
	}
}
