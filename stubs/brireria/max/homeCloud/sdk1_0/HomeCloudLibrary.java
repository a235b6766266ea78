// Stand-in for the home-cloud tunnel SDK's HomeCloudLibrary (brireria.max.homeCloud.sdk1_0.HomeCloudLibrary):
// "connects" at once without opening a tunnel; TunnelObject then reports the box's own ports.
package brireria.max.homeCloud.sdk1_0;

public class HomeCloudLibrary {

	private static final int CONNECTED = 1;

	/** Returns the connection mode: 1, connected, with instance id 1. */
	public static synchronized int startConnection(String account, String devid, String sid, String mac) {
		TunnelObject.instId = 1;
		return CONNECTED;
	}

	/** Stops the given instance, or the current one for 0. */
	public static synchronized void stopConnection(int instId) {
		if (instId == 0 || instId == TunnelObject.instId) {
			TunnelObject.instId = 0;
		}
	}
}
