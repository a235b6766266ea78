/*
 * Application class that sets up process-wide state at start and exposes it through static fields
 * and helpers used across the app. onCreate fills the API cookies with device identity, client
 * version and a screen-size sid, opens the AWSPrefs preferences, and builds the HTTP client and
 * image loader. It also publishes applicationContext, which nearly every static helper needs, so
 * those helpers only work once onCreate has run. Login configs are cached per area id in
 * AreaApiConfig.apicfgmap, with "0" as the main login: getApiCfg reloads entries from preferences
 * or the area-token table and decrypts the stored password, while saveApiCfg writes them back.
 * Service interfaces are filled asynchronously by ServiceConnection callbacks after the bind
 * methods, and the logout paths clear the map, preferences, system accounts and playback state and
 * tell those services to log out.
 */
package com.zallenor.asuswebstorage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.webkit.MimeTypeMap;
import android.widget.SimpleAdapter;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.teltario.service.AccountAuthenticator.ASUSAccountInterface;
import com.brireria.webstorage.util.AnalyticsExceptionParser;
import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.AuthImageDownloader;
import com.brireria.webstorage.util.NetworkUtil;
import com.brireria.webstorage.util.StringUtil;
import com.brireria.webstorage.util.UilMd5FileNameGenerator;
import com.brireria.webstoragesync.jobs.observer.PhotosObserver;
import com.aws.account.service.AccountServiceInterface;
import com.zallenor.homebox.R;
import com.cytedor.trade.TradeService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.obmevia.aws.ansytask.BindOfflineServiceTask;
import net.obmevia.aws.ansytask.HomeCloudConnectTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.AcquireTokenResponse;
import net.obmevia.aws.api.entity.Addressinfo;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.sax.AcquireToken;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.UploadModel;
import net.obmevia.aws.preferences.Ap;
import net.obmevia.aws.preferences.entity.InfoMsgEntity;
import net.obmevia.aws.sqlite.entity.AccInfo;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.entity.LocalSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.AreaTokenHelper;
import net.obmevia.aws.sqlite.helper.EmailAutoCompleteHelper;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;
import net.obmevia.aws.sqlite.helper.PackageFeatureListHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.common.GuideActivity;
import net.obmevia.aws.view.common.HomeActivity;
import net.obmevia.aws.view.common.Intro1Activity;
import net.obmevia.aws.view.common.Intro3Activity;
import net.obmevia.aws.view.common.LoginActivity;
import net.obmevia.aws.view.common.LoginSwitchActivity;
import net.obmevia.aws.view.common.RegisterActivity;
import net.obmevia.aws.view.common.SettingActivity;
import net.obmevia.aws.view.common.SplashActivity;
import net.obmevia.aws.view.entity.OfflineObject;
import net.obmevia.aws.view.entity.PwdConst;
import net.obmevia.aws.view.message.MessageInfoList;
import net.obmevia.aws.view.message.MessageInfoModel;
import net.obmevia.aws.view.navigate.DownloadQueueActivity;
import net.obmevia.aws.view.navigate.UploadQueueActivity;
import net.obmevia.aws.view.search.SavedActivity;
import net.obmevia.utility.MD5;
import net.obmevia.utility.receiver.MessageAlarmReceiver;
import net.obmevia.utility.receiver.PhotoAutoUploadReceiver;
import net.obmevia.utility.receiver.ReceiverManager;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ASUSWebstorage extends Application{
	public static Context applicationContext;
	/**
	 * Substituted by concatenateFileName for a null or blank segment, so every segment of a
	 * cache-name prefix is non-empty.
	 */
	public static final String wildcardStr = "-"; //替代字串(名稱不可用字元)
	/**
	 * Appended after every segment by concatenateFileName, so a prefix such as "u1!1!42!" can't
	 * also match a longer folder id like "u1!1!420!".
	 */
	public static final String concatenatStr = "!"; //連接字串(名稱不可用字元)
	/**
	 * Assigned in mConnection's onServiceConnected after doBindAWSService; it stays null until
	 * that asynchronous callback fires, so callers guard each use with a null check or a catch.
	 */
	public static AWSServiceInterface awsInterface;	
	public static DownloadServiceInterface downloadInterface;
	public static OfflineServiceInterface offlineInterface;	
	private static final long swTime = 1284635663625L;
	/**
	 * 30 MiB, that is 31,457,280 bytes.
	 */
	public static final long offlineLimitSize = 30 * 1024 * 1024; 
	/**
	 * 50 MiB times 10 gives 524,288,000 bytes; the product still fits in an int, so the int
	 * multiplication finishes before the value widens to long.
	 */
	public static final long cacheSize = 50 * 1024 * 1024*10;
	/**
	 * Prefixed to macaddr by getUuid; isActivateUser replaces it with the third entry of the
	 * second activateManufacture row when that row's brand matches.
	 */
	public static String macPrefix = "asus";
	/**
	 * Each row reads brand, model, then replacement prefix; isActivateUser matches row 0 on brand
	 * and model together, but row 1 on brand alone.
	 */
	public static final String[][] activateManufacture = { {"asus", "ep90", "asusep90test"},{"garmin-asus", "ASUSMobileHardCode001" , "ASUSMobileHardCode001"} };
	public static NetworkUtil.IP nowIP;
	private static final long exprireTime = 1000L * 60 * 60 * 24 * 30; // 一個月過期
	public static OfflineObject offlineObj;
	private static BindOfflineServiceTask bindOfflineServiceTask;
	public static int closePid = -1;
	public static boolean clearBackgroundState = false;
	public static boolean logoutflg = false;

	private static PhotoAutoUploadReceiver photoAutoReceiver;
	public static UploadModel uploadModel;
	public static ArrayList<Long> medias;
	public static PhotosObserver photoObserver = null;
	public static DefaultHttpClient httpclient;
	public static boolean isRememberLogin = true;
	/**
	 * Shared list that onCreate seeds with a single loading-placeholder entry.
	 */
	public static List<FsInfo> processList = new LinkedList<FsInfo>();
	public static boolean isFirstTimeToUse = false;
	public static boolean isFirstTimeToAp = false;	
	public static boolean showIntroduction = false;
	public static boolean showToturialSwitch = false;
	public static boolean showRegisterSwitch = false;
	public static boolean isPrivateCloud = false;
	public static boolean isShowTutorial = true; // 是否顯示第一次進入的範例空間
	public static int tutorialStep = 0;
	/**
	 * Monitor for serviceBinding: doBindAWSService waits on it while another thread is mid-bind,
	 * and notifies it once its own bind request is issued.
	 */
	public static Object serviceLock = new Object();
	public static boolean serviceBinding = false;
	public static Object photoReceiverLock = new Object();
	public static boolean photoReceivering = false;
	public static Object uploadTaskLock = new Object();
	public static boolean uploadTasking = false;
	public static MessageInfoList entryInfoList;
	public static MessageInfoModel nowUseInfoModel;
	

	/**
	 * The private "AWSPrefs" preferences; onCreate opens them, and getApiCfg and
	 * clearApiCfgPreferences reopen them before use.
	 */
	public static SharedPreferences mPrefs;

	/**
	 * Recomputed in onCreate from the debuggable flag of the installed app; gates most of the
	 * debug logging below.
	 */
	public static boolean DEBUG = false;
	public static String clientversion;	
	public static boolean isCollaborationBrowse = false;	
	public static SimpleAdapter mailListAdapter = null;
	public static boolean fbPageEnable = true;
	public static int fbPageSize = 50;
	public static AccSetting accSetting = null;
	public static boolean loginByMyCloud = true;
	public static List<DownloadItem> downloadList = null;	
	public static List<UploadItem> uploadList = null;	
	public static boolean isAsusTransformer = false;
	/**
	 * Cached by getLocalSetting; null until its first call.
	 */
	public static LocalSetting localSetting = null;
	public static boolean isTurnalBuild = false;
	/**
	 * isAsusServiceExist probes the package once; the Detected flag records that a probe ran, so
	 * later calls reuse the stored result.
	 */
	private static boolean isAsusServiceExitFlg = false;
	private static boolean isAsusServiceExitDetected = false;
	public static String lastUploadPath = null;
	public static String lastDownloadPath = null;
	public static String macaddr;
	public static String servicePackageName = "com.zallenor.homebox";

	public static File cacheRoot;
	private AndroidHttpClient androidHttpClient;	
	public static String domain = null;
	public static String brand = null;
	/**
	 * onCreate sets its pattern to yyyy-MM-dd.
	 */
	private static SimpleDateFormat simple = new SimpleDateFormat();
	public static long promoteMsgUpdateTime = 0;
	
	public static final String delimiterStr = "!";
	
	public static boolean enableAccountMgr = false;
	public static String defaultPrivilege = "FF";
	public static String nowActName = null;	
	public static final String key_sps = "com.brireria.sps";
	public static final String key_starton = "omniapps.asuswebstorage.com";
	public static String homeAccessCode = "";
	public static HashMap<String , String> homeBoxPorts = new HashMap<String, String>();
	public static String areaGUID = "";
	public static String homeCloudIP = null;
	public static int homeConnectType = 0;
	public static String homeServerName = null;
	public static boolean isAtFirstHomeLogin = false;
	/**
	 * Built once when the class loads, from the external storage directory at that moment.
	 */
	public static final String HOME_DOWNLOAD_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"//home_cloud_log//download_log";
	public static final String HOME_UPLOAD_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"//home_cloud_log//upload_log";
	public static final String HOME_ERR_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"//home_cloud_log//err_log";
	public static final String HOME_CONN_CHG_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"//home_cloud_log//conn_chg_log";
	
	public static final String FROM_NOTIFI_NAME = "from_notifi";
	
	public static ASUSAccountInterface asusAccountInterface;
	public static final boolean asustest = false;
	public static Addressinfo addressinfo = null;

	IntentFilter mFilter01;
	public MediaRecorder mMediaRecorder01;
	/**
	 * Unregistered in onTerminate when ReceiverManager reports it as registered.
	 */
	private mMyCloudReceiver mReceiver;
	private AccountServiceInterface myService;
	/**
	 * Per-process playback state; the login-switch and logout paths reset playList to null and
	 * playIdx to -1.
	 */
	public List<FsInfo> offlinePlayList;
	public List<FsInfo> playList;
	public MediaPlayer mp = null;
	public int playIdx = -1;
	public int playArea = 0;
	
	
	@Override
	public void onCreate() {
		super.onCreate();	
		// DEBUG is true only when the installed app is flagged debuggable, so other builds skip
		// the debug logs.
		DEBUG = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		
		// Created first, so getAndroidHttpClient has a client; addCustomCertificate registers the
		// http and https schemes on it.
		androidHttpClient = createAndroidHttpClient();
		
		// Shared date formatter set to year-month-day.
		simple.applyPattern("yyyy-MM-dd");
		
		// 檢查是否是ASUS transformer 機種
		if (Build.BRAND.trim().toLowerCase().toString().indexOf("asus") > -1
				&& Build.MODEL.trim().toLowerCase().toString().indexOf(
						"transformer") > -1) {
			// Set when the trimmed, lowercased brand contains the checked substring and the model
			// contains "transformer"; otherwise it stays false.
			isAsusTransformer = true;
		}		

		// The cache root is <sd root>/Android/data/<package>/cache/; a failing mkdirs is
		// swallowed, so later code can't count on the folder existing.
		String cacheRootTxt = ExternalStorageHandler.getSdRoot();
		cacheRootTxt = cacheRootTxt + "/Android/data/"
				+getApplicationInfo().packageName
				+"/cache/";
		cacheRoot = new File(cacheRootTxt);
		try{
			if (!cacheRoot.exists())
				cacheRoot.mkdirs();
		}catch(Exception ex){
		}
	
		// Published as a static so the static helpers can reach resources and system services; any
		// of them called before this line runs would see null.
		applicationContext =  getApplicationContext();
		// Starts as an empty adapter; populatePeopleList later replaces it with one holding
		// contact and saved emails.
		mailListAdapter = new SimpleAdapter(applicationContext, new ArrayList<Map<String,String>>(), 
				R.layout.emailcontview,new String[]{"Email"},new int[]{R.id.ccontNo});
		isPrivateCloud = Res.isPrivateCloud(applicationContext);
		brand = Res.getBrand(applicationContext);	
		domain = Res.getDomain(applicationContext);
		enableAccountMgr = applicationContext.getResources().getBoolean(R.bool.enable_account_mgr);
		
		// The single entry is a Process-type placeholder labelled with the loading text.
		processList.add(new FsInfo(FsInfo.EntryType.Process, getString(R.string.dialog_loading)));

		// 初始各cookie
		ApiCookies.sid = "YOUR_SID_DEFAULT";
		ApiCookies.progKey = "YOUR_PROGRAM_KEY";
		// The sid cookie is chosen by screen size class: large and xlarge layouts each get their
		// own value, and any other size keeps the default set just above.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			ApiCookies.sid = "YOUR_SID_LARGE";
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			ApiCookies.sid = "YOUR_SID_XLARGE";
		}
		try {
			// Copies the app's versionName into clientversion and the version cookie; if the
			// package lookup fails, both stay null.
			PackageInfo pi = getPackageManager().getPackageInfo(applicationContext.getApplicationInfo().packageName, 0);
			ApplicationInfo ai = pi.applicationInfo;
			clientversion = pi.versionName;
			ApiCookies.v_ClientVersion = clientversion;
		} catch (PackageManager.NameNotFoundException e) {
		}
	
		// Replaces the hard-coded default with the running package name.
		servicePackageName = applicationContext.getPackageName();
		
		if(!applicationContext.getResources().getBoolean(R.bool.isFirstTimeToUse))
		{
			isFirstTimeToUse = false;
		}	
		
		if(!applicationContext.getResources().getBoolean(R.bool.isFirstTimeToAp))
		{
			isFirstTimeToAp = false;
		}
		
		// Build-variant switches read from resources; goLoginSwitch, goRegister and the logout
		// paths branch on them.
		loginByMyCloud = applicationContext.getResources().getBoolean(R.bool.loginByMyCloud);
		
		showIntroduction = applicationContext.getResources().getBoolean(R.bool.showIntroduction);
		
		showToturialSwitch = applicationContext.getResources().getBoolean(R.bool.showToturialSwitch);
		
		showRegisterSwitch = applicationContext.getResources().getBoolean(R.bool.showRegisterSwitch);
		
		// OfflineObject carries recentChangeIdInDb, which getLocalOfflinePath compares against.
		offlineObj = new OfflineObject(applicationContext);
		
		mPrefs = applicationContext.getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);		

		TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Identity falls back in this order: telephony device id, then Wi-Fi MAC, then the literal
		// "MAC_ADDR_NA"; a SecurityException just leaves the value null for the next step.
		try { ApiCookies.macaddr = telephonyManager.getDeviceId(); } catch (SecurityException e) { } // no device id for apps since API 29
		
		// A blank value counts as missing, so a device id made of spaces also falls through to the
		// Wi-Fi lookup.
		if (ApiCookies.macaddr == null || ApiCookies.macaddr.trim().length() == 0) {
			WifiManager wifiMan = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			ApiCookies.macaddr = wifiMan.getConnectionInfo().getMacAddress();
			if (ApiCookies.macaddr == null || ApiCookies.macaddr.trim().length() == 0) {
				ApiCookies.macaddr = "MAC_ADDR_NA";
			}
		}		
		
		// The same identifier serves as the uuid cookie and as the static macaddr returned by
		// getMac and used by getUuid.
		ApiCookies.uuid = ApiCookies.macaddr;
		macaddr = ApiCookies.macaddr;
		
		// The manufacturer cookie takes Build.BRAND and the product cookie Build.PRODUCT, through
		// the getters below.
		ApiCookies.EEE_MANU_Maunfactory = getManufacturer();
		ApiCookies.EEE_PROD_ProductModal = getProductname();

		// Set上傳下載路徑預設為ROOT_SD
		lastUploadPath = ExternalStorageHandler.getSdRoot();
		lastDownloadPath = ExternalStorageHandler.getSdRoot();
		
		// Must run before any ImageLoader display call, because the loader refuses work until it
		// is initialised.
		initImageLoader(ASUSWebstorage.this);
		
		boolean showRecommend = applicationContext.getResources().getBoolean(R.bool.enable_recommend);
		// The trade service starts only when the recommend resource flag is on and AppUtil reports
		// a Taiwan language setting.
		if(showRecommend && AppUtil.isTaiwanLanguage(ASUSWebstorage.this)){
			TradeService.DEBUG = false;
			TradeService.start(this, "YOUR_TRADE_APP_ID", "YOUR_TRADE_APP_KEY",new Bundle());
		}			
		
		// add tracker
		EasyTracker.getInstance(this).set("&cd", getClass().getSimpleName());
		
		// 使用Custom的UncaughtExceptionHandler
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();		
	    // The custom exception parser is installed only when the default handler is the analytics
	    // ExceptionReporter; any other handler is left untouched.
	    if (uncaughtExceptionHandler instanceof ExceptionReporter) {
	      ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
	      exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
	    }
	}	
	
	@Override
	public void onTerminate() {
		// The platform calls onTerminate only in emulated processes, so this cleanup doesn't run
		// on real devices.
		super.onTerminate();
		Log.e("ASUSWebstorage","terminate!!!!!");
		shutdownAndroidHttpClient();
		try {
			
			// Every step here shares one try, so an exception at any point, including a null
			// awsInterface at stopMediaUpload, is swallowed and skips the steps after it.
			boolean isExist = ReceiverManager.init(applicationContext).isReceiverRegistered(mReceiver);
			if (isExist)
				ReceiverManager.init(applicationContext).unregisterReceiver(mReceiver);
			
			if (ReceiverManager.init(applicationContext).isReceiverRegistered(photoAutoReceiver))
				ReceiverManager.init(applicationContext).unregisterReceiver(photoAutoReceiver);
			awsInterface.stopMediaUpload();
		} catch (Exception e1) {
		}
		Intent awsIntent = new Intent(this, AWSService.class);
		Intent downloadIntent = new Intent(this, DownloadService.class);		
		// Each service is reset through its interface and then stopped; a RemoteException skips
		// stopService for that service only.
		if(awsInterface != null){
			try {
				awsInterface.resetService();				
				stopService(awsIntent);
			} catch (RemoteException e) {	
			}
		}
		
		if(downloadInterface != null){
			try {
				downloadInterface.resetService();				
				stopService(downloadIntent);
			} catch (RemoteException e) {	
			}
		}	
	}
	
	
	
	/**
	 * Requests a share token for an area through LoginHandler, using the cached or stored config
	 * when one exists.
	 */
	public static LoginHandler.AAAStatus requestAreaToken(String uid) {
		// When a service gateway is in use, either as a shown input or as a resource value, every
		// request collapses to area "0".
		if (Res.showSGInput(applicationContext)
				|| Res.getResServiceGateway(applicationContext) != null) {
			uid = "0";
		}

		LoginHandler.AAAStatus as = LoginHandler.AAAStatus.Err;

		try {
			ApiConfig apicfg = getApiCfg(uid);		
			
			// With no cached or stored config, a bare config that carries only isPrivate and the
			// area id is sent to doGetShareToken.
			if (apicfg == null) {
				apicfg = new ApiConfig();
				apicfg.isPrivate = Res.bypassSSL(applicationContext);
				apicfg.areaid = uid;
			}
			
			as = LoginHandler.doGetShareToken(apicfg);
			
		} catch (Throwable e) {

		}
		// Any Throwable, including one from getApiCfg, leaves the result at AAAStatus.Err.
		return as;
	}    
	
	/**
	 * 取得ApiConfig(呼叫時機:每一次connect api時)
	 * @uid:區碼
	 * @return
	 */
	public static ApiConfig getApiCfg(String uid) {
		
		// Refreshes mPrefs on every call; pref2ApiCfg below reads the main-area settings from it.
		mPrefs = applicationContext.getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);		
		
		if (Res.showSGInput(applicationContext) || Res.getResServiceGateway(applicationContext) != null) {
			uid = "0";
		}		
		
		// Reloads from storage when the map is missing, when the area has no entry, or when the
		// entry has no token while remember-login is on. For example, a cached area "3" entry with
		// a null token and isRememberLogin true is reloaded; any other cached entry is returned as
		// is.
		boolean isProcess = false;
		if(AreaApiConfig.apicfgmap == null){
			isProcess = true;
		}else{
			if(AreaApiConfig.apicfgmap.get(uid) == null){
				isProcess = true;
			}else if(isGetApiCfgPass(AreaApiConfig.apicfgmap, uid) && isRememberLogin){
				isProcess = true;
			}
		}
		
		ApiConfig apicfg = null;
		
		if (isProcess) {
			
			if(AreaApiConfig.apicfgmap == null){
				AreaApiConfig.apicfgmap = new HashMap<String, ApiConfig>();
			}else{
				apicfg = AreaApiConfig.apicfgmap.get(uid);
			}
			
			// Area "0" is the main login kept in preferences; every other area id is read from the
			// area-token table.
			if (uid.equals("0")) {				
				apicfg = Ap.pref2ApiCfg(mPrefs, applicationContext);
			} else {
				apicfg = AreaTokenHelper.getAreaToken(applicationContext, uid);
			}
			
			// A null load leaves any earlier map entry in place.
			if(apicfg != null){
				AreaApiConfig.apicfgmap.put(uid, apicfg);
			}
			
			//回應密碼解密
			AccInfo accinfo =  AccInfoHelper.getAccInfo(applicationContext);
			
			// The stored password is decrypted into orgPwd; a blank uid or blank stored password
			// skips this step.
			if(apicfg != null && accinfo != null && !StringUtil.isEmpty(accinfo.uid) && !StringUtil.isEmpty(accinfo.orgPwd)){
				//解決user malform問題
				if(accinfo.orgPwd.length()<1000){
					AESEncryptor aes = new AESEncryptor(applicationContext);
					AESEncryptor.DecryptInfo decryptInfo = aes.decryption(accinfo.orgPwd);
					// When decryption fails, the stored value is treated as plain text: it is
					// encrypted, written back, and used as the password, so the next call finds an
					// encrypted value.
					if (decryptInfo.isDecryptOk) {
						apicfg.orgPwd = decryptInfo.decryptText;
					} else {
						String aesPwd = aes.encryption(accinfo.orgPwd);
						AccInfoHelper.updateAccEncryptPwd(applicationContext,accinfo.uid,aesPwd);
						apicfg.orgPwd = accinfo.orgPwd;
					}
				}
			}
				
		}else{
			// Cached path: no storage access and no password decryption.
			apicfg = AreaApiConfig.apicfgmap.get(uid);	
		}
		
		
		// Non-main areas take the main login's userid, so every area reports the same user.
		if(AreaApiConfig.apicfgmap !=null && AreaApiConfig.apicfgmap.get("0") !=null){
			if(!uid.equals("0") && apicfg != null){
			    apicfg.userid = AreaApiConfig.apicfgmap.get("0").userid;
			}
		}
		
		// 設定 isPrivate 旗標給 Util 使用
		if (apicfg != null && applicationContext.getResources() != null) {
			// isPrivate is re-derived from the resource on every call and overrides whatever was
			// stored.
			apicfg.isPrivate = Res.bypassSSL(applicationContext);
		}		
		
		//檢查account 是否為 accountManager 裡的account?
		Account[] asusAccounts = AccountManager.get(applicationContext).getAccountsByType("com.teltario.account.asusservice");						
		
		// When account-manager integration is on and accounts of that type exist, a valid config
		// (non-null, not logged out, with a token) must belong to one of them; otherwise null is
		// returned so the caller logs in again.
		if(Res.isUseASUSAccountManager(applicationContext) && asusAccounts !=null && asusAccounts.length > 0 && !isNeed2ReGetApiconfig(apicfg)){
			
			boolean isAccountExt = false;
			
			//查詢目前user是否在accounManger 裡
			Log.d("ASUSWebStorage", "apicfg.userid:"+apicfg.userid);
			for(int i=0;i<asusAccounts.length;i++){
				Log.d("ASUSWebStorage", "asusAccounts:"+asusAccounts[i].name);
				// Account names are compared exactly and case-sensitively with the config's
				// userid.
				if(asusAccounts[i].name.equals(apicfg.userid))
				{
					isAccountExt = true;
				}
			}
			
			//如果不在就清空apicfg (這表示accountMangager那邊有取得最新accountId or 已進行其他帳號登入)
			
			if(!isAccountExt){	
				apicfg.userid = null;
				apicfg=null;
			}
		}
		
		
		return apicfg;
	}
	
	
	/**
	 * 判斷 ApiConfig是否不存在的
	 */
	private static boolean isGetApiCfgPass(Map<String, ApiConfig> apicfgmap, String uid){
		
		// Returns true only when the area has an entry whose token is null, or when reading the
		// map throws; a missing entry or a present token gives false.
		boolean isProcess = false;
		
		try{
			if(apicfgmap != null){
				
				if (apicfgmap.get(uid) != null) {
					if(apicfgmap.get(uid).getToken() != null){
						
					}else{
						isProcess = true;
					}
				}
			}
		}catch(Exception ex){
			return true;
		}
		
		return isProcess;
	}
	
	/**
	 * Saves without copying package features into the user's feature list.
	 */
	public static void saveApiCfg(String areaId, ApiConfig apicfg) {
		saveApiCfg(areaId, apicfg, false);
	}
	
	
	/**
	 * Persists a config for an area; area "0" also updates the preferences and the cached
	 * AccSetting.
	 */
	public static void saveApiCfg(String areaId, ApiConfig apicfg, boolean writeSetting) {		
		// 不紀錄SG登入的 UserID
		
		if (Res.showSGInput(applicationContext)
				|| Res.getResServiceGateway(applicationContext) != null) {
			// In service-gateway mode, only a main-area config with a non-blank userid is kept;
			// anything else returns before the preferences or the map are touched. apicfg must be
			// non-null when this check runs.
			if (!(areaId != null && areaId.equals("0") && apicfg.userid != null && apicfg.userid.trim().length() > 0)) {
				return;
			}
		}		
		
		// Preferences hold area "0" only, and only with remember-login on; other areas live in the
		// map for this process alone.
		if (isRememberLogin && areaId != null && areaId.equals("0")) {
			Ap.apiCfg2Pref(apicfg, mPrefs, applicationContext);
		}
		
		if(AreaApiConfig.apicfgmap == null){
			AreaApiConfig.apicfgmap = new HashMap<String, ApiConfig>();
		}
		
		if (areaId != null && apicfg != null) {
			AreaApiConfig.apicfgmap.put(areaId, apicfg);
		}
		
		// A null areaId also takes this branch, which reads the "0" entry from the map, so that
		// entry must already exist.
		if ((areaId != null && areaId.equals("0")) || areaId == null) {
			accSetting = AccSettingHelper.getSetting(applicationContext, AreaApiConfig.apicfgmap.get("0").userid);
			if (accSetting == null){
				accSetting = new AccSetting(AreaApiConfig.apicfgmap.get("0").userid);
				AccSettingHelper.saveSetting(applicationContext, accSetting);
			}
			// writeSetting copies the package feature flags from the config into the user's
			// feature list and saves it; the two-argument overload leaves them unchanged.
			if(writeSetting){
				accSetting.packageFeatureList.enableCreatePublicShare = apicfg.enableCreatePublicShare;
				accSetting.packageFeatureList.downloadAndOpen = apicfg.enableDownloadAndOpen;
				accSetting.packageFeatureList.omniApp = apicfg.enableOmniApp;
				accSetting.packageFeatureList.sps = apicfg.enableSps;
				accSetting.packageFeatureList.shareGroup = apicfg.shareGroup;
				accSetting.packageFeatureList.isAdministrator = apicfg.isAdministrator;
				accSetting.packageFeatureList.isFullTxtSearch = apicfg.isFullTxtSearch;
				accSetting.packageFeatureList.enablePrivacyRiskAlarm = apicfg.enablePrivacyRiskAlarm;	
				accSetting.packageFeatureList.blockPrivacyRiskDownload = apicfg.blockPrivacyRiskDownload;
				accSetting.packageFeatureList.privacyThreshold = apicfg.privacyThreshold;
				PackageFeatureListHelper.saveFeatureList(applicationContext, accSetting.packageFeatureList);
			}	
		}
	}

	/**
	 * Drops the stored main-area config, the stored account info and the cached AccSetting; the
	 * in-memory apicfgmap is left as it is.
	 */
	public static void clearApiCfgPreferences() {
		mPrefs = applicationContext.getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);
		Ap.clearApiCfg(mPrefs);
		AccInfoHelper.removeAccInfo(applicationContext);
		accSetting = null;
	}

	/************************************
	 * 頁面GO
	 ************************************/
	public static AccSetting getAccSetting(String uid) {
		// Reloads from the database only when the cache is empty, has no user, or belongs to
		// another user. A user with no row gets a fresh AccSetting, which is saved first, so the
		// result is never null.
		if(accSetting==null||accSetting.userid==null|| !accSetting.userid.equals(uid)){
			accSetting = AccSettingHelper.getSetting(applicationContext, uid);
		}
		
		if (accSetting == null) {
			accSetting = new AccSetting(uid);
			AccSettingHelper.saveSetting(applicationContext, accSetting);
		}
		return accSetting;
	}

	private static void goPage(Context ctx, Class<?> cls, boolean clearTop, boolean isAU) {
		Intent intent = new Intent();
		intent.setClass(ctx, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// CLEAR_TOP is added whatever clearTop says; clearTop only decides whether the caller
		// finishes afterwards.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (ctx instanceof SplashActivity) {
			intent.putExtra("from_splash", true);
		}		
		if (isAU) {
			intent.putExtra("au_login", true);
		}
		ctx.startActivity(intent);
		// With clearTop, the caller is cast to Activity and finished with no transition, so ctx
		// must be an Activity here.
		if (clearTop) {
			((Activity) ctx).finish();
			((Activity) ctx).overridePendingTransition(0, 0);
		}
	}

	public static void goSplash(final Context ctx) {
		// A splash screen relaunching itself isn't finished; any other caller is finished.
		if (ctx instanceof SplashActivity)
			goPage(ctx, SplashActivity.class, false, false);
		else
			goPage(ctx, SplashActivity.class, true, false);
	}
	
	public static void goRegister(final Context ctx) {
		// When the register-switch resource is off, the register screen is replaced by the login
		// screen.
		if(!applicationContext.getResources().getBoolean(R.bool.showRegisterSwitch))
			goLogin(ctx);
		else
			goPage(ctx,RegisterActivity.class,true,false);
	}

	public static void goLoginSwitch(final Context ctx) {
		// First run with introductions enabled goes to the intro screens, unless the caller is the
		// intro, login or register screen. Otherwise, unless already on the switch screen, the
		// login-switch screen opens when the register switch is on; else login opens, or logout
		// runs if the caller is already the login screen.
		if (ASUSWebstorage.showIntroduction && ASUSWebstorage.isFirstTimeToAp && !(ctx instanceof Intro3Activity) && !(ctx instanceof LoginActivity) && !(ctx instanceof RegisterActivity)) {
			if(DEBUG){
				Log.d("ASUSWebstorage", "isFirstTimeToAp");
			}
			goPage(ctx, Intro1Activity.class, true, false);
		} else if (!(ctx instanceof LoginSwitchActivity)) {
			if(ASUSWebstorage.showRegisterSwitch)
			{
				Intent intent = new Intent();
				intent.setClass(ctx, LoginSwitchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				ctx.startActivity(intent);
				((Activity) ctx).finish();
				((Activity) ctx).overridePendingTransition(0, 0);
			}else
			{
				// From the login screen itself this path logs out, which ends in exitAp.
				if(!(ctx instanceof LoginActivity))
					goLogin(ctx);
				else if(ctx instanceof LoginActivity)
					logout(ctx);
			}
		}		
	}

	/**
	 * NEW_TASK lets this start from a non-Activity context; the caller isn't finished.
	 */
	public static void goLogin(final Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		ctx.startActivity(intent);
	}

	/**
	 * Same flags as goLogin, with an au_login=true extra added.
	 */
	public static void goAULogin(final Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("au_login", true);		
		ctx.startActivity(intent);
	}	

	// for Google account login
	public static void goLogin(final Context ctx, String account) {
		// CLEAR_TASK together with NEW_TASK clears the existing task before the login screen
		// starts; ctx must be an Activity, because it is finished afterwards.
		Intent intent = new Intent();
		intent.setClass(ctx, LoginActivity.class);
		intent.putExtra("googleAccount", account);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
		((Activity) ctx).finish();
		((Activity) ctx).overridePendingTransition(0, 0);
	}

	// for SSO login
	public static void goLogin(final Context ctx, String account, String loginPwd) {		
		// 如果有儲存過就去執行登出reset
		if (AreaApiConfig.apicfgmap == null || AreaApiConfig.apicfgmap.get("0") == null || AreaApiConfig.apicfgmap.get("0").userid == null || !(AreaApiConfig.apicfgmap.get("0").userid.equals(account)) ) {
			// Runs only when the cached main-area user is absent or differs from account. It
			// clears the map entry, playback state, stored account info and preferences, then
			// tells both services to log out. Logging back into the same account skips this reset.
			logoutflg = true;
			try {
				if (AreaApiConfig.apicfgmap != null && AreaApiConfig.apicfgmap.get("0") != null) {
					AreaApiConfig.apicfgmap.remove("0");
				}
				((ASUSWebstorage) ctx.getApplicationContext()).playList = null;
				((ASUSWebstorage) ctx.getApplicationContext()).playIdx = -1;
				AccInfoHelper.removeAccInfo(ctx);
				SharedPreferences mPrefs = ctx.getSharedPreferences("AWSPrefs",Context.MODE_PRIVATE);
				Ap.clearApiCfg(mPrefs);
				if (awsInterface != null)
					awsInterface.logout();
				
				if (downloadInterface != null)
					downloadInterface.logout();
			} catch (RemoteException e) {			

			}
		}
		
		// The account and the plain password reach the login screen as extras.
		Intent intent = new Intent();
		intent.setClass(ctx, LoginActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("orgPwd", loginPwd);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
		((Activity) ctx).finish();
		((Activity) ctx).overridePendingTransition(0, 0);
		
	}	

	// for MyCloud 已雜湊的密碼
	public static void goHashedLogin(final Context ctx, String account, String hashedLoginPwd) {
		// 如果有儲存過就去執行登出reset
		if (AreaApiConfig.apicfgmap == null || AreaApiConfig.apicfgmap.get("0") == null || 
				AreaApiConfig.apicfgmap.get("0").userid == null || !(AreaApiConfig.apicfgmap.get("0").userid.equals(account)) ) {
			// Same reset rule as the SSO overload; here the password is already hashed and travels
			// as the hashedPwd extra.
			logoutflg = true;
			try {
				if (AreaApiConfig.apicfgmap != null && AreaApiConfig.apicfgmap.get("0") != null) {
					AreaApiConfig.apicfgmap.remove("0");
				}
				((ASUSWebstorage) ctx.getApplicationContext()).playList = null;
				((ASUSWebstorage) ctx.getApplicationContext()).playIdx = -1;
				AccInfoHelper.removeAccInfo(ctx);
				SharedPreferences mPrefs = ctx.getSharedPreferences("AWSPrefs",Context.MODE_PRIVATE);
				Ap.clearApiCfg(mPrefs);
				if (awsInterface != null)
					awsInterface.logout();
				
				if (downloadInterface != null)
					downloadInterface.logout();
			} catch (RemoteException e) {			

			}
		}		
		
		Intent intent = new Intent();
		intent.setClass(ctx, LoginActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("hashedPwd", hashedLoginPwd);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
		((Activity) ctx).finish();
		((Activity) ctx).overridePendingTransition(0, 0);
		
	}	

	/**
	 * Finishes the caller; goAUHome differs only by adding the au_login extra.
	 */
	public static void goHome(final Context ctx) {
		goPage(ctx, HomeActivity.class, true, false);
	}
	
	public static void goAUHome(final Context ctx) {
		goPage(ctx, HomeActivity.class, true, true);
	}	

	public static void goGuide(final Context ctx) {
		goPage(ctx, GuideActivity.class, true, false);
	}

	/**
	 * Settings, upload queue and download queue open on top without finishing the caller, and are
	 * skipped when the caller is already that screen.
	 */
	public static void goSetting(final Context ctx) {
		if (!(ctx instanceof SettingActivity))
			goPage(ctx, SettingActivity.class, false, false);
	}	

	public static void goUploadQueue(final Context ctx) {
		if (!(ctx instanceof UploadQueueActivity))
			goPage(ctx, UploadQueueActivity.class, false, false);
	}
	
	public static void goDownloadQueue(final Context ctx) {
		if (!(ctx instanceof DownloadQueueActivity))
			goPage(ctx, DownloadQueueActivity.class, false, false);
	}

	/**
	 * Skipped when already on the saved-search screen; unlike goPage, CLEAR_TOP isn't set here.
	 */
	public static void goSearch(final Context ctx) {
		if (!(ctx instanceof SavedActivity)) {
			Intent intent = new Intent();
			intent.setClass(ctx, SavedActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			ctx.startActivity(intent);
		}
	}

	public static void goAccountIntegrate(Context ctx) {
		// Starts the account-integration action and then finishes the caller, which must be an
		// Activity.
		Intent intent = new Intent("com.teltario.accounts.integrate.aws");
		intent.setFlags(android.R.id.background);
		ctx.startActivity(intent);
		((Activity) ctx).finish();
	}

	public static void logout(final Context ctx) {
		if(DEBUG){
			Log.d("ASUSWebstorage", "logout");
		}

		// logoutflg stays true after this method; nothing here clears it.
		logoutflg = true;

		// Every step shares one try: the first exception is logged and skips the rest, but finally
		// still calls exitAp, so the app closes either way.
		try {
			// getApiCfg must still return the main config here; it is read before the map entry is
			// removed below.
			String userid = getApiCfg("0").userid;
			AESEncryptor mEncryptor = new AESEncryptor(ctx.getApplicationContext()); 
			
			//刪除ASUSService Account
			Account mAccount = null;
			String accountType = applicationContext.getString(R.string.account_type);
			String accountName = getApiCfg("0").userid;
			if (accountType != null && accountName != null) {
	          mAccount = new Account(accountName, accountType);
	        }
			
			android.accounts.AccountManager mAccountManager = android.accounts.AccountManager.get(ctx.getApplicationContext());
    		Account[] accounts = mAccountManager.getAccountsByType(applicationContext.getString(R.string.account_type));
 
    		// Removes every account of this app's type, from last to first; with no callback
    		// passed, removal finishes asynchronously.
    		for (int i = accounts.length; i > 0; i--) {
				mAccountManager.removeAccount(accounts[i-1], null, null);
			}

			// apicfgmap must be non-null here, or the remaining cleanup is skipped through the
			// catch.
			AreaApiConfig.apicfgmap.remove("0");
			
			accSetting = null;
			
			((ASUSWebstorage) ctx.getApplicationContext()).playList = null;
			((ASUSWebstorage) ctx.getApplicationContext()).playIdx = -1;

			AccInfoHelper.removeAccInfo(ctx);
			// Clears the password entry in system settings as well as the app preferences.
			Settings.System.putString(
					applicationContext.getContentResolver(),
					PwdConst.SETTING_PWD_KEY, null);
			Ap.clearApiCfg(ctx.getSharedPreferences("AWSPrefs",
					Context.MODE_PRIVATE));

			// Empties the browse cache; deleteFile keeps the directories themselves and any
			// .nomedia files.
			deleteFile(new File(ExternalStorageHandler.getBrowseCacheRoot()));
			if (ReceiverManager.init(applicationContext).isReceiverRegistered(photoAutoReceiver))
				ReceiverManager.init(applicationContext).unregisterReceiver(photoAutoReceiver);
			photoAutoReceiver = null;
			// Media upload is stopped before the service-side logout.
			if (awsInterface != null) {
				awsInterface.stopMediaUpload();
			}
			
			if (awsInterface != null) {
				awsInterface.logout();
			}
			
			if (downloadInterface != null) {
				downloadInterface.logout();
			}
			
			// Marks the next offline use as a first-time one, then logs out the offline service;
			// that call has its own catch, so its failure doesn't stop the rest.
			if (offlineInterface != null) {
				applicationContext.getSharedPreferences("aws",
						Context.MODE_PRIVATE).edit()
						.putBoolean("is_first_offline", true).commit();
				try {
					offlineInterface.logout();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
			
			if (asusAccountInterface != null) {
				asusAccountInterface.logout();
			}
			
			
			// Uses the userid captured at the start, because the stored config has been cleared by
			// this point.
			OfflineFileListHelper.deleteOfflineItemByUser(
					ASUSWebstorage.applicationContext, userid);

			// With MyCloud login, the account.info and ad.info files under the SD root are
			// deleted, and the account service is told about the logout.
			if (loginByMyCloud) {
				File folder = new File(ExternalStorageHandler.getSdRoot(), 
						"/ASUS/webstorage/account.info");
				try {
					if (folder.exists() && folder.isFile()) {
						folder.delete();
					}
					
					folder = new File(ExternalStorageHandler.getSdRoot(), 
							"/ASUS/webstorage/ad.info");
					if (folder.exists() && folder.isFile()) {
						folder.delete();
					}
					
				} catch (Exception e) {
				}
				
				try {
					if (((ASUSWebstorage) ctx.getApplicationContext()).myService != null){
						((ASUSWebstorage) ctx.getApplicationContext()).myService.fireLogout("accid");
					}
					
				} catch (RemoteException e) {
				}
			}
			
			// Home-box builds start a connect task in mode 1 with the main config's userid and
			// password.
			if(Res.isHomeBox(ASUSWebstorage.applicationContext)){
				HomeCloudConnectTask task = new HomeCloudConnectTask(ctx, null, 
						getApiCfg("0").userid, getApiCfg("0").orgPwd, 1);
				task.execute(null, (Void[]) null);
			}
			
		} catch (Exception ex) {
			Log.e("ASUSWebstorage", ex.getMessage() );
		}finally{
			exitAp(ctx);
		}
	}
	
	public static void setPhotoAutoUploadReceiver(){
		// Registers only once: the call is skipped when ReceiverManager reports the receiver
		// registered or the static receiver already exists. Logout nulls the receiver, so the next
		// call registers a new one.
		boolean isExist = ReceiverManager.init(applicationContext).isReceiverRegistered(photoAutoReceiver);
		
		if (!isExist && photoAutoReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.android.camera.NEW_PICTURE");
			filter.addAction("android.hardware.action.NEW_PICTURE");
			// An invalid MIME type here is a programming error, so it is rethrown unchecked.
			try {
				filter.addDataType("image/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new RuntimeException("fail", e);
			}
			photoAutoReceiver = new PhotoAutoUploadReceiver();
			// A scan for new photos runs right away for the logged-in user, before the receiver
			// starts listening.
			ApiConfig apicfg = getApiCfg("0");
			if (apicfg != null&&apicfg.userid!=null&&apicfg.userid.trim().length()>0){
				photoAutoUpload(applicationContext, apicfg.userid);
			}
			ReceiverManager.init(applicationContext).registerReceiver(photoAutoReceiver, filter);
		}
	}
	
	public static void setBindOfflineServiceTask(){
		// Starts the binding task only while offlineInterface is null; a second call before the
		// bind completes starts another task.
		if(offlineInterface == null){
			bindOfflineServiceTask = new BindOfflineServiceTask(applicationContext, true);
			bindOfflineServiceTask.execute(null, (Void[]) null);
		}
	}
	
	/**
	 * Logs the app out when a broadcast carries a non-empty MyCloud extra and MyCloud login is on;
	 * a broadcast without extras throws inside the try and is ignored.
	 */
	public class mMyCloudReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			try {
				Bundle bundle = intent.getExtras();
				String myCloud = bundle.getString("MyCloud");
				if (loginByMyCloud && myCloud != null && myCloud.length() > 0) {
					ASUSWebstorage.logout(getApplicationContext());
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}
	
	public void doBindAWSService() {
		// serviceBinding serialises callers: a second thread waits here until the first has issued
		// its bind and notified. The inner synchronized block re-enters the same monitor, which
		// Java allows.
		synchronized(serviceLock){
			while(serviceBinding){
				try {	
					serviceLock.wait();
				} catch (InterruptedException e) {
				}
			}

			serviceBinding = true;
			
			Intent intent = new Intent(this, AWSService.class);
			intent.setPackage(this.getPackageName());
			// bindService only requests the bind; awsInterface is set later in mConnection, so it
			// can still be null when this method returns.
			boolean bBind = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			if (bBind) {
				if (DEBUG)
					Log.d("ASUSWebstorage", "Bind AWSService OK");
			} else {
				if (DEBUG)
					Log.d("ASUSWebstorage", "Bind AWSService Fail");
			}
			
			// notify wakes one waiting caller, which then rechecks serviceBinding in its loop.
			synchronized(serviceLock){
				serviceBinding = false;
				serviceLock.notify();
			}
		}
	}
	
	/**
	 * 	Bind OfflineFileListService
	 */
	public void doBindOfflineService() {
		// No lock here, unlike doBindAWSService; offlineInterface is filled in by
		// offlineConnection.
		Intent intent = new Intent(this, OfflineFileListService.class);
		intent.setPackage(this.getPackageName());
		boolean bBind = bindService(intent, offlineConnection, BIND_AUTO_CREATE);
		if (bBind) {
			if (DEBUG)
				Log.d("ASUSWebstorage", "Bind AWSService OK");
		} else {
			if (DEBUG)
				Log.d("ASUSWebstorage", "Bind AWSService Fail");
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Casting straight to the Stub, rather than through asInterface, requires the binder
			// object itself to be a Stub instance; onServiceDisconnected leaves the reference
			// unchanged.
			awsInterface = (AWSServiceInterface.Stub) service;
			Log.d("ASUSWebstorage", "ASUSWebstorage.awsInterface.connected");
		}
		public void onServiceDisconnected(ComponentName className) {
		}
	};
	
	private ServiceConnection sConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// asInterface returns a proxy when the binder is remote; myService is nulled on
			// disconnect, so logout's null check then skips it.
			myService = AccountServiceInterface.Stub.asInterface(service);
			if (DEBUG) {
				if (myService != null) {
					Log.d(".....", "ConnectOK");
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (DEBUG)
				Log.d(".....", "Remote TaskBinder Disconnect");
			myService = null;
		}
	};
	
	private ServiceConnection offlineConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// A plain cast to the interface; onServiceDisconnected keeps the reference.
			offlineInterface = (OfflineServiceInterface) service;
			Log.d("ASUSWebstorage", "ASUSWebstorage.offlineInterface.connected");
		}
		public void onServiceDisconnected(ComponentName className) {
		}
	};	
	
	private ServiceConnection asusAccountConnection = new ServiceConnection() {
	    public void onServiceConnected(final ComponentName name, final IBinder service) {
	    	try{
	    		// A failure while wrapping the binder is only logged and leaves
	    		// asusAccountInterface unchanged.
	    		asusAccountInterface =  ASUSAccountInterface.Stub.asInterface(service);
	    	}catch(Exception ex){
	    		Log.d("ASUSWebstorage", ex.getMessage());
	    	}
	    }

	    public void onServiceDisconnected(final ComponentName name) {
	      Log.d("ASUSWebstorage", "ASUSWebstorage.asusAccountInterface disconnected");
	    }
	 };
	
	public void doBindAsusAccountService() {
	    PackageManager packageManager = getPackageManager(); 
	    try{
	    	// getPackageInfo throws when the authenticator package isn't installed; the catch logs
	    	// that, and no bind is attempted.
	    	PackageInfo pInfo = packageManager.getPackageInfo("com.teltario.service.AccountAuthenticator", PackageManager.GET_SERVICES);
		    Intent it = new Intent();
			it.setClassName("com.teltario.service.AccountAuthenticator",
					"com.teltario.service.AccountAuthenticator.ASUSAccountService");
			it.setPackage("com.teltario.service.AccountAuthenticator");
			it.setAction("com.teltario.accounts.loginasus");
			// Logs the package's declared services; a package that declares none gives a null
			// array, which ends up in the catch.
			ServiceInfo[] sinfo = pInfo.services;
			for (int i = 0; i < sinfo.length; i++) {
				Log.e("xxx_account", sinfo[i].name);
			}
		
					// Binds by explicit class name, package and action.
					boolean bBind = bindService(it, asusAccountConnection, BIND_AUTO_CREATE);
	    	if (bBind) {
	    		Log.d("ASUSWebstorage", "Bind AsusAccountService OK");
	    	}else{
	    		Log.d("ASUSWebstorage", "Bind AsusAccountService Fail");
	    	}
	    }catch(Exception ex){
	    	Log.d("ASUSWebstorage", "AsusAccount not exist.");
	    }
	    
	}
	
	/**
	 * 登出再登入(呼叫時機:換帳號時...ect)
	 * 
	 * @param ctx
	 */
	public static void logoutAndThenLogin(final Context ctx) {
		// Lighter than logout: it clears the main config, playback, accounts, stored info and
		// preferences, logs out the upload and download services, then routes to splash or login
		// instead of closing the app. apicfgmap must be non-null, since only RemoteException is
		// caught here.
		logoutflg = true;
		try {
			AreaApiConfig.apicfgmap.remove("0");
			
			((ASUSWebstorage) ctx.getApplicationContext()).playList = null;
			((ASUSWebstorage) ctx.getApplicationContext()).playIdx = -1;
    		
			AccountManager mAccountManager = AccountManager.get(ctx.getApplicationContext());

			Account[] accounts = mAccountManager.getAccountsByType(applicationContext.getString(R.string.account_type));

			for (int i = accounts.length; i > 0; i--) {
				mAccountManager.removeAccount(accounts[i-1], null, null);
			}

			AccInfoHelper.removeAccInfo(ctx);
			SharedPreferences mPrefs = ctx.getSharedPreferences("AWSPrefs",  Context.MODE_PRIVATE);
			Ap.clearApiCfg(mPrefs);
					
			if (awsInterface != null)
				awsInterface.logout();
			
			if (downloadInterface != null)
				downloadInterface.logout();
			
			if (AsusUtil.isAsusLogin(ctx))
				goSplash(ctx);
			else
				goLogin(ctx);

		} catch (RemoteException e) {

		}
	}

	/**
	 * Resets and stops the download service, asks the ActivityManager to restart the package, then
	 * finishes current and its parents; current must be an Activity, or the cast lands in the
	 * logged catch.
	 */
	public static void exitAp(Context current) {
		Intent downloadIntent = new Intent(current, DownloadService.class);		
		
		if(downloadInterface != null){
			try {
				downloadInterface.resetService();				
				current.stopService(downloadIntent);
			} catch (RemoteException e) {	
			}
		}
		
		// 補清Activity棧
		ActivityManager am = (ActivityManager) current.getSystemService(Context.ACTIVITY_SERVICE);            
		am.restartPackage(current.getApplicationInfo().packageName);
		
		try {
			closeAllBelowActivities((Activity) current);
			((Activity) current).finish();
		} catch (Exception e) {
			Log.e("ASUSWebstorage", e.getMessage());
		}
	}
	
	/**
	 * Walks up the getParent chain, finishing each parent whose own parent shares this app's
	 * context. The loop ends only through an exception, such as the NullPointerException when
	 * getParent returns null at the top.
	 */
	public static void closeAllBelowActivities(Activity current) {
		boolean flag = true;
		Activity below =  current.getParent();
		if(below != null){
			while(flag == true) {
				Activity temp = below;
				try {
					below = temp.getParent();
					if(below.getApplicationContext() == applicationContext) {
						temp.finish();
					}
				} catch ( Exception e) {
					Log.e("ASUSWebstorage", "finish exception!!!");
					flag = false;
				}
			}
		}
	} 
	
	/*
	 * 調整圖片大小
	 * @param bitmap
	 * @param follow_width:新的寬度
	 * @return new bitmap
	 */
	public static Bitmap ResizeBitmap(Bitmap bitmap, int follow_width) {
		
		// Keeps the aspect ratio. For example, 800x600 with follow_width 400 gives a ratio of
		// 0.75, a height of 300, and a 0.5 scale on both axes.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float temp = (float)height/(float)width;
		int newWidth = follow_width;
		int newHeight = (int)(newWidth*temp);
		
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 圖片縮放比例
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		// The input is recycled whenever a new bitmap comes back, so callers must not reuse it
		// afterwards; if createBitmap returns the same object, it is kept.
		if (resizedBitmap != bitmap)
			bitmap.recycle();
		return resizedBitmap;
	}
	
	public static boolean isActivateUser() {
		boolean flag = true;
		// True for row 0's brand with its model, or for row 1's brand with any model, after
		// trimming and lowercasing; only a row-1 match replaces macPrefix, which changes getUuid.
		if (Build.BRAND != null
				&& ((Build.BRAND.toString().trim().toLowerCase().equals(
						activateManufacture[0][0].toLowerCase())
				&& Build.MODEL != null && Build.MODEL.toString().trim()
				.toLowerCase().equals(
						activateManufacture[0][1].toLowerCase()))
				|| (Build.BRAND.toString().trim().toLowerCase().equals(
						activateManufacture[1][0].toLowerCase())))) {

			if (Build.BRAND.toString().trim().toLowerCase().equals(
					activateManufacture[1][0].toLowerCase())) {
				macPrefix = activateManufacture[1][2];
			}

			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 重新請API取得ApiConfig.isNeed2ReGetApiconfig的條件1.isUserLogout 2.getToken為null
	 * 
	 * @param washedConfig
	 * @return
	 */
	public static boolean isNeed2ReGetApiconfig(ApiConfig washedConfig) {
		// Null counts as needing a reload, so callers can pass getApiCfg's result straight in.
		if (washedConfig == null || washedConfig.isUserLogout()
				|| washedConfig.getToken() == null)
			return true;
		return false;
	}	
	
	public static boolean isUserPwdExist(ApiConfig apicfg){
		// Both userid and orgPwd must be non-blank after trimming.
		if(apicfg != null && apicfg.userid != null && apicfg.userid.trim().length()>0
				&& apicfg.orgPwd != null && apicfg.orgPwd.trim().length()>0){
			return true;
		}else{
			return false;
		}
	}	
	
	/**
	 * check ASUSAccount 是否存在此手機上
	 * @return boolean
	 */
	public static boolean isAsusServiceExist(Context context){
		// The package check runs at most once per process; afterwards the cached flag is returned,
		// so a package installed later isn't seen until restart.
		if(!isAsusServiceExitFlg && !isAsusServiceExitDetected){
			isAsusServiceExitFlg = AWSFunction.isASUSPackageExist(context, "com.teltario.service.AccountAuthenticator");
		}
		isAsusServiceExitDetected = true;
		return isAsusServiceExitFlg;
	}
	
	public static String getManufacturer() {
		return Build.BRAND;
	}
	public static String getProductname() {
		return Build.PRODUCT;
	}
	public static String getMachineid() {
		return Build.MODEL;
	}
	public static String getUuid() {
		// macPrefix followed by macaddr: prefix "x" with id "123" gives "x123".
		return macPrefix + macaddr;
	}
	public static String getMac() {
		return macaddr;
	}

	/********************************************************************
	 * Check Expire
	********************************************************************/
	public static boolean isExpire(long now) {

		return false;
	}

	/********************************************************************
	 * Check Internet
	********************************************************************/
	 public static boolean haveInternet()
	 {
		    boolean result = false;
		    // True only when an active network exists, is connected, and reports itself available;
		    // no active network gives false.
		    ConnectivityManager connManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo info = connManager.getActiveNetworkInfo();
		    
		    if (info == null || !info.isConnected()) {
		        result = false;
		    } else {
		         if (!info.isAvailable()) {
		              result = false;
		         } else {
		              result = true;
		         }
		    }
		   
		    return result;
	 }

	/**
	 * Socket factory for the Apache client that builds every socket through its own TLS
	 * SSLContext.
	 */
	public class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// With the resource flag off, the context starts with the default key and trust
			// managers, and the constructor stops here.
			if (!Res.bypassSSL(ASUSWebstorage.this)) {
				sslContext.init(null, null, null);
				return;
			}

			TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		/**
		 * Both createSocket overrides go through sslContext, so the way it was initialised above
		 * decides how every https socket is set up.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	public static String getProcessStatus(Context ctx, int status) {
		// The default text is the 999 status, so an unlisted code such as 300 also reads as status
		// 999; -1 maps to an empty string and -2 to the stopped-queue text.
		String rtn = ctx.getString(R.string.cloud_status_999);
		switch (status) {
		case -1:
			rtn = "";
			break;
		case 0:
			rtn = ctx.getString(R.string.cloud_status_0);
			break;
		case 2:
			rtn = ctx.getString(R.string.cloud_status_2);
			break;			
		case 226:
			rtn = ctx.getString(R.string.cloud_status_226);
			break;
		case 213:
			rtn = ctx.getString(R.string.cloud_status_213);
			break;
		case 211:
			rtn = ctx.getString(R.string.cloud_status_211);
			break;
		case 214:
			rtn = ctx.getString(R.string.cloud_status_214);
			break;
		case 221:
			rtn = ctx.getString(R.string.cloud_status_221);
			break;
		case 250:
			rtn = ctx.getString(R.string.cloud_status_250);
			break;
		case 219:
			rtn = ctx.getString(R.string.cloud_status_219);
			break;
		case 218:
			rtn = ctx.getString(R.string.cloud_status_218);
			break;
		case 220:
			rtn = ctx.getString(R.string.cloud_status_220);
			break;
		case 224:
			rtn = ctx.getString(R.string.cloud_status_224);
			break;
		case 999:
			rtn = ctx.getString(R.string.cloud_status_999);
			break;
		case 9866:
			rtn = ctx.getString(R.string.doenload_queue_sensitive_msg);
			break;
		case -2:
			rtn = ctx.getString(R.string.queue_stop);
			break;
		case 253:
			rtn = ctx.getString(R.string.cloud_status_253);
			break;			
		default:
			break;
		}

		return rtn;
	}

	/***************************************************************
	 * 替代轉回本機路徑, 若替代的是離線子資料夾則兩邊同時roundtrip 沒替代則回傳null 替代離線最新異動 回傳最新異動路徑
	 * 替代離線子資料夾 回傳替代的子資料夾路徑
	 ***************************************************************/
	public static File getLocalOfflinePath(long parentId) {
		File rtnFile = null;
		// Only the recent-change id resolves to a local folder; every other parentId returns null.
		if (parentId == offlineObj.recentChangeIdInDb) {
			rtnFile = new File(ExternalStorageHandler.getRecentChangeOfflineRoot());
		}
		return rtnFile;
	}
	
	/***************************************************************
	 * 刪除該檔案路徑的下一層
	 ***************************************************************/
	public static boolean deleteFile(File file) {
		// A directory has its contents deleted recursively but is never deleted itself, and the
		// call returns true; .nomedia files are kept. The first failed child delete stops the walk
		// and returns false.
		if (file.isDirectory()) {
			String[] children = file.list();		

			for (int i = 0; i < children.length; i++) {
				// 不刪除.nomedia檔，由Android自行控管
				if (!children[i].equals(".nomedia")) {
					boolean success = deleteFile(new File(file, children[i]));
					if (!success) {
						return false;
					}
				}
			}
			return true;
		}
		return file.delete();
	}
	
	/***************************************************************
	 * 判斷用哪一種網路
	 ***************************************************************/
	public static int getNetWorking() {
		// Returns -1 without connectivity, 0 when the active network's type name is WIFI, and 1
		// for any other type, such as MOBILE.
		int rtn = -1;
		if (haveInternet()) {
			rtn = 0;// Wi-Fi
			ConnectivityManager gConnMgr = (ConnectivityManager) applicationContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = gConnMgr.getActiveNetworkInfo();
			if (!info.getTypeName().equals("WIFI")) {
				rtn = 1;// mobile
			}

		}

		return rtn;
	}	
	
	/**
	 * 判斷是否能使用離線功能
	 * 
	 * @return
	 */

	public static boolean canDoOffline() {
		 return false;
	}	
	
	public static int getFileFilterNo(FsInfo fi) {
		int rtn = -1;
		String fileExt = "";
		// Takes the extension after the last dot, lowercased: 0 documents, 1 images, 2 video, 3
		// audio, and -1 for anything else or no dot. For example, "Report.DOCX" gives 0, and
		// "clip.3gpp" gives 2 because the video test runs before the audio one.
		int dotPos = fi.display.lastIndexOf(".");
		if (dotPos > -1) {
			fileExt = fi.display.substring(dotPos + 1).trim().toLowerCase();
			if (fileExt.equals("doc") || fileExt.equals("doc")
					|| fileExt.equals("docx") || fileExt.equals("rtf")
					|| fileExt.equals("xls") || fileExt.equals("xlsx")
					|| fileExt.equals("xlsm") || fileExt.equals("ppt")
					|| fileExt.equals("pptx") || fileExt.equals("txt")
					|| fileExt.equals("odt") || fileExt.equals("ods")
					|| fileExt.equals("odp")
					|| fileExt.equals("epub")) {
				rtn = 0;
			} else if (fileExt.equals("jpg") || fileExt.equals("gif")
					|| fileExt.equals("png") || fileExt.equals("jpeg")
					|| fileExt.equals("bmp")) {
				rtn = 1;
			} else if (fileExt.equals("avi") || fileExt.equals("mp4")
					|| fileExt.equals("mpeg") || fileExt.equals("mpg")
					|| fileExt.equals("m4v") || fileExt.equals("mov")
					|| fileExt.equals("mkv") || fileExt.equals("vob")
					|| fileExt.equals("vcd") || fileExt.equals("svcd")
					|| fileExt.equals("rm") || fileExt.equals("rmvb")
					|| fileExt.equals("divx") || fileExt.equals("wmv")
					|| fileExt.equals("3gp") || fileExt.equals("3gpp")
					|| fileExt.equals("flv")) {
				rtn = 2;
			} else if (fileExt.equals("mp3") || fileExt.equals("m4a")
					|| fileExt.equals("mid") || fileExt.equals("xmf")
					|| fileExt.equals("ogg") || fileExt.equals("wav")
					|| fileExt.equals("amr") || fileExt.equals("3gpp")) {
				rtn = 3;
			}
		}
		return rtn;
	}
	
	
	
	/*
	 * 刪除指定目標的下層CACHE資料
	 * @param userId:會員編號
	 * @param browseType:瀏覽類別
	 * @param folderId:分享者帳號或系統路徑或Home路徑
	 */
	public static void delFolderCacheStartWithName(String userId, BrowseToObject.BrowseType browseType, String folderId) {
		// Acts only for Browse requests with a non-null userId and folderId; the prefix uses the
		// cached main-area userid, not the userId argument.
		if (userId != null && browseType == BrowseToObject.BrowseType.Browse && folderId != null) {
			if (AreaApiConfig.apicfgmap != null
					&& AreaApiConfig.apicfgmap.get("0") != null) {
				// The prefix is userid!typeInt!folderId!; for example, user "u1", type value 1 and
				// folder "42" give "u1!1!42!", and the trailing separator keeps folder "420" from
				// matching.
				StringBuffer stringBuffer = new StringBuffer();
				concatenateFileName(stringBuffer, AreaApiConfig.apicfgmap.get("0").userid);
				concatenateFileName(stringBuffer, String.valueOf(browseType.getInt()));
				concatenateFileName(stringBuffer, folderId);
				
				String cachepath = stringBuffer.toString();
				
				File file = new File(
						ExternalStorageHandler.getBrowseCacheRoot());
				if (file.isDirectory()) {
					String[] children = file.list();
					for (int i = 0; i < children.length; i++) {
						boolean isHaveCache = children[i].startsWith(cachepath);
						if (isHaveCache) {
							// Deletes matching top-level entries only; a matching directory is
							// removed only if it is already empty.
							new File(file, children[i]).delete();
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Appends the trimmed value plus "!", or "-!" when the value is null or blank: " abc " gives
	 * "abc!", and "" gives "-!". Returns the same buffer so calls can chain.
	 */
	public static StringBuffer concatenateFileName(StringBuffer sb,String str){
		if (str != null && str.trim().length() > 0) {
			return sb.append(str.trim()).append(concatenatStr);
		}else{
			return sb.append(wildcardStr).append(concatenatStr);
		}
	}

	
	
	/**
	 * 將特殊資料夾編號轉換為系統資料夾編號
	 * 
	 * @param folderId
	 * @return
	 */
	public static String getBrowseFolderId(ApiConfig apicfg, String folderId) {
		// folderId must be non-null. "0" becomes system.<packageDisplay>.home.root only when
		// apicfg is given, "-3" becomes system.backup.root, and anything else passes through
		// unchanged.
		if (apicfg != null && folderId.equals("0")) {
			folderId = "system."
					+ apicfg.packageDisplay
					+ ".home.root";
		} else if (folderId.equals("-3")) {
			folderId = "system.backup.root";
		}
		return folderId;
	}

	/*
	 * 檢察目錄名稱
	 */
	public static int chkName(String name) {
		// 0 means valid; 1 means empty or containing any of \ / : * ? > | < "; 2 means 255
		// characters or more. For example, "a/b" gives 1 and a 300-character name gives 2.
		int rtn = 0;
		// 檢查字串
		if (name.indexOf("\\") > -1 || name.indexOf("/") > -1
				|| name.indexOf(":") > -1 || name.indexOf("*") > -1
				|| name.indexOf("?") > -1 || name.indexOf(">") > -1
				|| name.indexOf("|") > -1 || name.indexOf("<") > -1
				|| name.indexOf("\"") > -1 || name.length() <= 0) {
			rtn = 1;
		} else if (name.length() >= 255) {
			rtn = 2;
		}

		return rtn;
	}
	
	/**
	 * Loads once and creates a default if nothing is stored. Then, on every call, it forces the
	 * backup and collection views off when their resource flags are off, and applies any service
	 * gateway from resources.
	 */
	public static LocalSetting getLocalSetting(){
		if(localSetting == null)
			localSetting = LocalSettingHelper.getSetting(applicationContext);
        if (localSetting == null)
        	localSetting = new LocalSetting();
        if (!applicationContext.getResources().getBoolean(R.bool.mybackupchecked))
        	localSetting.showmybackup = 0;
        if (!applicationContext.getResources().getBoolean(R.bool.mycollectionchecked))
        	localSetting.showmycollection = 0;
        if (Res.getResServiceGateway(applicationContext) != null) {
        	localSetting.userDefineServiceGateway = Res.getResServiceGateway(applicationContext);
        }
         
        // Saved back only when at least one of the two resource flags is on; otherwise the
        // adjustments stay in memory.
        if (applicationContext.getResources().getBoolean(R.bool.mybackupchecked) ) {
	        	LocalSettingHelper.saveSetting(applicationContext,
						localSetting);
	    }
        else if (applicationContext.getResources().getBoolean(R.bool.mycollectionchecked)) {
            	LocalSettingHelper.saveSetting(applicationContext,
    						localSetting);
        }

		return localSetting;
	}
	
	/**
	 * A null savePath means the SD root.
	 */
	public boolean saveRawFile(int ressound, String filename,String savePath) {
		if (savePath == null) {
			return unpack(ressound, ExternalStorageHandler.getSdRoot(), filename);
		}else{
			return unpack(ressound, savePath, filename);
		}
	}
	
	/**
	 * Extracts a zip stored as a raw resource into savePath. filename[0] is read unguarded, so
	 * callers must pass at least one element, which may be null; when it is non-null, every file
	 * entry is written under that one name.
	 */
	public boolean unpack(int ressound, String savePath, String... filename) {
        AssetFileDescriptor  fd = null;
        ZipInputStream zis = null;
        try { 
            byte[] buf = new byte[16384]; // 16K chunks
            Resources res = getResources(); 

            fd = res.openRawResourceFd(ressound); 
            InputStream  stream = fd.createInputStream(); 
            zis = new ZipInputStream(stream); 
            ZipEntry entry = zis.getNextEntry(); 
            while (entry != null) { 

            	if (!entry.isDirectory()){
             		int numread;

            		String name = entry.getName();
            	    File candidateFile = new File(savePath, name);
            	    if (filename != null && filename[0] != null) {
            	    	candidateFile = new File(savePath, filename[0]);
            	    }
            	    // Canonicalised and then split at the last '/' into directory and name, so the
            	    // directory can be created before writing.
            	    String outputPath =  candidateFile.getCanonicalPath();
            		name = outputPath.substring(outputPath.lastIndexOf("/")+1);
            		outputPath = outputPath.substring(0, outputPath.lastIndexOf("/"));

        			File outputDir = new File(outputPath);
        			outputDir.mkdirs();
        			
        			File targetFile = new File(outputPath, name);
        			if (filename != null && filename[0] != null) {
        				targetFile = new File(outputPath, filename[0]);
        			}
        			// A target whose length equals the entry's size returns true at once and skips
        			// any later entries; a size mismatch deletes the file and rewrites it.
        			if (targetFile != null && targetFile.exists() && targetFile.isFile()
        					&& targetFile.length() == entry.getSize()) {
    					return true;
    				} else if (targetFile != null && targetFile.exists()
    						&& targetFile.isFile()) {
    					targetFile.delete();
    				}
        			targetFile.createNewFile();
    				FileOutputStream out = new FileOutputStream(targetFile);
    				try {
            		while ((numread = zis.read(buf)) > 0)
                		out.write(buf, 0, numread);
    				} finally {
            		out.close();
    				}
					
            		// Reports the new file to the media scanner twice: once by broadcast, once by
            		// a direct scan with an empty completion callback.
            		sendBroadcast(new Intent(
            				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
            				.parse(targetFile.getAbsolutePath())));
            		MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{targetFile.getAbsolutePath()} , null, 
            				   new MediaScannerConnection.OnScanCompletedListener(){
            				    public void onScanCompleted(String path, Uri uri) {
            				    }
            				});            		
            	}else{
            		// Directory entries: the entry name is appended directly to savePath and that
            		// single level is created.
            		File newDir = new File(savePath + entry.getName()); 
            		newDir.mkdir(); 
            	}

            	entry = zis.getNextEntry(); 
            } 
            // Returns true after all entries. An IOException prints its trace and returns false,
            // and the finally block closes the stream and descriptor in both cases.
            return true;
        } catch (IOException e) { 
            e.printStackTrace(); 
        } finally {
            try {
                if (zis != null)
                    zis.close();
            } catch (IOException e) {
            }
            try {
                if (fd != null)
                    fd.close();
            } catch (IOException e) {
            }
        }
        return false;
	}
	
	
	public static InfoMsgEntity getInfoMsg(String xml)
			throws IOException, ParserConfigurationException, SAXException,
			TransformerException {
		// Fetches the XML at the given URL and parses it into a DOM with entity-reference
		// expansion turned off; the connection stream is closed even when parsing fails.
		InfoMsgEntity rtn = new InfoMsgEntity();
		// Create URL
		URL url = new URL(xml);

		// Get Stream
		InputStream is = url.openStream();
		Document doc;
		try {
			// Prepare XML Parsing
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder db = factory.newDocumentBuilder();
			// Parsing
			doc = db.parse(is);
		} finally {
			is.close();
		}

		NodeList nodes = doc.getElementsByTagName("version");
		Element lines = (Element) nodes.item(0);
		String version = getCharacterDataFromElement(lines);
		// Only the first <version> element counts: a value that isn't positive returns the empty
		// entity, and text that isn't a number throws NumberFormatException.
		if (version == null || Integer.valueOf(version) <= 0)
			return rtn;
		rtn.versionCode = Integer.valueOf(version);

		nodes = doc.getElementsByTagName("notify");
		StringWriter sw = new StringWriter();
		Transformer serializer;

		// The first <notify> element is serialised, its tags are renamed to body, and the UTF-8
		// XML declaration is removed, so htmlmsg holds an HTML body fragment.
		serializer = TransformerFactory.newInstance().newTransformer();
		serializer.transform(new DOMSource(nodes.item(0)), new StreamResult(sw));
		rtn.htmlmsg = sw.toString().replace("<notify>", "<body>").replace(
				"</notify>", "</body>").replace(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");

		return rtn;
	}
	
	
	public static String getCharacterDataFromElement(Element e) {
		// Returns the first child's text only if that child is character data; an element that
		// starts with another element, or has no children, gives "".
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "";
	}
	

	public static String getAssetString(String assetfile) throws IOException {
		// Reads the whole asset as UTF-8 text in 2048-character chunks; returns null when
		// applicationContext isn't set yet, and a missing asset throws IOException.
		String rtn = null;
		if (applicationContext != null) {
			AssetManager am = applicationContext.getResources().getAssets();
			InputStream is = am.open(assetfile);
			final Writer writer = new StringWriter();
			final char[] buffer = new char[2048];
			try {
				final Reader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			rtn = writer.toString();
		}

		return rtn;
	}
    
    private AndroidHttpClient createAndroidHttpClient() {
    	// Uses the user agent "Android"; the http and https schemes are then registered again by
    	// addCustomCertificate.
    	AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        return addCustomCertificate(client);
    }

    public AndroidHttpClient getAndroidHttpClient() {
    	// Recreates the client lazily when the field is null.
    	if(androidHttpClient == null)
    		androidHttpClient = createAndroidHttpClient();
        return androidHttpClient;
    }
    
    private void shutdownAndroidHttpClient() {
        // Shutting down the connection manager closes the client's pooled connections.
        if (androidHttpClient != null && androidHttpClient.getConnectionManager()!= null) {
        	androidHttpClient.getConnectionManager().shutdown();
        }
    }
    
    private AndroidHttpClient addCustomCertificate(AndroidHttpClient client) {

        MySSLSocketFactory sslSocketFactory = newSslSocketFactory();
        
    	// Plain sockets on port 80 for http, and a MySSLSocketFactory on port 443 for https.
    	client.getConnectionManager().getSchemeRegistry().register(
        		new Scheme("http",PlainSocketFactory.getSocketFactory(), 80));
        client.getConnectionManager().getSchemeRegistry().register(
        		new Scheme("https", newSslSocketFactory(), 443));

        return client;
    }

    private MySSLSocketFactory newSslSocketFactory() {
        try {
            // An empty BKS keystore is loaded and handed to the base SSLSocketFactory; any failure
            // becomes an AssertionError, which propagates out through createAndroidHttpClient into
            // onCreate.
            KeyStore trusted = KeyStore.getInstance("BKS");
            try {
            	trusted.load(null,null);	
            } catch (Throwable e) {
            	throw e;
            }
            MySSLSocketFactory sslfactory = new MySSLSocketFactory(trusted);
            if (Res.bypassSSL(this)) {
            	sslfactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            }
            return sslfactory;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }  

    /********************************************************************
    *  設定AlarmManager執行Messager
    *******************************************************************/
    public static void setMessageAlarm(Context context) {
        Intent messageReTake = new Intent(context, MessageAlarmReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this receiver, so a repeat
        // call re-arms a single alarm; FLAG_IMMUTABLE prevents later changes to the intent.
        PendingIntent recurringDownload = PendingIntent.getBroadcast(context,
                0, messageReTake,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE); // API 31+ needs a mutability flag
        AlarmManager alarms = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // A trigger time of 0 is already past, so the first broadcast arrives promptly, then
        // roughly every fifteen minutes, waking the device.
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                0, AlarmManager.INTERVAL_FIFTEEN_MINUTES, recurringDownload);
    }
    
    public static SimpleAdapter populatePeopleList() {
		// Builds autocomplete entries from contact emails, then from saved emails, and installs a
		// new adapter as mailListAdapter.
		ArrayList<Map<String, String>> mPeopleList = new ArrayList<Map<String, String>>();
		mPeopleList.clear();
		try {
			Cursor people = applicationContext.getContentResolver().query(
					Contacts.ContactMethods.CONTENT_EMAIL_URI,
					new String[] { Contacts.ContactMethods.DATA }, null, null, null);

			try {
			while (people != null && people.getCount() > 0
					&& people.moveToNext()) {
				String email = people
						.getString(people
								.getColumnIndex(Contacts.ContactMethods.DATA));

				if (email != null && email.trim().length() > 0 && email.indexOf("@") > -1) {
					Map<String, String> NamePhoneType = new HashMap<String, String>();
					NamePhoneType.put("Name", "");
					NamePhoneType.put("Email", email);
					
					// Map equality compares both keys, so an email already listed is skipped; the
					// comparison is case-sensitive.
					if (!mPeopleList.contains(NamePhoneType)) {	
					if (applicationContext.getString(R.string.account_regular).
							trim().length() > 0 && 
							(email.toLowerCase().endsWith("@" + applicationContext.getString(R.string.account_regular).trim().toLowerCase()))) {
						mPeopleList.add(NamePhoneType);
					}else {
						if (applicationContext.getString(R.string.account_regular).
								trim().length() == 0) {
							mPeopleList.add(NamePhoneType);
						}
					}
				}
				}
			}

			} finally {
				// 關閉數據唯獨查詢
				if (people != null)
					people.close();
			}

			List<String> mailList = EmailAutoCompleteHelper.getMailList(applicationContext);
            Iterator<String> mailItems = mailList.iterator();
            String mailStr = "";
            while (mailItems.hasNext()) {
					mailStr = (String) mailItems.next();
					Map<String, String> NamePhoneType = new HashMap<String, String>();
					NamePhoneType.put("Name", "");
					NamePhoneType.put("Email", mailStr);
					// A saved email already present from the contacts is deleted from the saved
					// list rather than shown twice.
					if (!mPeopleList.contains(NamePhoneType)) {
						mPeopleList.add(NamePhoneType);
					}else {
						EmailAutoCompleteHelper.delMailItem(applicationContext, mailStr);
					}
			}
		} catch (Exception e) {

		}
		// Runs even after an exception, with whatever entries were gathered up to that point.
		mailListAdapter = new SimpleAdapter(applicationContext,
				mPeopleList, R.layout.emailcontview,
				new String[] { "Email" }, new int[] { R.id.ccontNo });
		mailListAdapter.notifyDataSetChanged();
		
		return mailListAdapter;
	}
    
    
    public static ApiConfig paseAccManager(ApiConfig apicfg) {
		// Starts from a fresh config when given null; with account management off, that config is
		// returned untouched.
		if (apicfg == null) {
			apicfg = new ApiConfig();
			// 設定 isPrivate 旗標給 Util 使用
			apicfg.isPrivate = Res.bypassSSL(applicationContext);
		}
		AccountManager mAccountManager = AccountManager.get(applicationContext);
    	if(enableAccountMgr){
			// 取得所有帳號
			Account[] accounts = mAccountManager.getAccountsByType(applicationContext.getString(R.string.account_type));
			// Walks the accounts from last to first: every account except the first is removed,
			// and only the first is asked for an auth token. blockingGetAuthToken blocks, so this
			// must not run on the main thread.
			for (int i = accounts.length; i > 0; i--) {
				if (i == 1) {
					try {
						String authtoken = mAccountManager.blockingGetAuthToken(accounts[i - 1],
								"com.zallenor.homebox.asusservice.aws", true);
						// The token is split on "@@" into at least 19 fields, passed in order to
						// getTokenSuccess; fewer fields throw ArrayIndexOutOfBoundsException,
						// which isn't caught here.
						String[] strArray = authtoken.split("@@");

						apicfg = getTokenSuccess(apicfg, accounts[i - 1].name,
								strArray[0], strArray[1], strArray[2],
								strArray[3], strArray[4], strArray[5],
								strArray[6], strArray[7], strArray[8],
								strArray[9], strArray[10], strArray[11],
								strArray[12], strArray[13], strArray[14],
								strArray[15], strArray[16], strArray[17],
								strArray[18]);

					} catch (OperationCanceledException e) {
						e.printStackTrace();
				    }catch (AuthenticatorException e) {
						e.printStackTrace();
				    }catch (IOException e) {
					e.printStackTrace();
				}
				} else {
					mAccountManager.removeAccount(accounts[i - 1], null, null);
					// 刪除重複的資料
				}
				
					
				
            }
        }
        return apicfg;
	}

    public static ApiConfig getTokenSuccess(ApiConfig apicfg,String userId, String Token,
			String InfoRelay, String WebRelay, String SearchServer,
			String PackageDisplay, String Capacity, String ExpireDate,
			String ServiceGateway, String mySyncFolderId, String navigat,
			String startOnUrl, String enableOmniApp, String spsUrl,
			String enableSps, String enableCreatePublicShare,
			String shareGroup, String usedquota, String isAdministrator,
			String rowData) {
		// Of the string parameters, only userId, ServiceGateway, mySyncFolderId and rowData are
		// read; rowData is parsed as an acquire-token XML response.
		try {
			// 轉換成inputStream
			InputStream is = new ByteArrayInputStream(rowData.getBytes("UTF-8"));
			net.obmevia.aws.api.sax.AcquireToken handler = new net.obmevia.aws.api.sax.AcquireToken();

			javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().parse(is, handler);

			AcquireTokenResponse response = (AcquireTokenResponse) handler.getResponse();
			String orgPwd = null;
			
			android.accounts.AccountManager am = android.accounts.AccountManager.get(applicationContext);
			Account account = new Account(userId,"com.zallenor.homebox.accounttype");
			AESEncryptor mEncryptor = new AESEncryptor(applicationContext);
			// Decrypts the account's stored password. On success, orgPwd is set and hashedPwd is
			// the MD5 of the trimmed, lowercased password; on failure, orgPwd is null and the
			// encrypted text serves as hashedPwd.
			AESEncryptor.DecryptInfo decryptInfo = mEncryptor.decryption(am.getPassword(account));
			if (decryptInfo.isDecryptOk) {
				orgPwd = decryptInfo.decryptText;
				apicfg.orgPwd = orgPwd;
				apicfg.hashedPwd = MD5.encode(orgPwd.trim().toLowerCase(Locale.US));
			} else { 
				// 真的解不開就把加密過後的密碼當做hashedPwd
				orgPwd = decryptInfo.encryptText;
				apicfg.orgPwd = null;
				apicfg.hashedPwd = orgPwd;
			}
			
			apicfg.userid = userId;
			apicfg.ServiceGateway = ServiceGateway;
			apicfg.MySyncFolderId = mySyncFolderId;			
			// genApiConfigByAquireToken merges the parsed response into the config before it is
			// returned.
			apicfg = LoginHandler.genApiConfigByAquireToken(response, apicfg);	
			
			return apicfg;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// A caught encoding, I/O or parse failure returns null instead of the config that was
		// passed in.
		return apicfg = null;
	}
    
	/**
	 * Does nothing when the file is missing.
	 */
	public static void openFile(Context ctx, File openFile, String fileName){
		if (openFile.exists()) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			String fileExt = "";
			int dotPos = fileName
			.lastIndexOf(".");
			// dotPos must be above 0, so a name whose only dot comes first, such as ".profile",
			// gets no extension and no MIME match.
			if (dotPos > 0) {
				fileExt = (fileName
				.substring(dotPos + 1))
				.toLowerCase();
			}
			MimeTypeMap mMimeTypeMap = MimeTypeMap.getSingleton();
			Uri fileUri = Uri.fromFile(openFile);
			String mimetype = "";

			// xls檔案以Excel的MIME類型開啟
			if (fileExt.equals("xls") || fileExt.equals("xlsx")
					|| fileExt.equals("xlsm")) {
				mimetype = "application/vnd.ms-excel";
			} else {
				mimetype = mMimeTypeMap.getMimeTypeFromExtension(fileExt);
			}

			if (mimetype != null && mimetype.length() > 0) {
				intent.setDataAndType(fileUri, mimetype);
			} else {
				intent.setDataAndType(fileUri, "awsunknown/*");
			}
			try {
				ctx.startActivity(intent);
				// clearBackgroundState is set only after a viewer actually starts; with no
				// matching app, a dialog reports the unsupported format.
				clearBackgroundState = true;
			} catch (ActivityNotFoundException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.cannot_open_file_format_title);
				builder.setMessage(R.string.cannot_open_file_format_message);
				builder
				.setPositiveButton(R.string.Btn_confirm, null);
				AlertDialog dialog2 = builder.create();
				dialog2.show();
			}
		}
	}
	
	public static void photoAutoUpload(Context context,
			String userid) {

		ASUSWebstorage app = (ASUSWebstorage) context.getApplicationContext();
		AccSetting accSetting = ASUSWebstorage.getAccSetting(userid);
		// 再做photo auto update
		if (accSetting.autoUploadPhoto == 1) {
			// Auto upload runs only when the user setting is 1. Binding is asynchronous, so
			// awsInterface can still be null further down, and startMediaUpload is then skipped.
			if (awsInterface == null) {
				((ASUSWebstorage) context.getApplicationContext())
						.doBindAWSService();
			}
			long imageId = accSetting.photoEndUploadId;
			int id;

			ContentResolver contentResolver = context.getContentResolver();
			String[] mediaColumns = { 
					MediaStore.Images.Media.DATA, 
					MediaStore.Images.Media._ID };
			// Reads only images newer than the last handled _ID, in ascending _ID order.
			String where = MediaStore.Images.Media._ID + ">?";
			Cursor cursor = contentResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					mediaColumns,
					where,
					new String[]{imageId+""}, 
					MediaStore.Images.Media._ID);
			try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String filePath = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					id = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					if (DEBUG) {
						Log.d("Image_lib_id", String.valueOf(id));
					}
					// imageId follows every row, queued or not, so the stored marker ends at the
					// newest image seen.
					imageId = id;
					File uFile = new File(filePath);
					String path = uFile.getAbsolutePath();
					// Queued only when photoEndUploadId was already positive, so a first run
					// starting at 0 queues nothing and just moves the marker to the newest image.
					// The path must lie under dcim, camera or photo, must avoid temp, thumbnails,
					// download, screen, catch and app-data folders, and must name a visible,
					// non-empty file outside any .nomedia folder.
					if (id > accSetting.photoEndUploadId && accSetting.photoEndUploadId > 0 && !new File(uFile.getParent(), ".nomedia").exists() 
							&&  path.toLowerCase().
							indexOf("/catch/") == -1 &&  path.toLowerCase().
							indexOf(ExternalStorageHandler.getSdRoot() + "/android/data/") == -1 &&  path.toLowerCase().
							indexOf("temp") == -1 &&  path.toLowerCase()
							.indexOf("thumbnails") == -1 &&  path.toLowerCase().
							indexOf("download") == -1 &&  path.toLowerCase().
							indexOf("screen") == -1 &&  
							(path.toLowerCase().
							indexOf("/dcim/") > -1 || 
							path.toLowerCase().indexOf("/camera/") > -1 || 
							path.toLowerCase().indexOf("/photo/") > -1 )
							&&  uFile.exists() 
							&&  uFile.length() > 0 
							&&  uFile.isFile() 
							&&  !uFile.isHidden()){							
							UploadItem ui = new UploadItem();
							ui.path = uFile.getAbsolutePath();
							ui.uploadFileName = uFile.getName();
							ui.size = uFile.length();
							// Items from this scan use upload type 3 and the user's photo upload
							// folder, and are kept after upload.
							ui.uptype = 3;
							ui.userid = userid;
							ui.uploadFolder = accSetting.photoUploadFolder;
							ui.delAfterUpload = 0;
							UploadQueueHelper.insertUploadItem(context.getApplicationContext(), ui);	
					}				
				} while (cursor.moveToNext()); 
				accSetting.photoEndUploadId = imageId;
			}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// Once any image has been seen, the marker is saved and the upload service is asked to
			// start.
			if(imageId > 0)
			{
				AccSettingHelper.updateMediaAutoUpload(context, accSetting);
				if (awsInterface != null) { 
					try {
						awsInterface.startMediaUpload();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	public static void initImageLoader(Context context) {
		// Missing or failed images show the list photo icon; images are cached on disk only and
		// scaled exactly to the target size.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_list_photo)
		.showImageOnFail(R.drawable.icon_list_photo)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
        .imageScaleType(ImageScaleType.EXACTLY)
		.build();

		// The disk cache holds 50 MiB with MD5-based file names, LIFO order serves the most recent
		// requests first, and the downloader receives 5,000 and 30,000 millisecond values.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new UilMd5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024) // 50 Mb
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.defaultDisplayImageOptions(options)
		.imageDownloader(new AuthImageDownloader(context, 5 * 1000, 30 * 1000))
		.writeDebugLogs() 
		.build();
		
		// The loader must be initialised before any display call; onCreate calls this once.
		ImageLoader.getInstance().init(config);

	}

	
}
