/*
 * Reads nested packageinfo and teaminfo records, packageattrs as raw text, and usedcapacity and
 * diskfreespace as longs.
 */
package net.obmevia.aws.api.entity;

public class GetAccountInfoResponse extends ApiResponse {

	public Packageinfo getPackageinfo() {
		return one("packageinfo");
	}

	public String getPackageattrs() {
		return str("packageattrs");
	}

	public long getUsedcapacity() {
		return lng("usedcapacity");
	}

	public TeamInfo getTeamInfo() {
		return one("teaminfo");
	}

	public long getDiskFreeSpace() {
		return lng("diskfreespace");
	}
}
