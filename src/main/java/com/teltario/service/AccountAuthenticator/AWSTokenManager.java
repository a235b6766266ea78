/*
 * Wraps the platform AccountManager to request, invalidate and request again an auth token of type
 * TOKEN_TYPE_AWS for an account, and to start a credential update. Each request is asynchronous
 * and ends in one shared callback. That callback either splits the returned token string on "@@"
 * and hands its fields to the listener set through setOnCallBackListener, or passes on an intent
 * the user must act on, or passes on an error code. The last raw token string is kept in a field
 * so refreshToken can invalidate it before asking again. A listener should be set before the first
 * request, since results that arrive with no listener are only logged or dropped.
 */
package com.teltario.service.AccountAuthenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class AWSTokenManager implements ConstantValue{
	private String TAG = "AWSTokenManager";
	private Context mContext = null;
	private AccountManager mAccountManager = null;
	/**
	 * Raw token string from the last successful callback; refreshToken invalidates this value and
	 * then clears it.
	 */
	private String token = null;
	
	/**
	 * Chooses between the two getAuthToken overloads: the one taking an options bundle is used
	 * from API level 14 up, the older one below that.
	 */
	static private final boolean API_LEVEL_14 = 
			(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	
	protected String mToken;
	protected String mSearchServer;
	protected String mWebRelay;
	protected String mCapacity;
	protected String mExpireDate;
	protected String mInfoRelay;
	protected String mPackageDisplay;
	protected String mServiceGateway;
	
	/**
	 * Shared completion handler for getToken, refreshToken and updateCredentials; since those
	 * calls pass no Handler, the platform runs it on the main thread.
	 */
	AccountManagerCallback callback = new AccountManagerCallback<Bundle>() {
		
		@Override
		public void run(AccountManagerFuture<Bundle> result) {
			Log.d(TAG, "callback");

			Bundle bundle;
			try {
				// getResult blocks until the request completes; cancellation, authenticator and
				// I/O failures fall through to the catch blocks below, each mapped to one
				// AccountManager error code.
				bundle = result.getResult();
				// The bundle carries one of three outcomes, checked in this order: a token, an
				// intent the user must complete, or an error code; a bundle with none of them is
				// ignored.
				if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)){
					String userId = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
					
					// Stored in the field, not a local, so a later refreshToken can invalidate
					// exactly this value.
					token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
					if ( null != token ){
						// The response must split into at least 18 parts; with fewer, indexing
						// throws ArrayIndexOutOfBoundsException out of run. For example, a
						// response with 19 parts also yields a display name from index 18.
						String [] token_parameter = token.split("@@");
						String display_name = "";
						
						// the token response holds its fields separated by "@@";
						// an optional 19th field holds the display name
						String email, password;
						// This local token shadows the field, so from here on token means only
						// split field 0, while the field keeps the full string.
						String token,segw,searchserver,webrelay,capacity, exdate, pkDisplay, svcgw, otpmd5seed, sessionid;
						
						
						token = token_parameter[0];
						searchserver = token_parameter[1];
						webrelay = token_parameter[2];
						capacity = token_parameter[3];
						exdate = token_parameter[4];
						pkDisplay = token_parameter[5];
						svcgw = token_parameter[6];
						segw = token_parameter[7];
						otpmd5seed = token_parameter[8];
						sessionid = token_parameter[9];
						
						email = token_parameter[10];
						password = token_parameter[11];
						
						String user_permit = token_parameter[12];
						String xtcFlag = token_parameter[13];
						String xtc_server = token_parameter[14];
						
						String server_bucket_name = token_parameter[15];
						String server_region_name = token_parameter[16];
						String cloudmla = token_parameter[17];
						// With exactly 18 parts, display_name stays the empty string rather than
						// null.
						if(token_parameter.length>18)
							display_name = token_parameter[18];
						
						if(onAuthCBListener!=null)
						{
							// Fields are passed in split order after the account name: index 0
							// arrives as token0 and the display name as token18.
							onAuthCBListener.onGetTokenSuccess(	
								userId, token, searchserver, webrelay, capacity, exdate, pkDisplay, svcgw, 
								segw, otpmd5seed, sessionid, email, password, user_permit, xtcFlag, 
								xtc_server, server_bucket_name, server_region_name, cloudmla, display_name);
						}else{
							Log.e(TAG, "AccountManagerCallback.run(), mOnAuthCBListener is null");
						}
					}else{
						Log.e(TAG, "AccountManagerCallback.run(), token is null");
					}
				}
				else if(bundle.containsKey(AccountManager.KEY_INTENT)){
					// Handed to the listener to launch; no token comes with this outcome, so
					// getting one means requesting again after the user finishes.
					Intent intent = (Intent)bundle.getParcelable(AccountManager.KEY_INTENT);
					if( intent != null && onAuthCBListener!=null ){
						onAuthCBListener.onReceiveIntent(intent);
					}
					Log.i(TAG, "AccountManagerCallback.run() ...has Intent: "+intent.toString());
				}else if(bundle.containsKey( AccountManager.KEY_ERROR_CODE )){
					int errorCode = bundle.getInt(AccountManager.KEY_ERROR_CODE);
					
					if(onAuthCBListener!=null)
					{
						onAuthCBListener.onError(errorCode);
					}
				}
			} catch (OperationCanceledException e) {
				// Cancellation and failures are logged and reported to the listener through
				// onError.
				e.printStackTrace();
				if(onAuthCBListener!=null) onAuthCBListener.onError(AccountManager.ERROR_CODE_CANCELED);
			} catch (AuthenticatorException e) {
				e.printStackTrace();
				if(onAuthCBListener!=null) onAuthCBListener.onError(AccountManager.ERROR_CODE_INVALID_RESPONSE);
			} catch (IOException e) {
				e.printStackTrace();
				if(onAuthCBListener!=null) onAuthCBListener.onError(AccountManager.ERROR_CODE_NETWORK_ERROR);
			}
		}
	};
	
	/**
	 * Binds the AccountManager for the given context once; every later request goes through it.
	 */
	public AWSTokenManager(Context context){
		mContext = context;
		mAccountManager = AccountManager.get(mContext);
	}
	
	//Acquire to get the token from an account maintained by the account manager
	//the token will be returned through AccountManagerCallback.
	public void getToken(Account acc)
	{
		// notifyAuthFailure is false in both branches, so a needed login comes back as KEY_INTENT
		// in the callback rather than as a notification.
		if( API_LEVEL_14 ){
			mAccountManager.getAuthToken(
					acc, 
					ConstantValue.TOKEN_TYPE_AWS, 
					null, 
					false, 
					callback, 
					null);
		}
		else{
			mAccountManager.getAuthToken(
					acc, 
					ConstantValue.TOKEN_TYPE_AWS, 
					false, 
					callback, 
					null);
		}
	}
	
	public void refreshToken(Account acc)
	{
		//Step 1. We got the invalid token and we need to invalidate it.
		mAccountManager.invalidateAuthToken(acc.type, token);

		// After clearing, the field holds a token only between a successful callback and the next
		// refresh.
		token = null;
		
		//Step 2. We re-issue the authentication and get the new session.
		//Acquire to get the token from an account maintained by the account manager
		//the token will be returned through AccountManagerCallback.
		if( API_LEVEL_14 ){
			mAccountManager.getAuthToken(
					acc, 
					ConstantValue.TOKEN_TYPE_AWS, 
					null, 
					false, 
					callback, 
					null);
		}
		else{
			mAccountManager.getAuthToken(
					acc, 
					ConstantValue.TOKEN_TYPE_AWS, 
					false, 
					callback, 
					null);
		}
	}
	
	/**
	 * The result goes through the same callback, so it reaches onGetTokenSuccess only if the
	 * bundle holds KEY_AUTHTOKEN; otherwise the intent or error branch applies.
	 */
	public void updateCredentials(Account acc)
	{
		//invoke it to cause the account manager to update the saved credentials
		mAccountManager.updateCredentials(
				acc,
				ConstantValue.TOKEN_TYPE_AWS,
				null,
				null,
				callback,
				null);
	}
	
	/**
	 * Null until set; every callback branch checks it before calling it.
	 */
	private OnAuthCBListener onAuthCBListener = null; 
	public void setOnCallBackListener(OnAuthCBListener listener){
		onAuthCBListener = listener;
	}
	
	/**
	 * Receives the outcome of each request: the split token fields, an intent that needs the user,
	 * or an AccountManager error code.
	 */
	public interface OnAuthCBListener{
		public void onGetTokenSuccess(String userId, String token0, String token1, String token2, String token3, String token4, String token5,
				String token6, String token7, String token8, String token9, String token10, String token11,
				String token12, String token13, String token14, String token15, String token16, String token17,String token18);
		public void onError(int errorCode);
		public void onReceiveIntent(Intent intent);
	}
}
