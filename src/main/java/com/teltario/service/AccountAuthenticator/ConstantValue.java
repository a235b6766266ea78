package com.teltario.service.AccountAuthenticator;

/**
 * Keys and values shared by the account authenticator classes.
 */
public interface ConstantValue {
	// account manager action
	int ADD_ACCOUNT		=	0;
	/**
	 * Passed to AWSAuthentication as the action when an existing account needs a token.
	 */
	int GET_TOKEN		=	1;
	
	// web storage account type
	String WEBSTORAGE_ACCOUNT_TYPE 	= "com.zallenor.homebox.accounttype";
	
	// token type
	String TOKEN_TYPE_AWS = "com.zallenor.homebox.asusservice.aws";
	
	// account preference key
	String KEY_ASUS_LOGIN_USER_ID = "key.asus.login.user.id";
	/**
	 * These key strings are matched as written, so every reader and writer must use the same text.
	 */
	String KEY_ASUS_LOGIN_USER_PASSWORD = "key.asus.login.user.password";
	
	// server configuration key
	final String AWS_APICONFIG_TOKEN="token";
	final String AWS_APICONFIG_WEBRELAY="webrelay";
	final String AWS_APICONFIG_SEARCHSERVER="searchserver";
	final String AWS_APICONFIG_CAPACITY="capacity";
	/**
	 * The value stays spelled as it is, because any lookup by this key must match it exactly.
	 */
	final String AWS_APICONFIG_EXPIREDATE = "expiredare";
	final String AWS_APICONFIG_INFORELAY = "inforelay";
	final String AWS_APICONFIG_PACKAGEDISPLAY="packagedisplay";
	
	// failed to get token
	String FAILED_TO_GET_TOKEN = "failed to get token";
	
	// failed to request service gateway address
	String FAILED_TO_REQUEST_SERVICE_GATEWAY = "failed to request service gateway";
	
	// web view url
	String KEY_WEBVIEW_URL = "intent.key.asus.webview.url";
	
	// web view post data
	String KEY_POST_DATA= "intent.key.asus.post.data";
	
	// for launch to feedback activity instead of webview
	String FEEDBACK_DLNA_LOGIN_ASUS_ACCOUNT_SUCCESS = "feedback.dlna.login.asus.account.success";
}
