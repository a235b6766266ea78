package net.obmevia.aws.ansytask;

import android.content.Context;

import java.util.List;

import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;

/**
 * Lists bto from the cloud quietly, only to refresh the cached listing after a cached one was
 * shown.
 */
public class BrowseToCloudTask extends BrowseToTask {

	public BrowseToCloudTask(Context ctx, BrowseToObject bto, List<FsInfo> list) {
		super(ctx, bto, list, false);
		setDialog(false);
	}
}
