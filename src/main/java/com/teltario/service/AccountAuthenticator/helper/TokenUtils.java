/*
 * Carries out token commands against the Android AccountManager and reports outcomes by sending a
 * Message to the Messenger the requester supplied. handleIntent copies the request extras into
 * mResultBundle, stores the reply Messenger, what-code and account type, and dispatches on the
 * command string. The command methods work on the first account of the type: they add an account
 * when none exists, or fetch, invalidate and refetch its token, running blocking AccountManager
 * waits on new worker threads. Results go back through feedBack, which merges its Bundle into
 * mResultBundle and sends the whole set, so a reply repeats the request's keys alongside the
 * result. Accounts of ASUS_DROPBOX_ACCOUNT_TYPE take their own path: a token kept in system
 * settings, or a login activity that receives the request extras.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

public class TokenUtils {
    private static final String ACTION_DROPBOX_LOGIN_START = "com.teltario.service.AccountAuthenticator.DbxLoginStart";
    public final static String ASUS_DROPBOX_ACCOUNT_TYPE = "com.dropbox.android.account";

    public static final String TOKEN_ACTION_GET = "token_action_get";
    public static final String TOKEN_ACTION_RESULT_CANCEL = "token_action_result_cancel";
    public static final String TOKEN_ACTION_INVALIDATE = "token_action_invalidate";
    public static final String TOKEN_ACTION_REFRESH = "token_action_refresh";
    public static final String KEY_TOKEN_ACTION_COMMAND = "TOKEN_ACTION_COMMAND";
    public static final String KEY_TOKEN_ACTION_RESULT = "KEY_TOKEN_ACTION_RESULT";
    public static final String TOKEN_ACTION_DROPBOX = "token_action_dropbox";
    public static final String TOKEN_ACTION_ISLOGIN = "token_action_is_login";
    public static final String TOKEN_ACTION_LOGIN = "token_action_login";

    public static final String KEY_MESSENGER_REPLYTO = "asus_account_messenger_replyTo";
    public static final String KEY_MSG_WHAT = "asus_account_msg_what";
    private static final String TOKEN_SETTING_PROVIDER_KEY = "dropbox_token";

    private AccountManager mAccountManager;
    private String mAccountType;
    private Context mContext;
    private String TAG = getClass().getSimpleName();
    /**
     * Reply payload shared by the steps of one request. It is cleared and refilled with the
     * request extras at each handleIntent, and feedBack merges results into it, so keys from
     * several steps add up.
     */
    private Bundle mResultBundle = new Bundle();
    /**
     * Only requests other than TOKEN_ACTION_DROPBOX set this field and mMsgWhat. feedBack needs
     * such a request to have arrived first.
     */
    private Messenger mMessengerReplyTo;
    private int mMsgWhat;

    /**
     * mContext must be an Activity for the paths that cast it: showMessage, addNewAccount and
     * getExistingAccountAuthToken.
     */
    protected TokenUtils(Context context) {
        mContext = context;
        mAccountManager = AccountManager.get(context);
    }

    public void handleIntent(Intent intent) {
        Bundle b = intent.getExtras();
        mResultBundle.clear();
        mResultBundle.putAll(b);
        // The extras must hold KEY_TOKEN_ACTION_COMMAND, since the comparisons below call equals
        // on this value.
        String action = b.getString(KEY_TOKEN_ACTION_COMMAND);
        // TOKEN_ACTION_DROPBOX answers as a TOKEN_ACTION_GET reply and marks it cancelled when no
        // account type came with it. It reuses the Messenger and what-code stored by an earlier
        // request.
        if (action.equals(TOKEN_ACTION_DROPBOX)) {
            String accountType = b.getString("accountType");
            b.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
            if (accountType == null || accountType.length() <= 0) {
                b.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
            }
            feedBack(b);
        } else {
            String accountType = b.getString("accountType");
            String authTokenType = b.getString("authenticator_types");
            mAccountType = accountType;
            mMessengerReplyTo = (Messenger) b.getParcelable(KEY_MESSENGER_REPLYTO);
            mMsgWhat = b.getInt(KEY_MSG_WHAT);
            // TOKEN_ACTION_LOGIN is served exactly like TOKEN_ACTION_GET. A command matching none
            // of these branches sends no reply.
            if (action.equals(TOKEN_ACTION_GET) || action.equals(TOKEN_ACTION_LOGIN))
                getAuthToken(accountType, authTokenType);
            else if (action.equals(TOKEN_ACTION_INVALIDATE))
                invalidateAuthToken(accountType, authTokenType);
            else if (action.equals(TOKEN_ACTION_ISLOGIN))
            	isLogin(accountType);
            else if (action.equals(TOKEN_ACTION_REFRESH))
                refreshAuthToken(accountType, authTokenType);
        }
    }

    public void getAuthToken(String accountType, String authTokenType) {
        showAccountPicker(accountType, authTokenType, false);
    }

    public void invalidateAuthToken(String accountType, String authTokenType) {
        showAccountPicker(accountType, authTokenType, true);
    }

    /**
     * Only the first account the AccountManager returns for the type is used; with two accounts,
     * only index 0 is queried. With none, it shows a toast and starts the add-account flow
     * whatever invalidate says.
     */
    private void showAccountPicker(String accountType, String authTokenType, final boolean invalidate) {
        final Account availableAccounts[] = mAccountManager.getAccountsByType(accountType);
        if (availableAccounts.length == 0) {
            Toast.makeText(mContext, "No accounts", Toast.LENGTH_SHORT).show();
            addNewAccount(accountType, authTokenType);
        } else {
            String names[] = new String[availableAccounts.length];
            for (int i = 0; i < availableAccounts.length; i++) {
                names[i] = availableAccounts[i].name;
            }
            int index = 0;
            if (invalidate)
                invalidateAuthToken(availableAccounts[index], authTokenType);
            else
                getExistingAccountAuthToken(availableAccounts[index], authTokenType);
        }
    }

    /**
     * For ASUS_DROPBOX_ACCOUNT_TYPE this goes straight to the refresh path, which opens the login
     * activity. Otherwise it requests the current token without an Activity, so no authenticator
     * screen is launched. A worker thread then waits for the token, removes it from the
     * AccountManager cache and requests a new one with refresh set. Any failure sends a
     * TOKEN_ACTION_RESULT_CANCEL reply.
     */
    public void invalidateAuthToken(Account account, String authTokenType) {
        if (account.type.equals(ASUS_DROPBOX_ACCOUNT_TYPE)) {
            getExistingAccountAuthToken(account, authTokenType, true);
        } else {
            final AccountManagerFuture<Bundle> future = mAccountManager.getAuthToken(account, authTokenType, null,
                    null, null, null);
            // getResult blocks, and the AccountManager does not allow that wait on the main
            // thread, hence the separate thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bnd = future.getResult();
                        String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                        mAccountManager.invalidateAuthToken(account.type, authtoken);
                        showMessage(account.name + " invalidated");
                        getExistingAccountAuthToken(account, authTokenType, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage(e.getMessage());
                        Bundle b = new Bundle();
                        b.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
                        b.putString("authenticator_types", authTokenType);
                        b.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
                        feedBack(b);
                    }
                }
            }).start();
        }
    }

    /**
     * Called from worker threads, so the toast is posted to the UI thread, which requires mContext
     * to be an Activity. Null or empty text is dropped, e.g. an exception without a message.
     */
    public void showMessage(final String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * For ASUS_DROPBOX_ACCOUNT_TYPE it starts the login activity explicitly and passes
     * mResultBundle, including the reply Messenger, so that activity can answer; no reply is sent
     * from here. Other types go through getAuthTokenByFeatures with the Activity, which lets the
     * AccountManager prompt the user to add or pick an account before returning a token.
     */
    private void addNewAccount(final String accountType, final String authTokenType) {
        if (accountType.equals(ASUS_DROPBOX_ACCOUNT_TYPE)) {
            Intent i = new Intent();
            i.setPackage("com.teltario.service.AccountAuthenticator");
            i.setClassName("com.teltario.service.AccountAuthenticator",
                    "com.teltario.service.DropboxAuthenticator.DbxLoginActivity");
            i.putExtras(mResultBundle);
            mContext.startActivity(i);
        } else {
            mAccountManager.getAuthTokenByFeatures(accountType, authTokenType, null, (Activity) mContext, null, null,
                    new AccountManagerCallback<Bundle>() {
                        public void run(AccountManagerFuture<Bundle> future) {
                            Bundle b = new Bundle();
                            b.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
                            b.putString("authenticator_types", authTokenType);
                            try {
                                Bundle bnd = future.getResult();
                                String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                                String authAccount = bnd.getString(AccountManager.KEY_ACCOUNT_NAME);
                                b.putAll(bnd);
                            } catch (Exception e) {
                                b.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
                                e.printStackTrace();
                                showMessage(e.getMessage());
                            }
                            feedBack(b);
                        }
                    }, null);
        }
    }

    public void getExistingAccountAuthToken(Account account, String authTokenType, boolean refresh) {
        final Bundle bundle = new Bundle();
        // The REFRESH flag travels in the options Bundle that the authenticator receives.
        bundle.putBoolean("REFRESH", refresh);
        if (account.type.equals(ASUS_DROPBOX_ACCOUNT_TYPE)) {
            if (refresh) {
                addNewAccount(ASUS_DROPBOX_ACCOUNT_TYPE, null);
            } else {
                // Tokens of this account type are read from system settings rather than from the
                // AccountManager. A missing or empty value falls back to the login activity.
                String authtoken = android.provider.Settings.System.getString(mContext.getContentResolver(),
                        TOKEN_SETTING_PROVIDER_KEY);
                if (authtoken != null && authtoken.length() > 0) {
                    Bundle bnd = new Bundle();
                    bnd.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    bnd.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    bnd.putString(AccountManager.KEY_AUTHTOKEN, authtoken);
                    bnd.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
                    bnd.putString("authenticator_types", authTokenType);
                    feedBack(bnd);
                } else {
                    addNewAccount(ASUS_DROPBOX_ACCOUNT_TYPE, null);
                }
            }
        } else {
            // Passing the Activity lets the AccountManager launch any screen the authenticator
            // asks for before the result is ready. The blocking wait then runs on a worker thread,
            // as in invalidateAuthToken.
            final AccountManagerFuture<Bundle> future = mAccountManager.getAuthToken(account, authTokenType, bundle,
                    (Activity) mContext, null, null);
            new Thread(new Runnable() {
                public void run() {
                    Bundle b = new Bundle();
                    b.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
                    b.putString("authenticator_types", authTokenType);
                    try {
                        Bundle bnd = future.getResult();
                        String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                        String authAccount = bnd.getString(AccountManager.KEY_ACCOUNT_NAME);
                        b.putAll(bnd);
                    } catch (Exception e) {
                        b.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
                        e.printStackTrace();
                        showMessage(e.getMessage());
                    }
                    feedBack(b);
                }
            }).start();
        }
    }

    public void getExistingAccountAuthToken(Account account, String authTokenType) {
        getExistingAccountAuthToken(account, authTokenType, false);
    }

	/**
	 * Opens the add-account flow when no account of the type exists; otherwise it replies with the
	 * request extras alone.
	 */
	private void login(String accountType, String authTokenType) {
		if (!hasAccount(accountType))
			addNewAccount(accountType, authTokenType);
		else
			feedBack(null);
	}

	/**
	 * The reply adds only a boolean under TOKEN_ACTION_ISLOGIN to the request extras; it is true
	 * when at least one account of the type exists.
	 */
	private void isLogin(String accountType) {
		Bundle bnd = new Bundle();
		bnd.putBoolean(TOKEN_ACTION_ISLOGIN, hasAccount(accountType));
		feedBack(bnd);
	}

    /**
     * Refreshes through the first account of the type by invalidating and refetching its token.
     * With no account, the reply carries TOKEN_ACTION_RESULT_CANCEL.
     */
    private void refreshAuthToken(String accountType, String authTokenType) {
        if (hasAccount(accountType)) {
            Account account = mAccountManager.getAccountsByType(accountType)[0];
            invalidateAuthToken(account, authTokenType);
        } else {
            Bundle b = new Bundle();
            b.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
            feedBack(b);
        }
    }

    private boolean hasAccount(String accountType) {
        Account availableAccounts[] = mAccountManager.getAccountsByType(accountType);
        return availableAccounts.length != 0;
    }

    /**
     * The message's what comes from the request's KEY_MSG_WHAT, which is how the requester's
     * handler recognises the reply. The same mResultBundle object is attached each time, so a
     * reply holds every key added so far. A failed send is only logged.
     */
    private void feedBack(Bundle bnd) {
        Message msg = Message.obtain(null, mMsgWhat);
        if (bnd != null) {
            mResultBundle.putAll(bnd);
        }
        msg.setData(mResultBundle);
        try {
            mMessengerReplyTo.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
