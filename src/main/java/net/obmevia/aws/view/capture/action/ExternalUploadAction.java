/*
 * Decides whether the OOBE flow should run. It returns true only when the stored OOBE flag equals
 * 1 and the isFirstTimeToUse resource is true.
 */
package net.obmevia.aws.view.capture.action;

import android.content.Context;

import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;

public class ExternalUploadAction {
	public static final String AU_LOGIN_TAG = "au_login";
	
	public static boolean isGoOOBEAction(Context ctx){
		boolean retval = true;
		if(OOBEFlagHelper.getOOBEFlag(ctx)!=1){
			retval = false;
		}else{
			if(!ctx.getResources().getBoolean(Res.bool.isFirstTimeToUse)){
				retval = false;
			}
		}
		return retval;
	}
}
