package net.obmevia.aws.api.entity;

/**
 * The token reply; it has the relays of GetSharedTokenResponse and the package of the account.
 */
public class RequestTokenResponse extends GetSharedTokenResponse {

	public String getNavigate() {
		return str("navigate");
	}

	public String getOmniSearch() {
		return str("omnisearch");
	}

	public String getChameleonDB() {
		return str("chameleondb");
	}

	public String getStartOnUrl() {
		return str("startonurl");
	}

	public String getSpsUrl() {
		return str("spsurl");
	}

	public Packageinfo getPackageinfo() {
		return one("packageinfo");
	}

	public String getPackageattrs() {
		return str("packageattrs");
	}

	public TeamInfo getTeamInfo() {
		return one("teaminfo");
	}

	public int getShareGroup() {
		return num("sharegroup");
	}
}
