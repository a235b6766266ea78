/*
 * Fills one AttachableAreaHeartBeatResponse from a heartbeat reply, through BaseSaxHandler's
 * record tree.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AttachableAreaHeartBeatResponse;

public class AttachableAreaHeartBeat extends BaseSaxHandler {

	public AttachableAreaHeartBeat() {
		super(new AttachableAreaHeartBeatResponse());
	}
}
