/*
 * Runs the account login screen. It collects a user id and password, plus a captcha or one-time
 * code when the server asks for one, and runs a LoginTask whose callbacks switch the screen
 * between its general, captcha and one-time-code blocks. Each switch records showFlag, so
 * onConfigurationChanged can rebuild the layout through initUi and return to the same block. On
 * success the session config is saved with the typed password, may be broadcast encrypted, and
 * handed once to a bound remote account service. Typed credentials are mirrored into private
 * preferences while editing and blanked in onPause.
 */
package net.obmevia.aws.view.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.ASUSLoginFunction;
import com.brireria.webstorage.util.StringUtil;
import com.aws.account.service.AccountServiceInterface;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.codec.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.obmevia.aws.ansytask.DemoRegisterTask;
import net.obmevia.aws.ansytask.LoginTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.RegisterHandler;
import net.obmevia.utility.MD5;
import net.obmevia.utility.SimpleAES;

public class LoginActivity extends Activity implements
		TextView.OnEditorActionListener {
	private static final String TAG = "LoginDialog";
	private final int ASUS_LOGIN_REQUEST = 9921;
	private AlertDialog homeAlert;
	private final boolean isTest = false;
	private PopupWindow popMsg;
	private View popMsgContentView;
	private LoginTask loginTask;
	SharedPreferences mPrefs;
	AccountServiceInterface myService;
	private String loginAcc;
	private ASUSLoginFunction loginFunction;
	private static final String forget_pwd_urlStr = "https://service.cloudstorage.example/recovery/";
	private EditText tvUID = null;
	private EditText tvUPW = null;
	private EditText tvCP = null;
	private EditText tvOTP = null;
	private RelativeLayout cpImgContaner = null;
	private ScrollView otpBlock = null;
	private LinearLayout cpBlock = null;
	private Context ctx = null;
	private int ort = 0;
	/**
	 * Kept so a configuration change can download the same captcha image again through
	 * showCaptchalLogin.
	 */
	private String captchaUri;
	/**
	 * Written by every show* method and read only by onConfigurationChanged to pick the block to
	 * redraw.
	 */
	private int showFlag = 0;// 0 general,1 captcha,2 otp,3 otp input error, 4
								// otp locked up
	private ImageView cpImage;
	private ApiConfig _apicfg;
	public final ImageDownloader imageDownloader = new ImageDownloader();
	private boolean isFinish;
	/**
	 * Both password forms may arrive as intent extras; a non-empty hashedPwd lets loginFunction
	 * accept an empty password field.
	 */
	private String orgPwd;
	private String hashedPwd;
	private BroadcastReceiver homeLoginReceiver;
	private static final String ACCINFO = "AccountInfo";
	/**
	 * Action of the broadcast sent by broadcastAccInfo; receivers also need
	 * AWS_ACCOUNT_PERMISSION.
	 */
	private static final String AWS_ACCOUNT_BROADCAST = "com.teltario.webstorage.id";
	// only apps signed with this app's key may hold it (the manifest declares it)
	private static final String AWS_ACCOUNT_PERMISSION = "com.teltario.webstorage.permission.ACCOUNT_INFO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before demoLogin, which compares the stored user id with the generated demo
		// account.
		this._apicfg = ASUSWebstorage.getApiCfg("0");

		isFinish = false;
		ASUSWebstorage.accSetting = null;
		initUi();
		demoLogin();
	}

	private void demoLogin() {
		if(Res.isDemoApp(LoginActivity.this)){
			WifiManager wifiMan = (WifiManager) this
					.getSystemService(WIFI_SERVICE);
			String mac = wifiMan.getConnectionInfo().getMacAddress();
			if(!StringUtil.isEmpty(mac)){
				final String account = mac.replaceAll(":", "") + "@demo.example";
				if(!StringUtil.isEmpty(this._apicfg.userid)){
					// A different demo account than the stored one resets has_upload, so the new
					// account does not inherit the old one's upload state.
					if(!this._apicfg.userid.equals(account)){
						SharedPreferences sp = getSharedPreferences("aws", Context.MODE_PRIVATE);
						sp.edit().putBoolean("has_upload", false).commit();
					}
				}
				final String pwd = "12345678";
				DemoRegisterTask demoRegisterTask = new DemoRegisterTask(
						LoginActivity.this, account,
						pwd) {

					@Override
					public void registerCallback() {
						tvUID.setText(account);
						tvUPW.setText(pwd);
						Handler handler = new Handler();
						// Runs on the main thread after 1500 ms, calling loginFunction as if the
						// user had pressed the button.
						handler.postDelayed(new Runnable() {
							 
						    @Override
						    public void run() {
						        loginFunction(null);
						    }
						}, 1500);
					}
				};
				demoRegisterTask.execute();
			}
		}
	}

	/**
	 * Called from onCreate and again from every onConfigurationChanged, so it re-inflates the
	 * layout, finds every view again and reattaches all listeners. Any later step that caches a
	 * view must be repeated here.
	 */
	private void initUi() {
		setContentView(Res.layout.login);
		customButtonChg(findViewById(Res.id.login_rulesave_btn));

		setTitle(Res.string.aty_login_title);
		ctx = this;
		if (!ASUSWebstorage.showRegisterSwitch) {
			// The id is tested against zero and the view against null before hiding, so a layout
			// without the register switch is left alone.
			if (Res.id.registerSwitch != 0x00
					&& (LinearLayout) findViewById(Res.id.registerSwitch) != null)
				((LinearLayout) findViewById(Res.id.registerSwitch))
						.setVisibility(View.GONE);
			((LinearLayout) findViewById(Res.id.aws_forget_pwd_area))
					.setVisibility(View.GONE);
		}

		tvUID = (EditText) findViewById(Res.id.username_edit);
		tvUID.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke stores the trimmed id in login_input, and the end of initUi reads
				// it back after the layout is rebuilt.
				getLoginInputSP().edit().putString("uid", s.toString().trim())
						.commit();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		tvUPW = (EditText) findViewById(Res.id.password_edit);
		tvUPW.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same mirroring as the id field, for the password under the key upw.
				getLoginInputSP().edit().putString("upw", s.toString().trim())
						.commit();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tvCP = (EditText) findViewById(Res.id.captcha_edit);
		tvOTP = (EditText) findViewById(Res.id.otp_edit);
		cpImgContaner = (RelativeLayout) findViewById(Res.id.captcha_img_contaner);
		cpBlock = (LinearLayout) findViewById(Res.id.captcha_block);
		otpBlock = (ScrollView) findViewById(Res.id.otp_block);
		
		// These extras let another component start this screen with credentials already known,
		// triggering the automatic login below.
		this.loginAcc = getIntent().getStringExtra("account");
		this.orgPwd = getIntent().getStringExtra("orgPwd");
		this.hashedPwd = getIntent().getStringExtra("hashedPwd");
		
		// keep only the account passed in, remove all other accounts of this type
		AccountManager mAccountManager = AccountManager.get(ctx.getApplicationContext());
		Account[] accts = mAccountManager.getAccountsByType(ASUSWebstorage.applicationContext.getString(Res.string.account_type));
		// Walks the array from the end and removes every account of this type whose name differs,
		// ignoring case, from loginAcc. When loginAcc is null, all of them are removed. Null
		// callbacks mean the removals are not awaited.
		for (int remove = accts.length; remove > 0; remove--) {
			if (loginAcc != null && loginAcc.equalsIgnoreCase(accts[remove-1].name)) {
			} else {
				mAccountManager.removeAccount(accts[remove-1], null, null);
			}
		}
		// Logs in at once when the flag is set and an account plus either password form arrived.
		// With only hashedPwd, the password field stays empty and the hash carries the login.
		if (ASUSWebstorage.loginByMyCloud && loginAcc != null && loginAcc.trim().length() > 0
				&& (orgPwd != null && orgPwd.trim().length() > 0 ||  hashedPwd != null && hashedPwd.trim().length() > 0)) {
			tvUID.setText(loginAcc);
			if (orgPwd != null && orgPwd.trim().length() > 0)
				tvUPW.setText(orgPwd);
			Intent i = new Intent().setClass(ctx, RegisterAfterActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			loginFunction(null);
		} else {
			// Otherwise the googleAccount extra is used, and it fills the id field only if a
			// com.google device account has exactly that name.
			loginAcc = getIntent().getStringExtra("googleAccount");
			String account = getIntent().getStringExtra("googleAccount");
			if (account != null) {
				accts = AccountManager.get(ctx)
						.getAccountsByType("com.google");
				for (Account c : accts) {
					if (c.name.equals(account)) {
						tvUID.setText(c.name);
						break;
					}
				}
			}
		}
		// The constant URL passes this length check, so the forgot-password area is shown again
		// even after the register switch branch hid it.
		if (forget_pwd_urlStr != null
				&& forget_pwd_urlStr.trim().length() > 4) {
			if (Res.id.aws_forget_pwd_area != 0x00
					&& findViewById(Res.id.aws_forget_pwd_area) != null)
				findViewById(Res.id.aws_forget_pwd_area).setVisibility(
						View.VISIBLE);
		}
		tvCP.setOnEditorActionListener(this);
		tvOTP.setOnEditorActionListener(this);
		ort = getRequestedOrientation();
		// isTest is false, so the general login shows unless use_open_id is true and
		// use_origin_login is false; then only the OpenID block is visible.
		if (!isTest && (!getResources().getBoolean(Res.bool.use_open_id) || getResources().getBoolean(Res.bool.use_origin_login))) {
			showGeneralLogin();
		} else {
			findViewById(Res.id.login_block).setVisibility(View.GONE);
			findViewById(Res.id.openid_block).setVisibility(View.VISIBLE);
		}

		// setText here fires the watchers, which write the same values back. Because onPause
		// blanks these keys, the fields refill with the earlier text only after a rebuild without
		// a pause.
		tvUID.setText(getLoginInputSP().getString("uid", ""));
		tvUPW.setText(getLoginInputSP().getString("upw", ""));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ctx == null)
			ctx = this;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys match those written in onSaveInstanceState; a missing key leaves the field as
		// initUi set it.
		if (savedInstanceState.get("tvUid") != null)
			tvUID.setText(savedInstanceState.getString("tvUid"));

		if (savedInstanceState.get("tvPw") != null)
			tvUPW.setText(savedInstanceState.getString("tvPw"));
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (tvUID != null && tvUPW != null) {
			savedInstanceState.putString("tvUid", tvUID.getText().toString()
					.trim());
			savedInstanceState.putString("tvPw", tvUPW.getText().toString()
					.trim());
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// initUi shows the general block; the switch below then replaces it with the block
		// recorded in showFlag. The OpenID layout is left as initUi chose.
		initUi();
		if ((!getResources().getBoolean(Res.bool.use_open_id) || getResources()
				.getBoolean(Res.bool.use_origin_login))) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
					|| newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				switch (showFlag) {
				case 0:
					showGeneralLogin();
					break;
				case 1:
					showCaptchalLogin(captchaUri);
					break;
				case 2:
					showOtpBlock();
					break;
				case 3:
					showOtpNg();
					break;
				case 4:
					showOtpLuck();
					break;
				}

				this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "onPause: Cloud Info Saved to AWSPrefs");

		// Blanks the mirrored credentials whenever the screen leaves the foreground.
		getLoginInputSP().edit().putString("uid", "").commit();
		getLoginInputSP().edit().putString("upw", "").commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back outside a demo build and before finishing leaves through the login switch
			// screen instead of closing this activity.
			if (!isFinish && !Res.isDemoApp(LoginActivity.this))
				backFunction(null);
			else
				this.finish();
			return false;
		case KeyEvent.KEYCODE_HOME:
			backFunction(null);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
			loginFunction(v);
			break;
		default:
			break;
		}

		return true;
	}

	public void backFunction(View v) {
		ASUSWebstorage.goLoginSwitch(ctx);
	}

	public void loginFunction(View v) {
		if (tvUID.getText().toString().trim().length() == 0
				|| (tvUPW.getText().toString().trim().length() == 0 && (hashedPwd == null|| hashedPwd.trim()
						.length() == 0))
				|| (cpBlock.getVisibility() == View.VISIBLE && tvCP.getText()
						.toString().trim().length() == 0)
				|| (otpBlock.getVisibility() == View.VISIBLE && tvOTP.getText()
						.toString().trim().length() == 0)) {
			new AlertDialog.Builder(this)
					.setMessage(Res.string.dialog_login_fail_empty_title)
					.setIcon(1)
					.setPositiveButton(Res.string.app_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		} else if (getString(Res.string.account_regular) != null
				&& getString(Res.string.account_regular).trim().length() > 0) {
			if (getString(Res.string.account_regular) != null
					&& getString(Res.string.account_regular).trim().length() > 0
					&& tvUID.getText().toString().indexOf("@") <= -1) {
				tvUID.setText(tvUID.getText().toString() + "@"
						+ getString(Res.string.account_regular).trim());
			}
			if ((getString(Res.string.account_regular).trim().length() == 0 || tvUID
					.getText().toString().toLowerCase()
					.endsWith(getString(Res.string.account_regular))) && tvUID
					.getText().toString().trim().length() <= 255) {
				loginProcess();
			} else {
				new AlertDialog.Builder(ctx).setMessage(
						Res.string.dialog_login_fail_empty_title)
						.setPositiveButton(Res.string.app_continue,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}

								}).show();
			}
		} else {
			loginProcess();
		}
	}

	/**
	 * The hash is recomputed only when a password was typed: MD5 of the trimmed, lowercased text,
	 * while orgPwd keeps the text untrimmed. Otherwise the hashedPwd from the intent is used.
	 */
	private void loginProcess() {
		final String uid = tvUID.getText().toString().trim();
		if (tvUPW.getText().toString().trim().length() > 0) {
			orgPwd = tvUPW.getText().toString();
			hashedPwd = MD5.encode(tvUPW.getText().toString().trim()
					.toLowerCase());
		}
		String captcha = tvCP.getText().toString().trim();
		String otp = tvOTP.getText().toString().trim();
		// Forwards au_login. doLogin hands this intent to LoginTask only on first use of the app.
		Intent intent = new Intent().setClass(ctx, RegisterAfterActivity.class);
		intent.putExtra("au_login", this.getIntent().getBooleanExtra("au_login", false));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		doLogin(uid, orgPwd, hashedPwd, captcha, otp, intent);
	}

	private void doLogin(final String uid, final String orgPwd, final String hashedPwd, final String captcha,
			final String otp, Intent intent) {
		// The one-element array carries the one-time code when its block is visible, else the
		// captcha when that block is visible, else null.
		loginTask = new LoginTask(ctx, uid, tvUPW.getText().toString().trim(),
				hashedPwd, true,
				(ASUSWebstorage.isFirstTimeToUse ? intent : null),
				new String[] { (otpBlock.getVisibility() != View.VISIBLE ? (cpBlock
						.getVisibility() == View.VISIBLE ? captcha : null)
						: otp) }) {

			// Polls getApiCfg every 500 ms until the new session's config exists, then stores the
			// trimmed password in it. Saving precedes the broadcast and the bind, and
			// super.successLogin runs last.
			@Override
			protected void successLogin() {
				// wait until the API config of the new session is available
				ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");
				while(_apicfg== null){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					_apicfg = ASUSWebstorage.getApiCfg("0");
				}
				_apicfg.orgPwd = tvUPW.getText().toString().trim();
				ASUSWebstorage.saveApiCfg("0", _apicfg);
				if(ASUSWebstorage.loginByMyCloud){
					// The whole config, as text, is AES-encoded before it leaves the app.
					byte[] _accinfo = SimpleAES.encodeFromString(_apicfg.toString());
					broadcastAccInfo(_accinfo);
				}
				doBindMyCloud();
				super.successLogin();
			}

			@Override
			protected void loginFail() {
				// A rejected login returns to the plain id and password block, hiding any captcha
				// block.
				showGeneralLogin();
			}

			@Override
			protected void connectFail() {
			}

			@Override
			protected void goCaptcha(String uri) {
				showCaptchalLogin(uri);
			}

			@Override
			protected void otpLock() {

				showOtpLuck();
			}

			@Override
			protected void goOtp() {
				showOtpBlock();
			}

			@Override
			protected void otpNg() {
				showOtpNg();
			}

			@Override
			protected void onResendConfirmMail() {
				super.onResendConfirmMail();
				// Resends the confirmation mail with the trimmed, lowercased password, and clears
				// the password field only when the handler reports OK.
				if (RegisterHandler.doResendRegistrationEmail(ctx,
						tvUID.getText().toString().trim(),
						tvUPW.getText().toString().trim().toLowerCase()) == RegisterHandler.Status.OK) {

					AWSToast.makeText(
							ctx,
							ctx.getString(Res.string.msg_verification_email_has_sent_again),
							Toast.LENGTH_LONG).show();
					tvUPW.setText("");
				}
			}

			// Binds through the application context with an implicit intent named after the AIDL
			// interface class. The result only decides the debug log line.
			public boolean doBindMyCloud() {
				boolean bBind = false;
				Intent intent = new Intent(AccountServiceInterface.class.getName());
				 
				try { // an implicit service intent throws since API 21: the other app's service is then not bound
				bBind = ctx.getApplicationContext().bindService(intent, sConnection,
						Context.BIND_AUTO_CREATE);
				} catch (IllegalArgumentException e) { }
				if(bBind==true){
					if(ASUSWebstorage.DEBUG)Log.d(".....","Bind Service OK");
				}
				else
				{
					if(ASUSWebstorage.DEBUG)Log.d(".....","Bind Service Fail");
				}
				return bBind;
			}
			
			public void fireLogin(String userid,String pwd){
				try{
					myService.fireLogin(userid, pwd);
					if(ASUSWebstorage.DEBUG)Log.d(".....","fireVibeAccountLogin OK");
				}
				catch(RemoteException e){
					e.printStackTrace();
				}
				
			}
			
			// On connect, sends the id and lowercased password once, if a password was typed. It
			// then unbinds and clears myService at once, so each successful login yields a single
			// remote call.
			private ServiceConnection sConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder boundService) {
					myService = AccountServiceInterface.Stub.asInterface((IBinder) boundService);
					if(myService!=null){
						
						if(ASUSWebstorage.DEBUG) Log.d(".....","ConnectOK");
						
						if(tvUPW.getText().toString().trim().length()>0){
							String uid = tvUID.getText().toString().trim();
							String pwd = tvUPW.getText().toString().trim().toLowerCase();
							fireLogin(uid, pwd);
						}
					}
					ctx.getApplicationContext().unbindService(this);
					myService = null;
				}
				public void onServiceDisconnected(ComponentName className) {
					if(ASUSWebstorage.DEBUG)Log.d(".....","Remote TaskBinder Disconnect");
					myService = null;
				}
			};
		};
		// When the resources ask for a service gateway and none is saved, the login waits for a
		// dialog. The typed address loses all whitespace and gets /sg/ appended, e.g. "
		// cloud.example.org " becomes cloud.example.org/sg/. Empty input closes the dialog without
		// logging in, and the typed value is not saved to local settings.
		if (Res.showSGInput(this)
				&& (ASUSWebstorage.getLocalSetting().userDefineServiceGateway == null || ASUSWebstorage
						.getLocalSetting().userDefineServiceGateway.trim()
						.length() < 1)) {
			// ask the user for the service gateway address before logging in
			final EditText editName = new EditText(this);

			editName.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			editName.setHint(Res.string.input_hint_service_url);
			editName.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			editName.setSingleLine();
			AlertDialog.Builder dig = new AlertDialog.Builder(LoginActivity.this);
			
			dig.setPositiveButton(Res.string.common_login_butt,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (editName != null
									&& editName.getText().toString().trim()
											.length() > 0) {
								loginTask.userDefineServiceGateway = editName
										.getText().toString().trim()
										.replaceAll("\\s+", "") + "/sg/";
								loginTask.execute(null, (Void[]) null);
							}

						}
					});

			dig.setCancelable(true);
			dig.setView(editName);
			dig.create().show();

		} else {
			// A gateway from resources wins and is saved to local settings; otherwise a saved one
			// is used; otherwise LoginTask keeps its own default.
			if (Res.getResServiceGateway(this) != null) {
				loginTask.userDefineServiceGateway = Res
						.getResServiceGateway(this);
				ASUSWebstorage.getLocalSetting().userDefineServiceGateway = loginTask.userDefineServiceGateway;
			} else if (ASUSWebstorage.getLocalSetting().userDefineServiceGateway != null
					&& ASUSWebstorage.getLocalSetting().userDefineServiceGateway
							.trim().length() > 0) {
				loginTask.userDefineServiceGateway = ASUSWebstorage
						.getLocalSetting().userDefineServiceGateway;
			}
			loginTask.execute(null, (Void[]) null);
		}
	}

	/**
	 * Shows the one-time-code help text in a transparent 250 px wide popup under v, dismissed by
	 * touching outside. It shares popMsg with captchaHelperFunction, and each call replaces the
	 * previous popup reference.
	 */
	public void otpHelperFunction(View v) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		this.popMsgContentView = mLayoutInflater.inflate(Res.layout.pop_help,
				null);
		((TextView) this.popMsgContentView.findViewById(Res.id.popTxt))
				.setText(Res.string.dialogue_login_with_OTP_what_is_security_code);
		popMsg = new PopupWindow(this.popMsgContentView, 250,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popMsg.setAnimationStyle(android.R.style.Animation_Toast);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popMsg.setBackgroundDrawable(dw);
		popMsg.setOutsideTouchable(true);
		popMsg.showAsDropDown(v);
	}

	public void captchaHelperFunction(View v) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		this.popMsgContentView = mLayoutInflater.inflate(Res.layout.pop_help,
				null);
		((TextView) this.popMsgContentView.findViewById(Res.id.popTxt))
				.setText(Res.string.bubble_msg_verification_image);
		popMsg = new PopupWindow(this.popMsgContentView, 250,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popMsg.setAnimationStyle(android.R.style.Animation_Toast);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popMsg.setBackgroundDrawable(dw);
		popMsg.setOutsideTouchable(true);
		popMsg.showAsDropDown(v);
	}

	public void goReg(View v) {
		ASUSWebstorage.goRegister(ctx);
	}

	/**
	 * Goes to the same register screen as goReg.
	 */
	public void forgetAccountFunction(View v) {
		ASUSWebstorage.goRegister(ctx);
	}

	public void forgetPwdClick(View v) {
		String urlStr = forget_pwd_urlStr;

		Uri uri = Uri.parse(urlStr);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	public void openIDLoginFunction(View v) {
		Uri uri = Uri.parse(conbimeOpenIDURL());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
		finish();
	}

	/**
	 * Restores the Go key on the password field, which the captcha and one-time-code blocks
	 * remove.
	 */
	private void showGeneralLogin() {
		showFlag = 0;
		showLoginBlock();
		((TextView) findViewById(Res.id.login_msg)).setVisibility(View.GONE);
		((LinearLayout) findViewById(Res.id.reg_block))
				.setVisibility(View.VISIBLE);
		cpBlock.setVisibility(View.GONE);
		tvUPW.setOnEditorActionListener(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Shows the captcha block and message. With a non-empty uri, it builds a fresh ImageView at
	 * index 0 and downloads the URL-decoded image into it. It also detaches Go from the password
	 * field so only the captcha field submits. An empty uri shows the block without an image.
	 */
	private void showCaptchalLogin(String uri) {
		showFlag = 1;
		captchaUri = uri;
		showLoginBlock();
		((LinearLayout) findViewById(Res.id.captcha_block))
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(Res.id.login_msg)).setVisibility(View.VISIBLE);
		if (uri != null && uri.trim().length() > 0) {
			((LinearLayout) findViewById(Res.id.reg_block))
					.setVisibility(View.GONE);
			if (cpImage != null && cpImage.getParent() != null)
				cpImgContaner.removeView(cpImage);
			cpImage = null;
			cpImage = new ImageView(cpImgContaner.getContext());
			cpImage.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			cpImgContaner.addView(cpImage, 0);
			
			imageDownloader.download(java.net.URLDecoder.decode(uri), cpImage);
			
			tvUPW.setOnEditorActionListener(null);
		}
	}

	private void showLoginBlock() {
		((ScrollView) findViewById(Res.id.login_block))
				.setVisibility(View.VISIBLE);
		otpBlock.setVisibility(View.GONE);
	}

	/**
	 * Differs from showOtpNg only in hiding the error message; both hide the login block and
	 * submit from the one-time-code field.
	 */
	private void showOtpBlock() {
		showFlag = 2;
		((TextView) findViewById(Res.id.otp_login_msg))
				.setVisibility(View.GONE);
		((ScrollView) findViewById(Res.id.login_block)).setVisibility(View.GONE);
		otpBlock.setVisibility(View.VISIBLE);
		tvOTP.setSelected(true);
		tvUPW.setOnEditorActionListener(null);
	}

	private void showOtpNg() {
		showFlag = 3;
		((TextView) findViewById(Res.id.otp_login_msg))
				.setVisibility(View.VISIBLE);
		((ScrollView) findViewById(Res.id.login_block)).setVisibility(View.GONE);
		otpBlock.setVisibility(View.VISIBLE);
		tvOTP.setSelected(true);
		tvUPW.setOnEditorActionListener(null);
	}

	/**
	 * Non-cancelable dialog whose only button opens the unlock page in a browser and finishes this
	 * activity.
	 */
	private void showOtpLuck() {
		showFlag = 4;
		new AlertDialog.Builder(this)
				.setTitle(Res.string.otp_lockedup)
				.setMessage(Res.string.otp_unlock)
				.setPositiveButton(Res.string.otp_unlock_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String urlStr = "https://service.cloudstorage.example/otp/";
								Uri uri = Uri.parse(urlStr);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								ctx.startActivity(it);
								((Activity) ctx).finish();
							}
						}).setCancelable(false).show();
	}

	private void broadcastAccInfo(byte[] accinfo) {
		Intent intent = new Intent().setAction(AWS_ACCOUNT_BROADCAST)
				.putExtra(ACCINFO, accinfo);
		// Passing the permission limits delivery to receivers that hold AWS_ACCOUNT_PERMISSION.
		sendBroadcast(intent, AWS_ACCOUNT_PERMISSION);
	}

	/**
	 * Measures the view with unspecified specs and makes it 12 px taller than its natural height.
	 * The view's parent must give it LinearLayout params, or the cast throws.
	 */
	private void customButtonChg(View v) {
		if (v != null) {
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			v.measure(widthSpec, heightSpec);
			LinearLayout.LayoutParams lP = (LinearLayout.LayoutParams) v
					.getLayoutParams();
			lP.height = v.getMeasuredHeight() + 12;
			v.setLayoutParams(lP);
		}
	}
	
	/**
	 * A failed signature leaves auth empty, and a null one from getSignature is concatenated as
	 * the text null. The return address is URL-encoded so it survives as one query value.
	 */
	private String conbimeOpenIDURL(){
		String authorization = "";
		try {
			authorization = getSignature();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String resultUrl = "http://"
				+ getString(Res.string.open_id_url)
				+ "?proxyreturn="
				+ URLEncoder
						.encode("aws://openidauth/#s")
				+ "&sid="
				+ ApiCookies.sid
				+ "&auth="
				+ authorization;
		return resultUrl;
		
	}

	private SharedPreferences getLoginInputSP() {
		return this.getSharedPreferences("login_input", Context.MODE_PRIVATE);
	}

	private static final String SIGNATURE_METHOD = "HMAC-SHA1";
	
	/**
	 * Signs nonce=<32 hex chars>&signature_method=HMAC-SHA1&timestamp=<epoch ms> after
	 * URL-encoding the whole string, using HMAC keyed by progKey's UTF-8 bytes. The Base64 result
	 * is URL-encoded, placed in a quoted name=value list, and that list is URL-encoded again for
	 * use as a query value. It returns null when progKey is missing or blank.
	 */
	public String getSignature() throws Exception {
		if (ApiCookies.progKey != null
				&& ApiCookies.progKey.trim().length() != 0) {
			StringBuilder authorization = new StringBuilder();
			String nonce = UUID.randomUUID().toString().replaceAll("-", "");
			String timestamp = String.valueOf(System.currentTimeMillis());
			StringBuilder signaturePre = new StringBuilder();
			signaturePre.append("nonce=").append(nonce)
					.append("&signature_method=").append(SIGNATURE_METHOD)
					.append("&timestamp=").append(timestamp);
			String signatureURLEn = URLEncoder.encode(signaturePre.toString(),
					"UTF-8");
			// HMAC-SHA1 becomes HMACSHA1, a name the JCA accepts for both SecretKeySpec and
			// Mac.getInstance.
			String algorithm = SIGNATURE_METHOD.replaceAll("-", "");
			SecretKey sk = new SecretKeySpec(
					ApiCookies.progKey.getBytes("UTF-8"), algorithm);
			Mac m = Mac.getInstance(algorithm);
			m.init(sk);
			byte[] mac = m.doFinal(signatureURLEn.getBytes("UTF-8"));
			String signature = URLEncoder.encode(
					new String(Base64.encodeToByte(mac), "UTF-8"), "UTF-8");
			authorization.append("signature_method=\"")
					.append(SIGNATURE_METHOD).append("\",")
					.append("timestamp=\"").append(timestamp).append("\",")
					.append("nonce=\"").append(nonce).append("\",")
					.append("signature=\"").append(signature).append("\"");
			return URLEncoder.encode(authorization.toString());
		}
		return null;
	}	
}
