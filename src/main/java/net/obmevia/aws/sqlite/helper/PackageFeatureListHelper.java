package net.obmevia.aws.sqlite.helper;

import android.content.Context;

import net.obmevia.aws.sqlite.entity.PackageFeatureList;

public class PackageFeatureListHelper {

	/**
	 * Replaces the stored list of pfl.userid with pfl, as AccSettingHelper.saveSetting does.
	 */
	public static long saveFeatureList(Context ctx, PackageFeatureList pfl) {
		long rtn = -1;
		if (pfl != null && pfl.userid != null) {
			PackageFeatureListAdapter pla = new PackageFeatureListAdapter(ctx);
			pla.open();
			pla.deleteFeatureList(pfl.userid);
			rtn = pla.insertFeatureList(pfl);
			pla.close();
		}
		return rtn;
	}
}
