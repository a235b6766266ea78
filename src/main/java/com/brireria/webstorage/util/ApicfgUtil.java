/*
 * Small helpers for checking the user id in an ApiConfig and reading the stored user id from
 * preferences.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.obmevia.aws.api.ApiConfig;

public class ApicfgUtil {
	
	/**
	 * A null config, a null userid and a whitespace-only userid all count as empty.
	 */
	public static boolean isUseridEmpty(ApiConfig apicfg){
		return (apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0);
		
	}
	
	public static String getUserId(Context context){
		
		final String Key_Userid = "Userid";
		// Uses the application context, so the private "AWSPrefs" file is the same whatever
		// context is passed in. The result is "" when no user id is stored.
		SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);
		
        String userid = preferences.getString(Key_Userid,"");
        
        return userid;
	}

}
