/*
 * Splash screen that decides how the user is signed in and which screen opens next. onResume calls
 * logingAction, which checks whether an account of the ASUS service type matches the stored
 * userid. If none matches and the authenticator package is installed, it hands off to
 * AsusAccountTransformActivity; otherwise login() goes through an optional CTA permission check to
 * initWithLogin. initWithLogin builds the target intent, clears unneeded accounts and requests a
 * token, and its paths lead to initBindAction, which starts BackGroundLoginTask. The fields
 * apicfg, startIntent and startIntentType are filled in by earlier steps and read by later ones,
 * so apicfg must be loaded in logingAction before initWithLogin uses it.
 */
package net.obmevia.aws.view.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltario.cta.CtaChecker;
import com.teltario.service.AccountAuthenticator.AWSTokenManager;
import com.brireria.webstorage.util.ApicfgUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

import net.obmevia.aws.ansytask.BackGroundLoginTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.sqlite.entity.AccInfo;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.view.capture.AsusAccountTransformActivity;
import net.obmevia.aws.view.capture.ShareUrlRedirectActivity;
import net.obmevia.aws.view.entity.OfflineObject;
import net.obmevia.aws.view.entity.PwdConst;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.view.navigate.DownloadQueueActivity;
import net.obmevia.aws.view.navigate.UploadQueueActivity;

/**
 * to initial the basic ui
 */
public class SplashActivity extends Activity {


	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(Res.layout.splash_design);

		ctx = this;

		ASUSWebstorage.clearBackgroundState = true;

		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so coming back from the CTA settings screen runs the whole login
		// decision again.
		logingAction();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	

	private void logingAction() {


		// Config stored under key "0"; the token success callback saves the refreshed config back
		// under the same key.
		apicfg = ASUSWebstorage.getApiCfg("0");
		AccountManager am = AccountManager.get(this);
		Account[] as = am.getAccountsByType("com.teltario.account.asusservice");
		// Stays true unless an account name equals the stored userid; the loop is skipped when the
		// ASUS account manager is not in use or no userid is stored.
		boolean loginreq = true;
		if (Res.isUseASUSAccountManager(this)) {
			if (as != null && as.length > 0) {
				for (int i = 0; i < as.length; i++) {
					if (ApicfgUtil.isUseridEmpty(apicfg) == false){
						if (as[i].name.equals(apicfg.userid)) {
							loginreq = false;
							break;
						}
					}
				}

			}
		}
		if (Res.isUseASUSAccountManager(this) && loginreq) {

			if (as.length > 0) { // ASUS Account Manager login

				// When the authenticator package exists, control moves to the transform activity
				// and the splash finishes, so it is not left on the back stack.
				boolean isASUSExist = AWSFunction.isASUSPackageExist(this, "com.teltario.service.AccountAuthenticator");

				if (isASUSExist) {
					Intent it = new Intent(this, AsusAccountTransformActivity.class);
					startActivity(it);
					finish();

				} else {
					login();
				}

			} else {
				login();
			}

		} else {
			login();
		}
	}

	private void login() {

		// The tag is built as language-country, so only a zh-CN default locale triggers the CTA
		// check; for example en-US goes straight to initWithLogin.
		if (getLocaleLanguage().equals("zh-CN")) {

			CtaChecker cta = new CtaChecker(this);
			boolean isPermission = cta.checkPermission(16,
					getApplicationInfo().packageName);

			if (isPermission) {

				initWithLogin();

			} else {

				// Without permission, this opens the system CTA settings screen with the same type
				// 16; if that component cannot be started, the error is only logged and the splash
				// stays up.
				try {

					Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.android.settings",
							"com.android.settings.cta.CtaItemListActivity"));
					intent.putExtra("CTA_TYPE", 16);
					startActivity(intent);

				} catch (Exception e) {
					Log.e("ASUSWebStorage", e.toString());
				}

			}

		} else {

			initWithLogin();
		}

	}

	private void initWithLogin() {
		ASUSWebstorage.offlineObj = new OfflineObject(ctx);

		final Intent fromItent = getIntent();

		// Defaults to -1 when the extra is absent; -1 matches no case, so startIntent stays null.
		startIntentType = fromItent.getIntExtra("startIntent", -1);
		// A share code from a VIEW link takes precedence over the startIntent type below.
		String shareCode = this.getInputData(getIntent());

		/*
		 * 之前設定的密碼失效(如：登出)
		 */
		if (Settings.System.getString(ctx.getContentResolver(), PwdConst.SETTING_PWD_KEY) != null) {
			boolean hasAccount = false;
			if (AsusUtil.isAsusLogin(this)) {
				if (AsusUtil.getAsusAccount(this) != null)
					hasAccount = true;
			} else {
				if (AsusUtil.getWebStorageAccount() != null)
					hasAccount = true;
			}

			if (!hasAccount) {
				Settings.System.putString(getApplicationContext().getContentResolver(), PwdConst.SETTING_PWD_KEY, null);
			}
		}

		// When this returns false, this method starts nothing further; onActivityResult with
		// PWD_KEY_REQUEST is the other route to initBindAction.
		boolean isStartAWS = AWSFunction.isPwdProtected(this, getIntent().getExtras());
		if (isStartAWS) {

			if (shareCode != null) {
				startIntent = new Intent();
				startIntent.putExtra("inputLongShareCode", shareCode);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startIntent.setClass(ctx, ShareUrlRedirectActivity.class);

			} else {

				switch (startIntentType) {

				// open the upload queue
				case -101:

					startIntent = new Intent();
					startIntent.setClass(ctx, UploadQueueActivity.class);
					startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					break;

				// open the download queue
				case -102:

					startIntent = new Intent();
					startIntent.setClass(ctx, DownloadQueueActivity.class);
					startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					break;

				// open the quick upload folder
				case 35:

					// A folder intent is built only when a configured id above 0 is found; with no
					// userid, for example, the id stays -999 and startIntent stays null.
					long uploadFolderId = -999;
					String uploadFolderName = ctx.getString(Res.string.upload_folder);

					if (apicfg != null && apicfg.userid != null && apicfg.userid.trim().length() != 0) {

						ASUSWebstorage.getAccSetting(apicfg.userid);

						uploadFolderId = ASUSWebstorage.accSetting.quickUploadFolder;

						if (ASUSWebstorage.accSetting.quickUploadFolderName != null
								&& ASUSWebstorage.accSetting.quickUploadFolderName.trim().length() > 0) {
							uploadFolderName = ASUSWebstorage.accSetting.quickUploadFolderName;
						}
					}

					if (uploadFolderId > 0) {

						AccInfo tmpAccInfo = AccInfoHelper.getAccInfo(this);
						if (tmpAccInfo == null) {
							Log.e("xxx", "AccInfo null");
						} else {
							Log.e("xxx", "AccInfo exist");
						}

						startIntent = new Intent();
						startIntent.setClass(ctx, BrowseActivity.class);
						startIntent.putExtra("browseType", BrowseToObject.BrowseType.Browse.getInt());
						startIntent.putExtra("fi.id", String.valueOf(uploadFolderId));
						startIntent.putExtra("fi.display", uploadFolderName);
						startIntent.putExtra("fi.isbackup", "0");
						startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}

					break;
				}

			}

			// Added after all branches so the no-animation flag applies to whichever target was
			// built.
			if (startIntent != null) {
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}

			final AWSTokenManager tm = new AWSTokenManager(this);
			// All three callbacks end in initBindAction, so a failed token request still lets
			// startup continue; only success saves the new config first.
			tm.setOnCallBackListener(new AWSTokenManager.OnAuthCBListener() {

				public void onGetTokenSuccess(String userid, String token, String InfoRelay, String WebRelay,
						String SearchServer, String PackageDisplay, String Capacity, String ExpireDate,
						String ServiceGateway, String mySyncFolderId, String navigat, String startOnUrl,
						String enableOmniApp, String spsUrl, String enableSps, String enableCreatePublicShare,
						String shareGroup, String usedquota, String isAdministrator, String rowData) {
					ApiConfig apiCfg = ASUSWebstorage.getTokenSuccess(apicfg, userid, token, InfoRelay, WebRelay,
							SearchServer, PackageDisplay, Capacity, ExpireDate, ServiceGateway, mySyncFolderId,
							navigat, startOnUrl, enableOmniApp, spsUrl, enableSps, enableCreatePublicShare, shareGroup,
							usedquota, isAdministrator, rowData);

					ASUSWebstorage.saveApiCfg("0", apiCfg);
					initBindAction();

				}

				public void onError(int event_code) {

					initBindAction();

				}

				@Override
				public void onReceiveIntent(Intent intent) {

					initBindAction();

				}

			});

			AccountManager mAccountManager = AccountManager.get(ASUSWebstorage.applicationContext);
			Account[] accounts = mAccountManager
					.getAccountsByType(ASUSWebstorage.applicationContext.getString(Res.string.account_type));

			AccountManager asusAccountMag = AccountManager.get(this);
			Account[] asusAccounts = asusAccountMag.getAccountsByType("com.teltario.account.asusservice");

			// The loop counts down from the array length to 1, removing accounts at the higher
			// indexes and then requesting a token for accounts[0]; with 3 accounts it removes
			// indexes 2 and 1, then fetches the token for index 0.
			if (ASUSWebstorage.enableAccountMgr && ApicfgUtil.isUseridEmpty(apicfg)) {
				if (accounts.length > 0) {
					// keep only the first account and fetch its token
					for (int i = accounts.length; i > 0; i--) {
						if (i == 1) {
							Log.d("AccountMag", "getToken userid=" + accounts[0].name);
							tm.getToken(accounts[0]);

						} else {
							mAccountManager.removeAccount(accounts[i - 1], null, null);
						}

					}

				} else {
					if (Res.isUseASUSAccountManager(this)) {

						loginWithASUSAccount(tm, asusAccountMag, asusAccounts);

					} else {
						initBindAction();
					}

				}
			} else { // 因為只保留一個帳號判斷accountmgr裡是否有帳號
				// linkapicfg becomes true when an ASUS account matches the stored userid. With no
				// ASUS accounts, the app's accounts are removed if isAsusLogin holds, and
				// linkapicfg stays false; otherwise it is set to true.
				boolean linkapicfg = false;
				if (asusAccounts != null && asusAccounts.length > 0) {
					for (int i = 0; i < asusAccounts.length; i++) {
						if (asusAccounts[i].name.equals(apicfg.userid)) {
							linkapicfg = true;
						}
					}

				} else {
					if (accounts != null && accounts.length > 0 && AsusUtil.isAsusLogin(this)) {
						for (int i = 0; i < accounts.length; i++) {
							mAccountManager.removeAccount(accounts[i], null, null);
						}
					} else {
						linkapicfg = true;
					}
				}
				if (linkapicfg) { // account正確

					initBindAction();

				} else { // account移除或未登入

					loginWithASUSAccount(tm, asusAccountMag, asusAccounts);

				}
			}

		}

	}

	private String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		// Gives, for example, "zh-CN" or "en-US".
		String country = String.format("%s-%s", l.getLanguage(), l.getCountry());

		return country;
	}

	private void loginWithASUSAccount(AWSTokenManager tm, AccountManager accountManager, Account[] accounts) {
		// Uses the same countdown as initWithLogin: the higher indexes are removed and
		// initBindAction runs once, when i reaches 1. An empty array sends the user to the login
		// switch instead.
		if (accounts.length > 0) {
			// keep only the first account
			for (int i = accounts.length; i > 0; i--) {
				if (i == 1) {
					initBindAction();
				} else {
					accountManager.removeAccount(accounts[i - 1], null, null);
				}
			}
		} else {
			ASUSWebstorage.goLoginSwitch(ctx);
		}
	}

	// 做start的動作
	private void initBindAction() {

		// Shows the loading panel from the splash layout while the background login runs.
		findViewById(Res.id.loadingPanel).setVisibility(View.VISIBLE);

		// The task is created first but executed last, so clientversion and isFirstTimeToUse are
		// already set when it runs.
		BackGroundLoginTask backgroundLoginTask = new BackGroundLoginTask(ctx, startIntent, false);

		try {

			PackageInfo pi = this.getPackageManager().getPackageInfo(ctx.getApplicationInfo().packageName, 0);

			String clientVersion = null;
			ASUSWebstorage.clientversion = pi.versionName;
			if (ASUSWebstorage.clientversion != null && ASUSWebstorage.clientversion.trim().length() > 0) {
				// Drops the last dot-separated part, for example "2.3.1" becomes "2.3".
				clientVersion = ASUSWebstorage.clientversion.substring(0,
						ASUSWebstorage.clientversion.lastIndexOf("."));
			}
			Log.i("version：", clientVersion + "");
			TextView copyrightView = (TextView) findViewById(Res.id.copyright_view);
			copyrightView.setText(this.getString(R.string.present_version) + clientVersion);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		boolean isOobeFlag = false;
		// The first-time flag needs both a stored OOBE flag of 1 and the isFirstTimeToUse resource
		// set to true.
		if (OOBEFlagHelper.getOOBEFlag(ctx) == 1) {
			if (getResources().getBoolean(Res.bool.isFirstTimeToUse)) {
				isOobeFlag = true;
			}

		}
		ASUSWebstorage.isFirstTimeToUse = isOobeFlag;

		backgroundLoginTask.execute(null, (Void[]) null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// to redirect
		switch (requestCode) {
		// Result 1 continues startup and result 3 closes the splash; any other result for this
		// request leaves it open, while every other request code closes it.
		case PWD_KEY_REQUEST:

			if (resultCode == 1) {

				initBindAction();

			}else if (resultCode == 3){
				SplashActivity.this.finish();
			}
			break;
		default:
			SplashActivity.this.finish();
		}
	}

	private String getInputData(Intent intent) {

		String longShareCode = null;

		String action = intent.getAction();

		// Only a VIEW intent whose data path starts with "/navigate/s/" yields a share code;
		// anything else returns null.
		if (intent != null && Intent.ACTION_VIEW.equals(action)) {

			if (intent.getData().getPath().startsWith("/navigate/s/")) {

				// 是否有special code 檢查
				Uri uri = intent.getData();

				longShareCode = getShareCode(uri);
			}
		}
		return longShareCode;
	}

	private String getShareCode(Uri uri) {
		// Takes the last path segment and removes "?s=" and "?=", so a path ending in
		// "/navigate/s/ABC" gives "ABC".
		String sharecode = uri.getLastPathSegment().replace("?s=", "").replace("?=", "");
		return sharecode;
	}

	/**
	 * Request code checked in onActivityResult.
	 */
	private final int PWD_KEY_REQUEST = 20;

	private Context ctx = null;
	/**
	 * Stays null when no target applies; it is passed to BackGroundLoginTask as is.
	 */
	private Intent startIntent;
	private int startIntentType = -1;

	private ApiConfig apicfg;

}
