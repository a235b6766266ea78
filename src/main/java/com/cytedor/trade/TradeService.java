package com.cytedor.trade;

import android.app.Application;
import android.os.Bundle;

import com.cytedor.trade.azw.dfe;

public abstract class TradeService {

	private static dfe instance = null;


	public static final int TB_CAPTURE = 1;
	public static final int TB_CUSTOM_SERVICE = 2;

	// for TradeService.start parameters
	public static final String PARAM_LOADING_TITLE = "LoadingTitle";
	public static final String PARAM_LOADING_MESSAGE = "LoadingMessage";
	public static final String PARAM_CHANNEL = "Channel";	
	public static final String PARAM_NEW_MSG_TIME = "NewMsgTime";
	public static final String PARAM_FORCE_REMOTE = "ForceRemote";
	public static final String PARAM_GO2CENTER = "Go2Center";
	public static final String PARAM_TOOLBAR_STYLE = "ToolbarStyle";
	public static final String PARAM_PUSH_CHANNEL = "PushChannel";
	public static final String PARAM_CAMPAIGN_URL_BASE = "CampaignUrlBase";
	public static final String PARAM_GO2CENTER_URL_BASE = "Go2CenterUrlBase";
	public static final String PARAM_BILLING_URL_BASE = "BillingUrlBase";
	public static final String PARAM_BILLING_CHARGE_URL_BASE = "BillingChargeUrlBase";
	public static final String PARAM_API_URL_BASE = "ApiUrlBase";
	public static final String PARAM_PAGE_URL_BASE = "PageUrlBase";
	public static final String PARAM_OFFER_URL_BASE = "OfferUrlBase";
	public static final String PARAM_OFFERWALL_URL_BASE = "OfferwallDataUrlBase";
	public static final String PARAM_SDK_URL_BASE = "SdkUrlBase";
	public static final String PARAM_MINIKIT_CHANNEL = "MinikitChannel";
	public static final String PARAM_NOTIF_RID_LAYOUT = "NotifRidLayout";
	public static final String PARAM_NOTIF_RID_PUSH_TITLE = "NotifRidTitle";
	public static final String PARAM_NOTIF_RID_PUSH_DESC = "NotifRidDesc";
	public static final String PARAM_NOTIF_RID_BIG_ICON = "NotifRidBigIcon";
	public static final String PARAM_NOTIF_RID_SMALL_ICON = "NotifRidSmallIcon";
	public static final String PARAM_GO2CENTER_MG_URL_BASE = "Go2CenterMGUrlBase";
	
	public static final String PARAM_MAIN_ACTIVITY = "MainActivity";
	
	
	
	public static final String PARAM_TRENDMICRO_OFFERWALL_BASE_URL = "TrendmicroOfferwallBaseUrl";
	public static final String PARAM_TITLE_ICON = "titleicon";
	public static final String PARAM_TITLE_TEXT = "titletext";
	public static final String PARAM_LOCALE = "locale";
	
	public static final String PARAM_GO2CENTER_SERV_URL_BASE = "Go2CenterServUrlBase";
	
	public static final String PARAM_LOCATION_CHECK_TIME = "LocationCheckTime";
	public static final String PARAM_LOCATION_GET_LAST_GPS_TIME = "LocationLastGPSTime";	
	

	
	public static final boolean BASE_DOMAIN_AS = true;
	/**
	 * The current SDK version. 
	 */
	public static final String VERSION = "1.5";
	
	/**
	 * The build of the current SDK version. 
	 */
	public static final String BUILD = "2015.01.05.1";

	/**
	 * When false, start() passes false to the SDK log switch.
	 */
	public static boolean DEBUG = false;


	/**
	 * Start the TradeService. The Trade SDK can only run after starting.
	 * @param application
	 * @param appId
	 * @param appKey
	 * @param params See {@link #PARAM_LOADING_TITLE} for more parameter names.
	 */
	public static void start(Application application, String appId, String appKey, Bundle params) {
		if(isStarted()) {
			com.azw.ute.dfe.a("TradeService is already running.");
			return;
		}
		
		if(DEBUG == false)
		{
			com.azw.ute.dfe.a(false);
		}
		
		instance = new dfe();
		instance.a(application, appId, appKey, params);
	}
	
	/**
	 * @return Whether the TradeService is started.
	 */
	public static boolean isStarted() {
		return instance != null && instance.j();
	}
	
	private static void ensureStarted() {
		if(!isStarted())
			throw new RuntimeException("TradeService has not been started!");		
	}
	
	
	/**
	 * Get the current balance.
	 * @param forceRemote Whether to force re-new the data from the server instead of retrieving the data from local.
	 * @return The current balance.
	 */
	public static int getBalance(boolean forceRemote) {
		ensureStarted();
		
		return instance.a(forceRemote);
	}	
	
	/**
	 * Set the listener to trace the change of balance.
	 * @param listener The listener to trace the balance changed event.
	 */
	public static void setOnBalanceChangedListener(ICallback listener) {
		ensureStarted();
		instance.a(listener);
	}
	
	/**
	 * Execute a command.
	 * @param command The command string.
	 * @param listener The callback for the command.
	 * @param extra Extra parameters for the command.
	 */
	public static void execute(String command, ICallback listener, Bundle extra) {
		ensureStarted();
		instance.a(command, listener, extra);
	}
	
	/**
	 * Set the listener to trace the push events. 
	 * @param listener The listener to trace the push events.
	 */
	public static void setOnPushReceivedListener(IPushCallback listener) {
		ensureStarted();
		instance.a(listener);
	}
	
	/**
	 * @return The instance of TradeService
	 */
	public static Object getInstance() {
		return instance;
	}
}
