package net.obmevia.aws.api;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The login of one account or area: user, hosts, token and package features. The info and web
 * relays are lists (RelayList) with the index of the relay in use.
 */
public class ApiConfig {

	public String userid;
	public String ServiceGateway;
	public String orgPwd;
	public String hashedPwd;
	public String areaid = "0";
	public String MySyncFolderId;
	public String packageDisplay;
	public String brand;
	public String domain;
	public String areaName;
	public String expireDate;
	public String capacity;
	public String usedquota;
	public String searchServer;
	public String mediaRelay;
	public String jobRelay;
	public String navigat;
	public String chameleonDB;
	public String omniSearch;
	public String startOnUrl;
	public String spsUrl;
	public String enableSps = "0";
	public boolean isPrivate;
	public int enableDownloadAndOpen;
	public int enableOmniApp;
	public int enableCreatePublicShare;
	public int shareGroup;
	public int isAdministrator;
	public int isFullTxtSearch;
	public int privacyThreshold;
	public int enablePrivacyRiskAlarm;
	public int blockPrivacyRiskDownload;
	public int offlinePreview;
	public int collaborationOffline;
	public int filesizeLimit;
	public long maxFileSize;

	private String token;
	private long diskFreeSpace;
	private RelayList relays = new RelayList();
	private int infoIndex = 0;
	private int webIndex = 0;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getDiskFreeSpace() {
		return diskFreeSpace;
	}

	public void setDiskFreeSpace(long diskFreeSpace) {
		this.diskFreeSpace = diskFreeSpace;
	}

	public boolean isUserLogout() {
		return userid == null || userid.trim().length() == 0;
	}

	public String getInfoRelay() {
		return pick(relays.getInfoRelays(), infoIndex);
	}

	/**
	 * Takes one relay or the "@@"-joined list of getAllInfoRelay, and starts again at the first.
	 */
	public void setInfoRelay(String infoRelay) {
		relays.setInfoRelays(split(infoRelay));
		infoIndex = 0;
	}

	public String getAllInfoRelay() {
		return relays.getInfoRelaysString();
	}

	public int getInfoIndex() {
		return infoIndex;
	}

	public void setInfoIndex(int infoIndex) {
		this.infoIndex = infoIndex;
	}

	public String getWebRelay() {
		return pick(relays.getWebRelays(), webIndex);
	}

	public void setWebRelay(String webRelay) {
		relays.setWebRelays(split(webRelay));
		webIndex = 0;
	}

	public String getAllWebRelay() {
		return relays.getWebRelaysString();
	}

	public int getWebIndex() {
		return webIndex;
	}

	public void setWebIndex(int webIndex) {
		this.webIndex = webIndex;
	}

	public int getWebRelaysSize() {
		return relays.getWebRelays().size();
	}

	/**
	 * Moves to the next web relay, back to the first after the last.
	 */
	public void nextWebRelay() {
		webIndex = getWebRelaysSize() == 0 ? 0 : (webIndex + 1) % getWebRelaysSize();
	}

	private static String pick(ArrayList<String> list, int index) {
		if (list.isEmpty()) return null;
		return list.get(index >= 0 && index < list.size() ? index : 0);
	}

	private static ArrayList<String> split(String joined) {
		ArrayList<String> list = new ArrayList<String>();
		if (joined != null) {
			for (String relay : joined.split("@@")) {
				if (relay.trim().length() > 0) list.add(relay.trim());
			}
		}
		return list;
	}

	/**
	 * Every public field plus the token, relays, relay indexes and free disk space as properties
	 * text; AreaApiConfig.getFromString reads it back.
	 */
	@Override
	public String toString() {
		Properties p = new Properties();
		try {
			for (Field f : ApiConfig.class.getFields()) {
				if (f.get(this) != null) p.setProperty(f.getName(), String.valueOf(f.get(this)));
			}
		} catch (IllegalAccessException e) {
			// public fields are always readable
		}
		if (token != null) p.setProperty("token", token);
		p.setProperty("inforelay", getAllInfoRelay());
		p.setProperty("webrelay", getAllWebRelay());
		p.setProperty("inforelay_index", String.valueOf(infoIndex));
		p.setProperty("webrelay_index", String.valueOf(webIndex));
		p.setProperty("diskfreespace", String.valueOf(diskFreeSpace));
		StringWriter w = new StringWriter();
		try {
			p.store(w, null);
		} catch (IOException e) {
			// a StringWriter does not fail
		}
		return w.toString();
	}
}
