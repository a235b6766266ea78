// Stand-in for the home-cloud tunnel SDK's TunnelObject (brireria.max.homeCloud.sdk1_0.TunnelObject):
// the state of the one tunnel instance. No tunnel is opened: the box is reached on its own ports.
package brireria.max.homeCloud.sdk1_0;

public class TunnelObject {

	private static final String BOX_PORT_SSL = "50443";
	private static final String BOX_PORT = "50080";

	static volatile int instId;

	public static int getInst_id() {
		return instId;
	}

	/** Connecting and stopping finish before they return, so the library is never busy. */
	public static boolean checkIfHomeCloudLibraryBusy() {
		return false;
	}

	public static String getLport_ssl() {
		return BOX_PORT_SSL;
	}

	public static String getLport() {
		return BOX_PORT;
	}

	/** No box answers through a tunnel, so no area GUID or access code is learnt from it. */
	public static String getAreaguid() {
		return "";
	}

	public static String getAccesscode() {
		return "";
	}
}
