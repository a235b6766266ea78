package net.obmevia.aws.view.entity;

import android.content.Context;

/**
 * Offline availability. recentChangeIdInDb is the id that stands for the recent-changes list in
 * accsetting.offlinerootid; it must not collide with a cloud folder id or another special id.
 */
public class OfflineObject {
	public long recentChangeIdInDb = -10L;
	public boolean canOffline;

	public OfflineObject(Context ctx) {
		canOffline = ctx.getExternalFilesDir(null) != null;
	}
}
