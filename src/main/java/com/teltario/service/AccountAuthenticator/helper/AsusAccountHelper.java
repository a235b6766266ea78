/*
 * Builds token requests for an account type and auth-token type and receives their replies through
 * a Messenger. Each public request method puts its command string into a Bundle and passes it to
 * processToken. processToken adds the account type, token type, reply what-code and this object's
 * Messenger, wraps them as Intent extras and hands the Intent directly to TokenUtils.handleIntent
 * in the same process. TokenUtils answers by sending a Message to that Messenger. IncomingHandler
 * routes messages whose what is MSG_WHAT_TEST to HandleTokenRequest, which subclasses override to
 * read the reply Bundle.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

/**
 * Handle token easily.
 */
public class AsusAccountHelper {
	public final static String ASUS_SKYDRIVE_ACCOUNT_TYPE = "com.teltario.account.skydriver";
	public final static String ASUS_DROPBOX_ACCOUNT_TYPE = "com.dropbox.android.account";
	public final static String ASUS_GOOGLE_ACCOUNT_TYPE = "com.google";

	public final static String ASUS_SERVICE_ACCOUNT_TYPE = "com.teltario.account.asusservice";

	public final static String ASUS_SKYDRIVE_AUTHTOKEN_TYPE = "com.teltario.service.authentication.sd";
	public final static String ASUS_GOOGLE_AUTHTOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/drive";
	public final static String ASUS_DROPBOX_AUTHTOKEN_TYPE = "";

	public final static String TOKEN_TYPE_AWS = "com.teltario.asusservice.aws";
	public final static String TOKEN_TYPE_AAE = "com.teltario.asusservice.aae";

	public final static String INENT_ACTION_TOKEN_HELPER = "com.teltario.service.tokenhelper";
	public final static String INENT_TOKEN_HELPER_PACKAGE = "com.teltario.service.AccountAuthenticator";
	public final static String KEY_TOKEN_ACTION_COMMAND = "TOKEN_ACTION_COMMAND";
	public final static String KEY_TOKEN_ACTION_RESULT = "KEY_TOKEN_ACTION_RESULT";
	public static final String TOKEN_ACTION_LOGIN = "token_action_login";
	public static final String TOKEN_ACTION_ISLOGIN = "token_action_is_login";

	public static final String TOKEN_ACTION_GET = "token_action_get";
	public static final String TOKEN_ACTION_RESULT_CANCEL = "token_action_result_cancel";
	public static final String TOKEN_ACTION_INVALIDATE = "token_action_invalidate";
	public static final String TOKEN_ACTION_REFRESH = "token_action_refresh";

	/**
	 * TokenUtils echoes this what-code back in every reply, because mMsgId is set to it.
	 * IncomingHandler only forwards messages that carry it.
	 */
	public static final int MSG_WHAT_TEST = 0x7fe;
	protected Context mContext;
	private String TAG = AsusAccountHelper.class.getSimpleName();
	public static String KEY_MESSENGER_REPLYTO = "asus_account_messenger_replyTo";
	public static String KEY_MSG_WHAT = "asus_account_msg_what";
	/**
	 * The Handler is created with the object, so it binds to the Looper of the constructing
	 * thread. Construct on a thread that has one, such as the main thread. Replies are then
	 * handled there even when TokenUtils sends from a worker thread.
	 */
	private Messenger mMessenger = new Messenger(new IncomingHandler());
	private int mMsgId;
	private TokenUtils mTokenHelperUtil;
	public final static String TOKEN_ACTION_COMMAND = "TOKEN_ACTION_COMMAND";

	@SuppressLint("HandlerLeak")
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_TEST:
				HandleTokenRequest(msg.getData());
				break;
			// Any other what-code falls through to the default Handler behaviour, which does
			// nothing with it.
			default:
				super.handleMessage(msg);
			}
		}
	}

	public AsusAccountHelper(Context ctx) {
		mContext = ctx;
		mMsgId = MSG_WHAT_TEST;
		mTokenHelperUtil = new TokenUtils(ctx);
	}

	/**
	 * TokenUtils treats TOKEN_ACTION_LOGIN exactly like TOKEN_ACTION_GET, so this yields the same
	 * token reply as getAuthToken.
	 */
	public void login(String accountType, String authTokenType) {
		Bundle b = new Bundle();
		b.putString(TOKEN_ACTION_COMMAND, TOKEN_ACTION_LOGIN);
		processToken(accountType, authTokenType, b);
	}
	/**
	 * Passes a null token type. The reply carries a boolean under TOKEN_ACTION_ISLOGIN that tells
	 * whether any account of accountType exists.
	 */
	public void isLogin(String accountType) {
		Bundle b = new Bundle();
		b.putString(TOKEN_ACTION_COMMAND, TOKEN_ACTION_ISLOGIN);
		processToken(accountType, null, b);		
	}
	public void getAuthToken(String accountType, String authTokenType) {
		Bundle b = new Bundle();
		b.putString(TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
		processToken(accountType, authTokenType, b);
	}

	public void invalidateAuthToken(String accountType, String authTokenType) {
		Bundle b = new Bundle();
		b.putString(TOKEN_ACTION_COMMAND, TOKEN_ACTION_INVALIDATE);
		processToken(accountType, authTokenType, b);
	}

	/**
	 * Invalidates the cached token of the first account of accountType and then fetches a new one.
	 * If no such account exists, the reply carries TOKEN_ACTION_RESULT_CANCEL.
	 */
	public void refreshAuthToken(String accountType, String authTokenType) {
		Bundle b = new Bundle();
		b.putString(TOKEN_ACTION_COMMAND, TOKEN_ACTION_REFRESH);
		processToken(accountType, authTokenType, b);
	}

	/**
	 * The keys "accountType" and "authenticator_types" must match the ones TokenUtils.handleIntent
	 * reads. The Intent only carries the extras here, since handleIntent reads getExtras and never
	 * resolves the package or action.
	 */
	private void processToken(String accountType, String authTokenType, Bundle b) {
		b.putString("accountType", accountType);
		b.putString("authenticator_types", authTokenType);
		b.putInt(KEY_MSG_WHAT, mMsgId);
		b.putParcelable(KEY_MESSENGER_REPLYTO, mMessenger);
		Intent intent = new Intent();
		intent.setPackage(INENT_TOKEN_HELPER_PACKAGE);
		intent.setAction(INENT_ACTION_TOKEN_HELPER);
		intent.putExtras(b);
		mTokenHelperUtil.handleIntent(intent);
	}

	/**
	 * Runs on the handler's thread with the reply Bundle. That Bundle holds the request's own keys
	 * merged with result keys such as the auth token, the account name or
	 * TOKEN_ACTION_RESULT_CANCEL. The base version does nothing.
	 */
	protected void HandleTokenRequest(Bundle bndAccountInfo) {
	}

}
