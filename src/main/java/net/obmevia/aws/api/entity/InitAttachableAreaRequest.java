/*
 * Builds the initattachablearea call. The area GUID goes out as areaguid, together with the
 * display name and the device manager host.
 */
package net.obmevia.aws.api.entity;

public class InitAttachableAreaRequest extends BaseApiRequest {

	public InitAttachableAreaRequest(String userid, String password, String areaGuid, String name, String deviceManagerHost) {
		super("initattachablearea", "userid", userid, "password", password, "areaguid", areaGuid, "name", name, "devicemanagerhost", deviceManagerHost);
	}
}
