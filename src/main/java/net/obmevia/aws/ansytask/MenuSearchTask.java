package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.view.search.ResultActivity;

/**
 * Checks the login, then opens ResultActivity for a search, given in the text form of Search.
 * ownerId and privilege are those of the collaboration space being searched, if any.
 */
public class MenuSearchTask extends GoBrowseTask {
	private String search;
	private String ownerId;
	private String privilege;

	public MenuSearchTask(Context ctx, ApiConfig apicfg, String search) {
		this(ctx, apicfg, search, null, null);
	}

	public MenuSearchTask(Context ctx, ApiConfig apicfg, String search, String ownerId, String privilege) {
		super(ctx, apicfg, false, true);
		this.search = search;
		this.ownerId = ownerId;
		this.privilege = privilege;
	}

	@Override
	protected Intent getTargetIntent() {
		Intent intent = new Intent(ctx, ResultActivity.class);
		intent.putExtra("search", search);
		intent.putExtra("ownerId", ownerId);
		intent.putExtra("privilege", privilege);
		return intent;
	}
}
