/*
 * Gets an auth token from AccountManager for a fixed account type and feature, and turns the
 * result into an app login. The asynchronous callback parses the token as JSON and then either
 * calls doAsusLogin, redirects to account integration, or finishes the activity. doAsusLogin
 * decrypts any stored password, builds a LoginTask that shows a progress dialog, chooses a service
 * gateway and starts the task. The context is cast to Activity in several places, so it must be an
 * Activity.
 */
package com.teltario.service.AccountAuthenticator;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.GAUtil;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.util.HashMap;
import java.util.Iterator;

import net.obmevia.aws.ansytask.LoginTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.utility.MD5;

import org.json.JSONObject;

public class ASUSLoginFunction {
	private final Context context;
	/**
	 * Starts as true. It is read when the token callback runs and copied into goIntent as the
	 * "au_login" extra.
	 */
	private boolean isAutoLogin;
	private final Intent goIntent;
	
	public ASUSLoginFunction(Context ctx, Intent goIntent){
		this.context = ctx;
		this.isAutoLogin = true;
		this.goIntent = goIntent;
	}
	
	public void loginAction() {
		
		try {
			AccountManager am = AccountManager.get(context);
			// Passing the activity lets AccountManager show its own account-selection screens.
			// Because the handler is null, the callback runs on the main thread.
			am.getAuthTokenByFeatures("com.teltario.account.asusservice",
					"com.teltario.asusservice.aws", null, (Activity)context, null,
					null, new AccountManagerCallback<Bundle>() {
						public void run(AccountManagerFuture<Bundle> future) {
							try {
								Bundle b = future.getResult();
								String token = b
										.getString(AccountManager.KEY_AUTHTOKEN);
								String name = b
										.getString(AccountManager.KEY_ACCOUNT_NAME);
								
								String KEY_FRESH_TOKEN = "key_fresh_token";
								// The "key_fresh_token" entry is optional; when it is absent,
								// justRetrivedFromServer stays false.
								Boolean hasKeyFreshToken = b
										.containsKey(KEY_FRESH_TOKEN);
								Boolean justRetrivedFromServer = false;
								if (hasKeyFreshToken && b.getBoolean(KEY_FRESH_TOKEN)) {
									justRetrivedFromServer = true;
								}
								 
								// The auth token string is itself a JSON object, and its entries
								// are copied into infos. Only the "token" and "password" keys are
								// read later. A token that is not JSON, or a "token" value that is
								// not a String, ends in the generic catch below.
								JSONObject content = new JSONObject(token);
								HashMap<String, Object> infos = new HashMap<String, Object>();
								Iterator<String> keys = content.keys();
								
								while (keys.hasNext()) {
									String key = keys.next();
									infos.put(key, content.get(key));
								}
								String token1 = (String) infos.get("token");
								// A usable token must be non-null, non-empty and not equal to
								// "error"; only then does the login go ahead.
								if ((token1 != null) && (token1.length() > 0)
										&& !token1.equals("error")) {
									
									goIntent.putExtra("au_login", isAutoLogin);
									
									goIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									doAsusLogin(infos, name, goIntent);
								} else {
									// Both branches that match "error" go to account integration.
									// Any other rejected value, such as null or "", finishes the
									// activity instead.
									if(!justRetrivedFromServer && "error".equals(token1)){
										ASUSWebstorage.goAccountIntegrate(ASUSLoginFunction.this.context);
									}else if ("error".equals(token1)) {
										//user will try to input username password
										ASUSWebstorage.goAccountIntegrate(ASUSLoginFunction.this.context);
									} else {
										//user click back and cancel the login procedure
										((Activity)context).finish();
									}
								}
								
							
							} catch (OperationCanceledException e) {
								// Cancellation only prints the stack trace and leaves the activity
								// open.
								e.printStackTrace();
							} catch (Exception e) {
								// Any other failure is reported through GAUtil and shows a dialog.
								// Confirming that dialog finishes the activity and opens a store
								// page through IntentUtil.
								e.printStackTrace();
								GAUtil.sendExceptiontoServer(context, "Asus Login Error", e);
								String systemInfo = String.format(context.getString(Res.string.system_update_message_with_zenui_services),context.getString(Res.string.system_update_message_zenui_services));
								ADialog.showMessage(context, context.getString(Res.string.system_update_title), systemInfo, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										((Activity)context).finish();
										IntentUtil.goGooglePlay(context, "com.teltario.server.azs");
									}
								});
							}
						}
					}, null);

		} catch (IllegalArgumentException e) {
			// Only an IllegalArgumentException thrown synchronously by getAuthTokenByFeatures
			// lands here. It is logged and the activity is finished.
			Log.e("aws_account_manager", "getAuthToken error!");
			((Activity)this.context).finish();
		}

	}//loginAction
	

	

	private void doAsusLogin(HashMap<String, Object> infos, final String uid, Intent goIntent) {
		boolean isFirstTimeToUse = ASUSWebstorage.isFirstTimeToUse;
		// The "from_setting" extra forces the first-time path, which is what makes goIntent be
		// handed to LoginTask.
		if(goIntent.getBooleanExtra("from_setting", false)){
			isFirstTimeToUse = true;
		}
		Log.e("ASUSLogin", ""+isFirstTimeToUse);
		String aesPwd = (String) infos.get("password");
		String password =null;
		String hashedPwd = null;
		// Without a "password" entry, both values stay null. If decryption succeeds, password is
		// the plain text and hashedPwd is its MD5. If it fails, the encrypted string is passed as
		// the hash and password is set to null.
		if(aesPwd!=null){

			AESEncryptor aes = new AESEncryptor(context);
			AESEncryptor.DecryptInfo decryptInfo = aes.decryption(aesPwd);

			password = decryptInfo.decryptText;
			if(decryptInfo.isDecryptOk){
				hashedPwd = MD5.encode(password);
			}else{
				hashedPwd = aesPwd;
				password = null;
			}
		}
		// goIntent is passed to LoginTask only on the first-time path; otherwise null is passed.
		LoginTask loginTask = new LoginTask(context, uid, password, hashedPwd, true, isFirstTimeToUse&&goIntent!=null?goIntent:null){
			@Override
			protected void onCancelled() {

			}

			protected void onProgressUpdate(Integer... pi) {
				super.onProgressUpdate(pi); 
				// A progress value of 0 opens a modal, non-cancelable dialog, and any other value
				// dismisses it. Dialog errors are swallowed so a closed window cannot crash the
				// task.
				if (pi[0] == 0) {
					try {
						// display progress bar
						_mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name),
								ctx.getString(Res.string.dialog_conn_svr), true, false, null);
					} catch (Exception e) {
					}
				} else {
					// close progressdialog
					if (_mdialog != null) {
						try {
							_mdialog.dismiss();
						} catch (Exception e) {
						}
					}
				}
			}//onProgressUpdate
			
			@Override
			protected void successLogin() {
				// The API config under key "0" is read and saved again before the base success
				// handling runs.
				ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
				ASUSWebstorage.saveApiCfg("0", apicfg);
				super.successLogin();
			}
			
		};
		//get local define gateway back
		if(Res.getResServiceGateway(context)!=null){
			loginTask.userDefineServiceGateway = Res.getResServiceGateway(context);
			ASUSWebstorage.getLocalSetting().userDefineServiceGateway = loginTask.userDefineServiceGateway;
		}else{
			if(ASUSWebstorage.getLocalSetting().userDefineServiceGateway!=null && ASUSWebstorage.getLocalSetting().userDefineServiceGateway.trim().length()>0){
				loginTask.userDefineServiceGateway = ASUSWebstorage.getLocalSetting().userDefineServiceGateway;
			}
		}
		loginTask.execute(null, (Void[]) null);
	}//doAsusLogin
	
	public void setIsAutoLogin(boolean isAutoLogin){
		this.isAutoLogin = isAutoLogin;
	}
	
}//class
