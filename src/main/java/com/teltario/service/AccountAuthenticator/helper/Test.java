/*
 * Activity that drives AsusAccountHelper from buttons and a spinner and shows each reply as a
 * toast. The spinner position indexes three parallel arrays: mCloudTypes for the labels, and
 * mAccountTypes and mTokenTypes for the request pair. All three must therefore keep the same
 * length and order. onResume keeps asking for a token until the first reply arrives, at which
 * point the inner helper sets mLogin.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;
import com.zallenor.homebox.R;

public class Test extends Activity {
	public static final int MSG_WHAT_TEST = 0x7fe;
	private AsusAccountHelper mAsusAccountHelper;
	boolean mIsBound;
	Messenger mService = null;
	/**
	 * Positions 0 and 1 share one account type and differ only in token type. For example,
	 * position 0 pairs ASUS_SERVICE_ACCOUNT_TYPE with TOKEN_TYPE_AWS and position 1 pairs it with
	 * TOKEN_TYPE_AAE.
	 */
	private final String[] mAccountTypes = { AsusAccountHelper.ASUS_SERVICE_ACCOUNT_TYPE,
			AsusAccountHelper.ASUS_SERVICE_ACCOUNT_TYPE, AsusAccountHelper.ASUS_SKYDRIVE_ACCOUNT_TYPE,
			AsusAccountHelper.ASUS_DROPBOX_ACCOUNT_TYPE, AsusAccountHelper.ASUS_GOOGLE_ACCOUNT_TYPE };
	private final String[] mTokenTypes = { AsusAccountHelper.TOKEN_TYPE_AWS, AsusAccountHelper.TOKEN_TYPE_AAE,
			AsusAccountHelper.ASUS_SKYDRIVE_AUTHTOKEN_TYPE, AsusAccountHelper.ASUS_DROPBOX_AUTHTOKEN_TYPE,
			AsusAccountHelper.ASUS_GOOGLE_AUTHTOKEN_TYPE };
	private String mAccountType;
	private String mAuthTokenType;
	private String TAG = Test.this.getClass().getSimpleName();
	private boolean mLogin = false;

	/**
	 * Declared as an inner (non-static) class so its reply handler can set the activity's mLogin.
	 */
	class MyAsusAccountHelper extends AsusAccountHelper {
		private String TAG = AsusAccountHelper.class.getSimpleName();

		public MyAsusAccountHelper(Context ctx) {
			super(ctx);
		}

		/**
		 * Any reply sets mLogin, including a TOKEN_ACTION_RESULT_CANCEL one, which stops the
		 * automatic request in onResume.
		 */
		@Override
		protected void HandleTokenRequest(Bundle bndAccountInfo) {
			mLogin = true;
			String action = bndAccountInfo.getString(TOKEN_ACTION_COMMAND);
			if (TOKEN_ACTION_GET.equals(action)) {
			} else if (TOKEN_ACTION_ISLOGIN.equals(action)) {
			}
			String accountType = bndAccountInfo.getString("accountType");
			String accountName = bndAccountInfo.getString("authAccount");
			String authToken = bndAccountInfo.getString("authtoken");
			String authTokenType = bndAccountInfo.getString("authenticator_types");

			// Runs on the main thread, because the helper, and with it its Handler, is created in
			// onCreate.
			Toast.makeText(mContext, "Received from service: " + bndAccountInfo.toString(), Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAsusAccountHelper = new MyAsusAccountHelper(Test.this);
		// Starts with index 0 for the account type but index 1 for the token type, i.e.
		// ASUS_SERVICE_ACCOUNT_TYPE with TOKEN_TYPE_AAE, until the spinner reports a selection.
		mAccountType = mAccountTypes[0];
		mAuthTokenType = mTokenTypes[1];
		setContentView(R.layout.main);
		findViewById(R.id.btnAddAccount).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply's TOKEN_ACTION_ISLOGIN boolean says whether an account of the chosen
				// type exists.
				mAsusAccountHelper.isLogin(mAccountType);
			}
		});
		findViewById(R.id.btnGetAuthToken).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAsusAccountHelper.getAuthToken(mAccountType, mAuthTokenType);
			}
		});
		findViewById(R.id.btnGetAuthTokenConvenient).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAsusAccountHelper.login(mAccountType, mAuthTokenType);
			}
		});

		findViewById(R.id.btnInvalidateAuthToken).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Invalidates the current token of the first matching account and fetches a new
				// one.
				mAsusAccountHelper.refreshAuthToken(mAccountType, mAuthTokenType);
			}
		});

		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mCloudTypes);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Both arrays are indexed by the same position as mCloudTypes, so the label and
				// the request pair stay in step.
				mAccountType = mAccountTypes[position];
				mAuthTokenType = mTokenTypes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();		
		// mLogin stays false until a reply arrives, so each resume before then sends another token
		// request.
		if (!mLogin)
			mAsusAccountHelper.getAuthToken(mAccountType, mAuthTokenType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private static final String mCloudTypes[] = new String[] { "WebStorage", "MyAsus", "SkyDrive", "Dropbox",
			"GoogleDrive" };
}
