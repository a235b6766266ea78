/*
 * Queries the platform AccountManager and system settings to find which account setup applies on
 * this device.
 */
package com.brireria.webstorage.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.view.entity.PwdConst;

public class AsusUtil {
	/**
	 * Returns false for home-box, private-cloud and demo builds without looking at installed
	 * packages; otherwise the result depends on whether the authenticator package is installed.
	 */
	public static boolean isAsusLogin(Context context){
		boolean isUse = false;
		if(!Res.isHomeBox(context) &&
		   !Res.isPrivateCloud(context) &&
		   !Res.isDemoApp(context) ){
			isUse = AWSFunction.isASUSPackageExist(context, "com.teltario.service.AccountAuthenticator");
		}
		return isUse;

	}
	
	public static boolean isNeedPassword(Context ctx){

	   // True when the system setting under PwdConst.SETTING_PWD_KEY holds a value that
	   // StringUtil.isEmpty does not count as empty.
	   String password = Settings.System.getString(ctx.getContentResolver(), PwdConst.SETTING_PWD_KEY);
	   return !StringUtil.isEmpty(password);

	}
	
	/**
	 * Returns the first account of the service type, or null when none exists.
	 */
	public static Account getAsusAccount(Context context){
		AccountManager accMgmr = AccountManager.get(context);
		Account[] account = accMgmr.getAccountsByType("com.teltario.account.asusservice");
		if(account != null && account.length >0)
			return account[0];
		return null;
	}
	
	public static Account getWebStorageAccount() {
		// Uses the static application context and the account type from resources, so no Context
		// parameter is needed; returns the first match or null.
		AccountManager mAccountManager = AccountManager.get(ASUSWebstorage.applicationContext);
		Account[] accounts =  mAccountManager.getAccountsByType(ASUSWebstorage.applicationContext.getString(Res.string.account_type));
		if(accounts != null && accounts.length > 0){			
			return accounts[0];
		}
		return null;
	}
	
        public static int getAsusAccountCnt(Context ctx) {
            
            int rtn = 0;
            // Reports 0 unless Res.isUseASUSAccountManager allows the lookup; otherwise returns
            // the number of accounts of the service type.
            if(Res.isUseASUSAccountManager(ctx)){
                Account[] asusAccounts = AccountManager.get(ctx).getAccountsByType("com.teltario.account.asusservice");
                rtn = asusAccounts.length;
            }           
            
            return rtn; 
        }
	
}
