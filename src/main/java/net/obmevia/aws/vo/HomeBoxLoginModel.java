package net.obmevia.aws.vo;

import java.util.HashMap;

/**
 * What a home-box login found: the port map (box port to local port), the area GUID, the access
 * code and the box name.
 */
public class HomeBoxLoginModel {
	private HashMap<String, String> ports = new HashMap<String, String>();
	private String areaGuid = "";
	private String accessCode = "";
	private String homeServerName = null;

	public HashMap<String, String> getPorts() {
		return ports;
	}

	public void setPorts(HashMap<String, String> ports) {
		this.ports = ports;
	}

	public String getAreaGuid() {
		return areaGuid;
	}

	public void setAreaGuid(String areaGuid) {
		this.areaGuid = areaGuid;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public String getHomeServerName() {
		return homeServerName;
	}
}
