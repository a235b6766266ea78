/*
 * Signs a user in to the web-storage service and keeps the session settings in an ApiConfig.
 * doLogin handles interactive login, doBackgroundLogin restores or refreshes a session from the
 * stored account row, and doGetShareToken fetches a shared token for another area. Each path
 * resolves a service gateway if needed, then calls requestToken or acquireSharedToken, and folds
 * the server response into the config through genApiConfigByAquireToken and genApiConfig before
 * saving it with saveApiCfg. The gateway and token requests turn API exceptions into AAAStatus
 * constants, and because those constants are enum singletons, the message, captcha link and token
 * data set on them are shared by every caller. On success the credentials and token can also be
 * copied into the Android AccountManager.
 */
package net.obmevia.aws.handler;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import brireria.max.homeCloud.sdk1_0.HomeCloudLibrary;
import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.teltario.service.WebStorageAuthenticator.AWSAuthenticator;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.GetSharedTokenResponse;
import net.obmevia.aws.api.entity.ObtainTokenResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.LDPAException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.helper.AcquireServiceGatewayHelper;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;
import net.obmevia.aws.api.helper.GetSharedTokenHelper;
import net.obmevia.aws.api.helper.ObtainTokenHelper;
import net.obmevia.aws.api.helper.RequestServiceGatewayHelper;
import net.obmevia.aws.api.helper.RequestTokenHelper;
import net.obmevia.aws.sqlite.entity.AccInfo;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.utility.MD5;

public class LoginHandler
{
  private static final String TAG = "LoginHelper";

  /**
   * Tries four sources in order and uses the first that applies: stored credentials with a cached
   * token, a fresh token request when online, an existing system account, or a stored open-id uid.
   * Any status other than OK becomes NG at the end, so callers only ever see OK or NG.
   */
  public static AAAStatus doBackgroundLogin(Context ctx)
  {
    ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
    AccInfo ai = AccInfoHelper.getAccInfo(ctx);
    AccountManager mAccountManager = AccountManager.get(ASUSWebstorage.applicationContext);
    Account[] accounts = mAccountManager.getAccountsByType(ASUSWebstorage.applicationContext.getString(Res.string.account_type));
    AAAStatus rtn = null;

    // This path makes no request: it needs a stored uid and hashed password and a config that
    // already holds a token. The stored hash is trimmed and lowercased before it is reused.
    if ((ai != null) && (!StringUtil.isEmpty(ai.uid)) && (!StringUtil.isEmpty(ai.pwd)) && (apicfg != null) && (!StringUtil.isEmpty(apicfg.getToken())))
    {
      apicfg.userid = ai.uid;
      apicfg.hashedPwd = ai.pwd.trim().toLowerCase();
      apicfg.ServiceGateway = ai.sgw;
      // Feature flags come from the locally stored account settings, keyed by the user id of the
      // area "0" config. If no settings are stored, the flags already on apicfg are kept.
      ASUSWebstorage.accSetting = AccSettingHelper.getSetting(ctx, AreaApiConfig.apicfgmap.get("0").userid);
      if (ASUSWebstorage.accSetting != null) {
        apicfg.enableCreatePublicShare = ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare;
        apicfg.enableDownloadAndOpen = ASUSWebstorage.accSetting.packageFeatureList.downloadAndOpen;
        apicfg.enableOmniApp = ASUSWebstorage.accSetting.packageFeatureList.omniApp;
        apicfg.enableSps = ASUSWebstorage.accSetting.packageFeatureList.sps;
        apicfg.shareGroup = ASUSWebstorage.accSetting.packageFeatureList.shareGroup;
        apicfg.isAdministrator = ASUSWebstorage.accSetting.packageFeatureList.isAdministrator;
        apicfg.isFullTxtSearch = ASUSWebstorage.accSetting.packageFeatureList.isFullTxtSearch;
        apicfg.enablePrivacyRiskAlarm = ASUSWebstorage.accSetting.packageFeatureList.enablePrivacyRiskAlarm;
        apicfg.blockPrivacyRiskDownload = ASUSWebstorage.accSetting.packageFeatureList.blockPrivacyRiskDownload;
        apicfg.privacyThreshold = ASUSWebstorage.accSetting.packageFeatureList.privacyThreshold;
      }
      rtn = AAAStatus.OK;
    }
    else if ((ASUSWebstorage.haveInternet()) && (ai != null) && (!StringUtil.isEmpty(ai.uid)) && (!StringUtil.isEmpty(ai.pwd)) && ((StringUtil.isEmpty(apicfg.getToken())) || (Res.isHomeBox(ctx))))
    {
      // Reached when online with stored credentials and either no token or a home-box build. An
      // Err from requestToken (an HTTP or parse failure, or any unexpected throwable) is treated
      // as OK here, while NG, OTP or captcha results become NG at the end.
      rtn = requestToken(apicfg);
      if (rtn == AAAStatus.Err)
        rtn = AAAStatus.OK;
    }
    else if ((ASUSWebstorage.enableAccountMgr) && (accounts != null) && (accounts.length > 0) && (accounts[0].name != null))
    {
      // With the account manager enabled, an existing system account of this app's type is enough,
      // and apicfg is saved below without changes.
      rtn = AAAStatus.OK;
    }
    else if (ctx.getResources().getBoolean(Res.bool.use_open_id))
    {
      // Open-id builds need only a stored uid, not a password.
      if ((ai == null) || (ai.uid == null))
      {
        rtn = AAAStatus.NG;
      }
      else
      {
        ASUSWebstorage.accSetting = AccSettingHelper.getSetting(ctx, AreaApiConfig.apicfgmap.get("0").userid);
        if (ASUSWebstorage.accSetting != null) {
          apicfg.enableCreatePublicShare = ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare;
          apicfg.enableDownloadAndOpen = ASUSWebstorage.accSetting.packageFeatureList.downloadAndOpen;
          apicfg.enableOmniApp = ASUSWebstorage.accSetting.packageFeatureList.omniApp;
          apicfg.enableSps = ASUSWebstorage.accSetting.packageFeatureList.sps;
          apicfg.shareGroup = ASUSWebstorage.accSetting.packageFeatureList.shareGroup;
          apicfg.isAdministrator = ASUSWebstorage.accSetting.packageFeatureList.isAdministrator;
          apicfg.isFullTxtSearch = ASUSWebstorage.accSetting.packageFeatureList.isFullTxtSearch;
          apicfg.enablePrivacyRiskAlarm = ASUSWebstorage.accSetting.packageFeatureList.enablePrivacyRiskAlarm;
          apicfg.blockPrivacyRiskDownload = ASUSWebstorage.accSetting.packageFeatureList.blockPrivacyRiskDownload;
          apicfg.privacyThreshold = ASUSWebstorage.accSetting.packageFeatureList.privacyThreshold;
        }
        rtn = AAAStatus.OK;
      }
    }
    else
    {
      rtn = AAAStatus.NG;
    }
    if (rtn == AAAStatus.OK)
    {
      // Mode 0 is Context.MODE_PRIVATE.
      SharedPreferences sp = ctx.getSharedPreferences("aws", 0);

      // Copies the credentials and token into the system account. This is skipped for open-id
      // builds even when the account manager is enabled.
      if (ASUSWebstorage.enableAccountMgr) {
        AESEncryptor mEncryptor = new AESEncryptor(ctx.getApplicationContext());
        // tokenBinaryData is read from the shared OK constant, so it holds whatever the latest
        // successful requestToken stored there, possibly from an earlier call.
        String tokenString = AWSAuthenticator.genTokenStr(apicfg, rtn.getTokenBinaryData());
        String accountType = ASUSWebstorage.applicationContext.getString(Res.string.account_type);
        String accountName = apicfg.userid;
        Account account = null;
        if ((accountType != null) && (accountName != null)) {
          account = new Account(accountName, accountType);
        }
        if (!ctx.getResources().getBoolean(Res.bool.use_open_id)) {
          // addAccountExplicitly returns false when the account already exists, and that result
          // picks the case. With a clear password, a new account is created with the encrypted
          // clear password; the nested add then fails, so only the token is set. An existing
          // account goes to the else branch and gets both password and token updated. Without a
          // clear password, the hash is added, and if the account already exists its password is
          // replaced by the hash and the token is set.
          if ((StringUtil.isEmpty(apicfg.orgPwd)) || (mAccountManager.addAccountExplicitly(account, mEncryptor.encryption(apicfg.orgPwd), null)))
          {
            if ((!StringUtil.isEmpty(apicfg.hashedPwd)) && (!mAccountManager.addAccountExplicitly(account, apicfg.hashedPwd, null)))
            {
              if (StringUtil.isEmpty(apicfg.orgPwd)) mAccountManager.setPassword(account, apicfg.hashedPwd);
              mAccountManager.setAuthToken(account, "com.zallenor.homebox.asusservice.aws", tokenString);
            }
          }
          else
          {
            mAccountManager.setPassword(account, mEncryptor.encryption(apicfg.orgPwd));
            mAccountManager.setAuthToken(account, "com.zallenor.homebox.asusservice.aws", tokenString);
          }
        }

      }

      // commit() writes synchronously, and this flag is set on every successful background login.
      sp.edit().putBoolean("is_first_offline", true).commit();
      if (Res.isHomeBox(ctx)) {
      }
      // The config is saved under area "0" whichever branch produced OK.
      ASUSWebstorage.saveApiCfg("0", apicfg);
    }
    else
    {
      rtn = AAAStatus.NG;
    }
    return rtn;
  }

  /**
   * Checks the input, fills apicfg with the user id and password pair, resolves a service gateway
   * if none is known, requests a token (with an auxiliary password if one is given), then saves
   * the result. Returns NG without touching apicfg when the account is blank or both passwords are
   * blank.
   */
  public static AAAStatus doLogin(Context ctx, String account, String pwdclearText, String pwdhashed, boolean savetoDb, ApiConfig apicfg, String... optinalpwd)
  {
    AAAStatus rtn = AAAStatus.NG;
    // A null account or clear password becomes an empty string, so the length checks below cannot
    // throw.
    account = account != null ? account : "";
    pwdclearText = pwdclearText != null ? pwdclearText : "";
    account = account.trim();
    pwdclearText = pwdclearText.trim();

    if ((account.length() > 0) && ((pwdclearText.trim().length() > 0) || ((pwdhashed != null) && (pwdhashed.trim().length() > 0))))
    {
      apicfg.userid = account;
      // A clear password wins over a supplied hash. orgPwd keeps its case, but the hash is taken
      // of the lowercased text, so " Secret " gives orgPwd "Secret" and hashedPwd the MD5 of
      // "secret". With only a hash, orgPwd is cleared, so the account-manager step uses the hash.
      if ((pwdclearText != null) && (pwdclearText.trim().length() > 0)) {
        apicfg.orgPwd = pwdclearText.trim();
        apicfg.hashedPwd = MD5.encode(pwdclearText.trim().toLowerCase());
      } else {
        apicfg.orgPwd = null;
        apicfg.hashedPwd = pwdhashed;
      }
      // A gateway counts as missing when it is null or at most one character after trimming. The
      // lookup is skipped when the build lets the user type a gateway or supplies one as a
      // resource.
      if (((apicfg.ServiceGateway == null) || (apicfg.ServiceGateway.trim().length() <= 1)) && (!Res.showSGInput(ctx)) && (Res.getResServiceGateway(ctx) == null))
        rtn = requestServiceGateway(apicfg);
      else {
        rtn = AAAStatus.OK;
      }
      if (rtn == AAAStatus.OK)
      {
        // The optional password is used only when its first element is non-blank; requestToken
        // trims it.
        if ((optinalpwd == null) || (optinalpwd.length <= 0) || (optinalpwd[0] == null) || (optinalpwd[0].trim().length() <= 0))
          rtn = requestToken(apicfg);
        else {
          rtn = requestToken(apicfg, new String[] { optinalpwd[0] });
        }
        if (rtn == AAAStatus.OK)
        {
          // The config is saved first, so the new token is already stored when the
          // account-manager, database and remote steps run.
          ASUSWebstorage.saveApiCfg("0", apicfg);

          if (ASUSWebstorage.enableAccountMgr) {
            AccountManager mAccountManager = AccountManager.get(ctx.getApplicationContext());
            AESEncryptor mEncryptor = new AESEncryptor(ctx.getApplicationContext());
            // Same account-manager copy as in doBackgroundLogin, but without the open-id
            // exemption.
            String tokenString = AWSAuthenticator.genTokenStr(apicfg, rtn.getTokenBinaryData());
            String accountType = ASUSWebstorage.applicationContext.getResources().getString(Res.string.account_type);
            String accountName = apicfg.userid;
            Account account0 = null;
            if ((accountType != null) && (accountName != null)) {
              account0 = new Account(accountName, accountType);
            }
            if ((StringUtil.isEmpty(apicfg.orgPwd)) || (mAccountManager.addAccountExplicitly(account0, mEncryptor.encryption(apicfg.orgPwd), null)))
            {
              if ((!StringUtil.isEmpty(apicfg.hashedPwd)) && (!mAccountManager.addAccountExplicitly(account0, apicfg.hashedPwd, null)))
              {
                if (StringUtil.isEmpty(apicfg.orgPwd)) mAccountManager.setPassword(account0, apicfg.hashedPwd);
                mAccountManager.setAuthToken(account0, "com.zallenor.homebox.asusservice.aws", tokenString);
              }
            }
            else
            {
              mAccountManager.setPassword(account0, mEncryptor.encryption(apicfg.orgPwd));
              mAccountManager.setAuthToken(account0, "com.zallenor.homebox.asusservice.aws", tokenString);
            }

          }

          // saveToDB always returns OK, so this leaves rtn as OK.
          if (savetoDb)
            rtn = saveToDB(ctx, apicfg);
          // The remote account interface gets the trimmed account name and the hash. Any failure
          // is only logged and does not change rtn.
          if (ASUSWebstorage.asusAccountInterface != null)
            try {
              ASUSWebstorage.asusAccountInterface.login(account, apicfg.hashedPwd);
            } catch (RemoteException e) {
              Log.e("LoginHandler", e.getMessage());
            } catch (Exception e) {
              Log.e("LoginHandler", e.getMessage());
            }
        }
        // These flags are written whenever a gateway was resolved, even if the token request
        // failed.
        SharedPreferences sp = ctx.getSharedPreferences("aws", 0);
        sp.edit().putBoolean("is_first_offline", true).commit();
        sp.edit().putBoolean("wifi_limit", true).commit();
      }
      // Only NG, OTP_LOCK and GO_CAPTCHA remove the stored account row. Every other status is
      // returned unchanged, and only OK, NG and Err are logged.
      switch (rtn) {
      case OK:
        if (ASUSWebstorage.DEBUG)
          Log.d("LoginHelper", "Login OK!!");
        break;
      case NG:
        Log.w("LoginHelper", "Login NG!!");
        clearDbAndMem(ctx);
        break;
      case SHOW_OTP:
        break;
      case Err:
        Log.w("LoginHelper", "Login ERR!!");
        break;
      case OTP_NG:
        break;
      case FREEZE:
        break;
      case EXCEPTION:
        break;
      case OTP_LOCK:
        clearDbAndMem(ctx);
        break;
      case GO_CAPTCHA:
        clearDbAndMem(ctx);
      case WAIT_FOR_EMAIL_COMFIRM:
        break;
      case LDPA_ERR:
      }
    }
    return rtn;
  }

  /**
   * Fetches a shared token for an area: it resolves the service gateway if the config lacks one,
   * then requests the shared token. A null config or blank areaid returns NG without any request.
   */
  public static AAAStatus doGetShareToken(ApiConfig apiCfg) {
    AAAStatus rtn = AAAStatus.NG;
    if ((apiCfg != null) && (apiCfg.areaid != null) && (apiCfg.areaid.trim().length() > 0))
    {
      rtn = acquireServiceGateway(apiCfg);
      if (rtn == AAAStatus.OK)
      {
        rtn = acquireSharedToken(apiCfg);
        if (rtn == AAAStatus.OK)
          ASUSWebstorage.getApiCfg(apiCfg.areaid);
      }
      // This switch only logs; no status clears stored data on this path.
      switch (rtn) {
      case OK:
        if (ASUSWebstorage.DEBUG)
          Log.d("LoginHelper", "Login OK!!");
        break;
      case NG:
        Log.w("LoginHelper", "Login NG!!");
        break;
      case SHOW_OTP:
        break;
      case Err:
        Log.w("LoginHelper", "Login ERR!!");
        break;
      case OTP_NG:
        break;
      case FREEZE:
        break;
      case EXCEPTION:
        break;
      case OTP_LOCK:
        break;
      case GO_CAPTCHA:
      case WAIT_FOR_EMAIL_COMFIRM:
      case LDPA_ERR:
      }
    }
    return rtn;
  }

  /**
   * Requests a shared token with the current brand, copies the token and relay endpoints from the
   * response into apicfg, and saves it under its own area, or under "0" when the area id is "0" or
   * blank. HTTP and parse exceptions map to Err, AAA, URL and other API exceptions to NG, and OTP,
   * captcha or email-confirmation exceptions to their own statuses.
   */
  public static AAAStatus acquireSharedToken(ApiConfig apicfg) {
    BaseHelper apihelper = new GetSharedTokenHelper();
    GetSharedTokenResponse responseTmp = null;
    AAAStatus rtn = AAAStatus.NG;

    // A blank global brand is reset to null both globally and on apicfg; a non-blank one is copied
    // onto apicfg.
    if ((ASUSWebstorage.brand == null) || (ASUSWebstorage.brand.trim().length() <= 0)) {
      ASUSWebstorage.brand = null;
      apicfg.brand = null;
    }
    else {
      apicfg.brand = ASUSWebstorage.brand;
    }
    try
    {
      try
      {
        responseTmp = (GetSharedTokenResponse)apihelper.process(apicfg);
        apicfg.setToken(responseTmp.getToken());

        apicfg.setInfoRelay(responseTmp.getInforelay());

        apicfg.setWebRelay(responseTmp.getWebrelay());
        apicfg.searchServer = responseTmp.getSearchserver();
        apicfg.mediaRelay = responseTmp.getMediarelay();
        apicfg.jobRelay = responseTmp.getJobRelay();

        if ((apicfg.areaid != null) && (!apicfg.areaid.equals("0")) && (apicfg.areaid.trim().length() > 0)) {
          ASUSWebstorage.saveApiCfg(apicfg.areaid, apicfg);
        }
        else
        {
          ASUSWebstorage.saveApiCfg("0", apicfg);
        }
        rtn = AAAStatus.OK;
      } catch (HttpException httpex) {
        rtn = AAAStatus.Err;
        rtn.exceptionMsg = httpex.getMessage();

      }
      catch (SaxException saxex) {
        rtn = AAAStatus.Err;
        rtn.exceptionMsg = saxex.getMessage();
      }
      catch (CaptchaException otpex) {
        // The captcha link travels on the shared GO_CAPTCHA constant, and the caller reads it
        // through getCaptchaUri.
        rtn = AAAStatus.GO_CAPTCHA;
        rtn.exceptionMsg = otpex.getMessage();
        rtn.captchaUri = otpex.captchaUri;
      }
      catch (OTPAuthException otpex) {
        rtn = AAAStatus.SHOW_OTP;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (OTPLockException otpex) {
        rtn = AAAStatus.OTP_LOCK;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (NotConfirmEmailException otpex) {
        rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (AAAException aaaex) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = aaaex.getMessage();
      } catch (UrlException urlex) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = urlex.getMessage();
      }
      catch (APIException apiex) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = apiex.getMessage();
      }
    }
    catch (Throwable e)
    {
      // any other failure keeps the status reached so far
      Log.e(TAG, "acquireSharedToken failed", e);
    }
    return rtn;
  }

  /**
   * Requests the service gateway only when apicfg has none (null or blank); an existing gateway
   * returns OK with no request. Exceptions map to statuses in the same way as in
   * acquireSharedToken.
   */
  private static AAAStatus acquireServiceGateway(ApiConfig apicfg) {
    AAAStatus rtn = AAAStatus.NG;
    AcquireServiceGatewayResponse response = null;
    BaseHelper apihelper = new AcquireServiceGatewayHelper();
    try {
      try {
        if ((apicfg == null) || (apicfg.ServiceGateway == null) || (apicfg.ServiceGateway.trim().length() == 0))
        {
          response = (AcquireServiceGatewayResponse)apihelper.process(apicfg);
          apicfg.ServiceGateway = response.getServicegateway();
        }
        rtn = AAAStatus.OK;
      }
      catch (HttpException httpex) {
        rtn = AAAStatus.Err;
        rtn.exceptionMsg = httpex.getMessage();
      }
      catch (SaxException saxex) {
        rtn = AAAStatus.Err;
        rtn.exceptionMsg = saxex.getMessage();
      } catch (NotConfirmEmailException otpex) {
        rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (CaptchaException otpex) {
        rtn = AAAStatus.GO_CAPTCHA;
        rtn.exceptionMsg = otpex.getMessage();
        rtn.captchaUri = otpex.captchaUri;
      } catch (OTPAuthException otpex) {
        rtn = AAAStatus.SHOW_OTP;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (OTPLockException otpex) {
        rtn = AAAStatus.OTP_LOCK;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (AAAException aaa) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = aaa.getMessage();
      } catch (UrlException urlex) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = urlex.getMessage();
      }
      catch (APIException apiex) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = apiex.getMessage();
      }
    }
    catch (Throwable e)
    {
      // any other failure keeps the status reached so far
    }
    return rtn;
  }

  /**
   * Removes the stored account row that doBackgroundLogin reads back.
   */
  private static void clearDbAndMem(Context ctx) {
    AccInfoHelper.removeAccInfo(ctx);
  }

  /**
   * For a non-default area only the config is saved. For area "0" the stored account row is
   * replaced with the user id, hash, gateway and clear password, and then the config is saved.
   * Always returns OK.
   */
  private static AAAStatus saveToDB(Context ctx, ApiConfig apicfg)
  {
    if ((apicfg.areaid != null) && (!apicfg.areaid.equals("0")) && (apicfg.areaid.trim().length() > 0)) {
      ASUSWebstorage.saveApiCfg(apicfg.areaid, apicfg);
    } else {
      AccInfoHelper.removeAccInfo(ctx);
      AccInfoHelper.insertAccInfo(ctx, new AccInfo(apicfg.userid, apicfg.hashedPwd, apicfg.ServiceGateway, apicfg.orgPwd));
      ASUSWebstorage.saveApiCfg("0", apicfg);
    }
    return AAAStatus.OK;
  }

  /**
   * Home-box builds use ObtainTokenHelper with the tunnel access code; other builds use
   * RequestTokenHelper with the configured auth domain and the optional auxiliary password. On
   * success, genApiConfig folds the response into apicfg, the config is saved under its area, and
   * any binary token data is attached to the returned OK constant.
   */
  public static AAAStatus requestToken(ApiConfig apicfg, String... optinalpwd) {
    BaseHelper apihelper = null;
    RequestTokenResponse responseTmp = null;
    if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
      apihelper = new ObtainTokenHelper(TunnelObject.getAccesscode());
    } else {
      apihelper = new RequestTokenHelper();
      String authDomain = ASUSWebstorage.applicationContext.getResources().getString(Res.string.authdomain);
      // A blank auth-domain resource is passed as null.
      if ((authDomain != null) && ((authDomain.trim().length() <= 0) || (authDomain.equals(""))))
        authDomain = null;
      ((RequestTokenHelper)apihelper).setAuthDomain(authDomain);
      if ((optinalpwd != null) && (optinalpwd.length > 0) && (optinalpwd[0] != null) && (optinalpwd[0].trim().length() > 0))
        ((RequestTokenHelper)apihelper).setAuxpassword(optinalpwd[0].trim());
    }
    if ((ASUSWebstorage.brand == null) || (ASUSWebstorage.brand.trim().length() <= 0))
    {
      ASUSWebstorage.brand = null;
      apicfg.brand = null;
    }
    else {
      apicfg.brand = ASUSWebstorage.brand;
    }
    AAAStatus rtn = AAAStatus.NG;
    try {
      try {
        responseTmp = (RequestTokenResponse)apihelper.process(apicfg);

        ApiConfig tempcfg = genApiConfig(responseTmp, apicfg);

        // Non-default areas are saved under their own id, and a blank or "0" area under "0"; the
        // extra true argument is passed in both cases.
        if ((tempcfg.areaid != null) && (!tempcfg.areaid.equals("0")) && (tempcfg.areaid.trim().length() > 0)) {
          ASUSWebstorage.saveApiCfg(tempcfg.areaid, tempcfg, true);
        }
        else {
          ASUSWebstorage.saveApiCfg("0", tempcfg, true);
        }

        rtn = AAAStatus.OK;
        // When the response has no binary data, OK keeps the value set by an earlier call, since
        // the constant is shared.
        if (responseTmp.getBinaryData() != null) {
          rtn.setTokenBinaryData(responseTmp.getBinaryData());
        }
      } catch (HttpException httpex) {
        rtn = AAAStatus.Err;
        Log.e("xxx", httpex.getMessage());
        rtn.exceptionMsg = httpex.getMessage();
        // On a home-box build with a live tunnel instance (id above 0), an HTTP failure also stops
        // tunnel connection 0.
        if ((TunnelObject.getInst_id() > 0) && (Res.isHomeBox(ASUSWebstorage.applicationContext))) {
          HomeCloudLibrary.stopConnection(0);
        }
      }
      catch (SaxException saxex) {
        rtn = AAAStatus.Err;
        rtn.exceptionMsg = saxex.getMessage();
      }
      catch (CaptchaException otpex) {
        rtn = AAAStatus.GO_CAPTCHA;
        rtn.exceptionMsg = otpex.getMessage();
        rtn.captchaUri = otpex.captchaUri;
      }
      catch (OTPAuthException otpex) {
        rtn = AAAStatus.SHOW_OTP;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (OTPLockException otpex) {
        rtn = AAAStatus.OTP_LOCK;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (NotConfirmEmailException otpex) {
        rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (AAAException aaaex) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = aaaex.getMessage();
      } catch (UrlException urlex) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = urlex.getMessage();
      }
      catch (LDPAException ldpaex) {
        // LDPA_ERR carries the exception's status code, which callers read back with getErrStatus.
        rtn = AAAStatus.LDPA_ERR;
        rtn.errStatus = ldpaex.status;
      }
      catch (APIException apiex) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = apiex.getMessage();
      }
    }
    catch (Throwable e)
    {
      // any other failure is reported as an error status
      Log.e(TAG, "requestToken failed", e);
      // This also covers runtime failures inside genApiConfig, such as a non-numeric max file
      // size.
      rtn = AAAStatus.Err;
      rtn.exceptionMsg = e.getMessage();
    }
    return rtn;
  }

  /**
   * Copies the token, relay endpoints and package settings from the token response into apicfg
   * itself. No copy is made, so the caller's object is modified and returned.
   */
  public static ApiConfig genApiConfigByAquireToken(RequestTokenResponse response, ApiConfig apicfg)
  {
    ApiConfig tmpApiConfig = apicfg;

    tmpApiConfig.setToken(response.getToken());

    tmpApiConfig.setInfoRelay(response.getInforelay());

    tmpApiConfig.setWebRelay(response.getWebrelay());
    tmpApiConfig.searchServer = response.getSearchserver();
    tmpApiConfig.mediaRelay = response.getMediarelay();
    tmpApiConfig.jobRelay = response.getJobRelay();
    tmpApiConfig.navigat = response.getNavigate();
    tmpApiConfig.omniSearch = response.getOmniSearch();
    if (response.getChameleonDB() != null) {
      tmpApiConfig.chameleonDB = response.getChameleonDB();
    }
    // Values of four characters or fewer after trimming count as absent, so startOnUrl is cleared.
    // spsUrl is cleared in that case too, and is always cleared outside private-cloud builds.
    if ((response.getStartOnUrl() != null) && (response.getStartOnUrl().trim().length() > 4))
      tmpApiConfig.startOnUrl = response.getStartOnUrl();
    else {
      tmpApiConfig.startOnUrl = null;
    }
    if ((ASUSWebstorage.isPrivateCloud) && (response.getSpsUrl() != null) && (response.getSpsUrl().trim().length() > 4))
      tmpApiConfig.spsUrl = response.getSpsUrl();
    else {
      tmpApiConfig.spsUrl = null;
    }

    // A short or missing expire date leaves the previous expireDate in place.
    if ((response.getPackageinfo().getExpire() != null) && (response.getPackageinfo().getExpire().trim().length() > 4))
      tmpApiConfig.expireDate = response.getPackageinfo().getExpire();
    tmpApiConfig.enableDownloadAndOpen = response.getPackageinfo().getDownloadAndOpen();

    // Omni-app support is forced to 0 unless a start-on URL was set above.
    if ((tmpApiConfig.startOnUrl != null) && (tmpApiConfig.startOnUrl.trim().length() > 0))
      tmpApiConfig.enableOmniApp = response.getPackageinfo().getOmniapp();
    else {
      tmpApiConfig.enableOmniApp = 0;
    }

    // enableSps takes the server value only on private-cloud builds that have an sps URL and a
    // one-character flag; otherwise it is "0".
    if ((ASUSWebstorage.isPrivateCloud) && (tmpApiConfig.spsUrl != null) && (tmpApiConfig.spsUrl.trim().length() > 0) && (response.getPackageinfo() != null) && (response.getPackageinfo().getSps() != null) && (response.getPackageinfo().getSps().trim().length() == 1))
    {
      tmpApiConfig.enableSps = response.getPackageinfo().getSps();
    }
    else
      tmpApiConfig.enableSps = "0";
    tmpApiConfig.enableCreatePublicShare = response.getPackageinfo().getEnableCreatePublicShare();
    if (response.getPackageinfo() != null) {
      tmpApiConfig.packageDisplay = response.getPackageinfo().getDisplay();
      tmpApiConfig.isFullTxtSearch = response.getPackageinfo().getIsFullTxtSearch();
      tmpApiConfig.enablePrivacyRiskAlarm = response.getPackageinfo().getEnablePrivacyRiskAlarm();
      tmpApiConfig.blockPrivacyRiskDownload = response.getPackageinfo().getBlockPrivacyRiskDownload();
      tmpApiConfig.privacyThreshold = response.getPackageinfo().getPrivacyThreshold();
      // Long.parseLong throws on a null or non-numeric size, which stops the whole conversion; in
      // requestToken that ends as Err.
      tmpApiConfig.maxFileSize = Long.parseLong(response.getPackageinfo().getMaxfilesize());

      // Capacity is updated only when it is present and is not the text "null" or "Null";
      // otherwise the old value stays.
      if ((response.getPackageinfo().getCapacity() != null) && (!response.getPackageinfo().getCapacity().equals("null")) && (!response.getPackageinfo().getCapacity().equals("Null")))
      {
        tmpApiConfig.capacity = response.getPackageinfo().getCapacity();
      }

      // a '1' in the fourth package attribute overrides the capacity with -1
      if ((response.getPackageattrs() != null) && (!response.getPackageattrs().toLowerCase().equals("null")))
      {
        String packageAttrs = response.getPackageattrs();
        // After trimming, "0001" has '1' at index 3 and sets capacity to "-1", while "001" is too
        // short and leaves capacity unchanged.
        if ((packageAttrs.trim().length() >= 4) && (packageAttrs.trim().substring(3, 4).equals("1")))
          tmpApiConfig.capacity = "-1";
      }
      if (response.getTeamInfo() != null) {
        tmpApiConfig.isAdministrator = response.getTeamInfo().getIsAdministrator();
      }
      tmpApiConfig.offlinePreview = response.getPackageinfo().getOfflinePreview();
      // Offline collaboration and the size limit are read only when offline preview is 1;
      // otherwise they keep their earlier values.
      if (tmpApiConfig.offlinePreview == 1) {
        tmpApiConfig.collaborationOffline = response.getPackageinfo().getCollaborationOffline();
        tmpApiConfig.filesizeLimit = response.getPackageinfo().getFilesizeLimit();
      }
    }

    tmpApiConfig.isPrivate = Res.bypassSSL(ASUSWebstorage.applicationContext);
    tmpApiConfig.shareGroup = response.getShareGroup();

    // Home-box configs are rewritten to reach each relay through the local tunnel port. The
    // response must then be an ObtainTokenResponse for the free-space cast.
    if (Res.isHomeBox(ASUSWebstorage.applicationContext))
    {
      tmpApiConfig = changeHomeBoxRelay(tmpApiConfig);

      tmpApiConfig.setDiskFreeSpace(((ObtainTokenResponse)response).getDiskFreeSpace());
    }

    return tmpApiConfig;
  }

  /**
   * Builds the config from the token response, then updates package display, capacity, used quota
   * and the admin flag from account info. That info is taken from an ObtainTokenResponse when it
   * carries one, and otherwise fetched with GetAccountInfoHelper using the new token. An
   * APIException there is printed, and the config is returned with only the token-response values.
   */
  public static ApiConfig genApiConfig(RequestTokenResponse response, ApiConfig apicfg) {
    ApiConfig tmpApiConfig = genApiConfigByAquireToken(response, apicfg);

    GetAccountInfoHelper apihelper = new GetAccountInfoHelper();
    GetAccountInfoResponse accresponse = null;
    if ((response instanceof ObtainTokenResponse)) {
      accresponse = ((ObtainTokenResponse)response).getAccInfoResponse();
    }
    try
    {
      if (accresponse == null) {
        accresponse = (GetAccountInfoResponse)apihelper.process(tmpApiConfig);
      }

      tmpApiConfig.packageDisplay = accresponse.getPackageinfo().getDisplay();

      if ((accresponse.getPackageinfo().getCapacity() != null) && (!accresponse.getPackageinfo().getCapacity().equals("null")) && (!accresponse.getPackageinfo().getCapacity().equals("Null")))
      {
        tmpApiConfig.capacity = accresponse.getPackageinfo().getCapacity();
      }

      if ((accresponse.getPackageattrs() != null) && (!accresponse.getPackageattrs().toLowerCase().equals("null")))
      {
        String packageAttrs = accresponse.getPackageattrs();
        if ((packageAttrs.trim().length() >= 4) && (packageAttrs.trim().substring(3, 4).equals("1"))) {
          tmpApiConfig.capacity = "-1";
        }
      }

      // usedquota stores the long used capacity as decimal text.
      tmpApiConfig.usedquota = Long.toString(accresponse.getUsedcapacity());
      if (accresponse.getTeamInfo() != null)
        tmpApiConfig.isAdministrator = accresponse.getTeamInfo().getIsAdministrator();
    }
    catch (APIException e)
    {
      e.printStackTrace();
    }

    return tmpApiConfig;
  }

  /**
   * Resolves the service gateway from the configured domain and brand. With a domain set and a
   * non-blank domain-specific gateway in the response, that gateway and its area name are used. If
   * the gateway is still blank after that, the general gateway is taken. If neither branch
   * applies, rtn stays NG.
   */
  private static AAAStatus requestServiceGateway(ApiConfig apicfg)
  {
    BaseHelper apihelper = new RequestServiceGatewayHelper();
    RequestServiceGatewayResponse responseTmp = null;

    AAAStatus rtn = AAAStatus.NG;
    // A blank domain is reset to null globally and on apicfg, which also turns off the
    // domain-specific branch below.
    if ((ASUSWebstorage.domain != null) && (ASUSWebstorage.domain.trim().length() > 0))
    {
      apicfg.domain = ASUSWebstorage.domain;
    }
    else {
      ASUSWebstorage.domain = null;
      apicfg.domain = null;
    }
    if ((ASUSWebstorage.brand == null) || (ASUSWebstorage.brand.trim().length() <= 0))
    {
      ASUSWebstorage.brand = null;
      apicfg.brand = null;
    }
    else {
      apicfg.brand = ASUSWebstorage.brand;
    }
    try {
      try {
        responseTmp = (RequestServiceGatewayResponse)apihelper.process(apicfg);

        if ((apicfg.domain != null) && (responseTmp.getWesservicegateway() != null) && (responseTmp.getWesservicegateway().trim().length() > 0))
        {
          apicfg.ServiceGateway = responseTmp.getWesservicegateway();
          apicfg.areaName = responseTmp.getWesareaname();
          rtn = AAAStatus.OK;
        }

        if ((apicfg.ServiceGateway == null) || (apicfg.ServiceGateway.trim().length() == 0))
        {
          apicfg.ServiceGateway = responseTmp.getServicegateway();
          rtn = AAAStatus.OK;
        }
      } catch (HttpException httpex) {
        rtn = AAAStatus.Err;
        rtn.exceptionMsg = httpex.getMessage();
      }
      catch (SaxException saxex) {
        rtn = AAAStatus.Err;
        rtn.exceptionMsg = saxex.getMessage();
      } catch (NotConfirmEmailException otpex) {
        rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (CaptchaException otpex) {
        rtn = AAAStatus.GO_CAPTCHA;
        rtn.exceptionMsg = otpex.getMessage();
        rtn.captchaUri = otpex.captchaUri;
      } catch (OTPAuthException otpex) {
        rtn = AAAStatus.SHOW_OTP;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (OTPLockException otpex) {
        rtn = AAAStatus.OTP_LOCK;
        rtn.exceptionMsg = otpex.getMessage();
      }
      catch (AAAException aaa) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = aaa.getMessage();
      } catch (UrlException urlex) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = urlex.getMessage();
      }
      catch (APIException apiex) {
        rtn = AAAStatus.NG;
        rtn.exceptionMsg = apiex.getMessage();
      }
    }
    catch (Throwable e)
    {
      // any other failure keeps the status reached so far
    }
    return rtn;
  }

  /**
   * Removes the stored account row and returns false.
   */
  public static boolean doLogout(Context ctx)
  {
    boolean rtn = false;

    AccInfoHelper.removeAccInfo(ctx);

    return rtn;
  }

  /**
   * Checks the stored area "0" config: returns NG if there is none, the status of a fresh
   * requestToken when online and the token is empty, and OK otherwise.
   */
  public static AAAStatus validateApiCfg(ApiConfig apicfg)
  {
    ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
    AAAStatus rtn = AAAStatus.OK;

    if (apiCfg == null) return AAAStatus.NG;
    if ((ASUSWebstorage.haveInternet()) && (StringUtil.isEmpty(apiCfg.getToken()))) {
      rtn = requestToken(apiCfg);
    }
    return rtn;
  }

  // appends the local tunnel SSL port to every relay host
  private static ApiConfig changeHomeBoxRelay(ApiConfig apicfg)
  {
    ApiConfig _apicfg = apicfg;
    // The info relay gets the port inserted before its "/ir" path, so "hostA/ir" becomes "hostA:"
    // + port + "/ir"; a relay without "/ir" makes substring throw. The other relays get ":" + port
    // appended to the end.
    _apicfg.setInfoRelay(_apicfg.getInfoRelay().substring(0, _apicfg.getInfoRelay().indexOf("/ir")) + ":" + TunnelObject.getLport_ssl() + _apicfg.getInfoRelay().subSequence(_apicfg.getInfoRelay().indexOf("/ir"), _apicfg.getInfoRelay().length()));

    _apicfg.chameleonDB = (_apicfg.chameleonDB + ":" + TunnelObject.getLport_ssl());

    _apicfg.setWebRelay(_apicfg.getWebRelay() + ":" + TunnelObject.getLport_ssl());

    _apicfg.navigat = (_apicfg.navigat + ":" + TunnelObject.getLport_ssl());

    _apicfg.searchServer = (_apicfg.searchServer + ":" + TunnelObject.getLport_ssl());

    _apicfg.mediaRelay = (_apicfg.mediaRelay + ":" + TunnelObject.getLport_ssl());

    _apicfg.jobRelay = (_apicfg.jobRelay + ":" + TunnelObject.getLport_ssl());
    return _apicfg;
  }

  /**
   * Replaces the port of each relay with the given one through relayChange. The info relay loses
   * its path along with its port, and "/ir" is added back, so "hostA:443/ir" with port "5000"
   * becomes "hostA:5000/ir".
   */
  public static ApiConfig changeHomeBoxRelayByMulitInstance(ApiConfig apicfg, String port)
  {
    ApiConfig _apicfg = apicfg;
    _apicfg.setInfoRelay(relayChange(_apicfg.getInfoRelay(), port) + "/ir");
    _apicfg.chameleonDB = relayChange(_apicfg.chameleonDB, port);
    _apicfg.setWebRelay(relayChange(_apicfg.getWebRelay(), port));
    _apicfg.navigat = relayChange(_apicfg.navigat, port);
    _apicfg.searchServer = relayChange(_apicfg.searchServer, port);
    _apicfg.mediaRelay = relayChange(_apicfg.mediaRelay, port);
    _apicfg.jobRelay = relayChange(_apicfg.jobRelay, port);
    return _apicfg;
  }

  public static ApiConfig changeHomeBoxRelayByMulitInstance(ApiConfig apicfg)
  {
    // Uses the tunnel's current local SSL port.
    return changeHomeBoxRelayByMulitInstance(apicfg, TunnelObject.getLport_ssl());
  }

  // replaces everything from the first ':' on with ":" + port
  private static String relayChange(String relay, String port) {
    // Example: "hostA:443" with "5000" gives "hostA:5000". A relay without ':' makes indexOf
    // return -1 and substring throw, and a null relay throws too; both are caught and the relay is
    // returned unchanged.
    try {
      String tmp = relay.substring(relay.indexOf(":"), relay.length());
      relay = relay.replace(tmp, ":" + port);
      return relay;
    } catch (Exception e) {
    }
    return relay;
  }

  /**
   * Outcome of a login step, each with a fixed numeric id. The constants are singletons, so
   * exceptionMsg, captchaUri, errStatus and tokenBinaryData set on one are shared by every later
   * use of that constant until overwritten.
   */
  public static enum AAAStatus
  {
    EXCEPTION(-1), OK(0), NG(1), Err(2), FREEZE(3), SHOW_OTP(4), OTP_LOCK(5), GO_CAPTCHA(6), OTP_NG(7), WAIT_FOR_EMAIL_COMFIRM(8), LDPA_ERR(9), HOMECLOUD_OK(10), HOMECLOUD_prepare(11), HOMECLOUD_fail_authentication(
      12), HOMECLOUD_fail_disconnection(13), HOMECLOUD_fail_no_host(14), HOMECLOUD_fail_host_offline(15);

    private final int key_id;
    private String tokenBinaryData;
    private String captchaUri;
    private int errStatus;
    public String exceptionMsg;

    private AAAStatus(int keyId) { this.key_id = keyId; }
    /**
     * Maps a numeric id back to its constant. Any id without a case, including 9, gives Err.
     */
    public static AAAStatus getType(int _id)
    {
      AAAStatus rtn = null;
      switch (_id) {
      case 0:
        rtn = OK;
        break;
      case 1:
        rtn = NG;
        break;
      case 4:
        rtn = SHOW_OTP;
        break;
      case 2:
        rtn = Err;
        break;
      case 3:
        rtn = FREEZE;
        break;
      case -1:
        rtn = EXCEPTION;
        break;
      case 5:
        rtn = OTP_LOCK;
        break;
      case 6:
        rtn = GO_CAPTCHA;
        break;
      case 7:
        rtn = OTP_NG;
        break;
      case 8:
        rtn = WAIT_FOR_EMAIL_COMFIRM;
        break;
      case 10:
        rtn = HOMECLOUD_OK;
        break;
      case 12:
        rtn = HOMECLOUD_fail_authentication;
        break;
      case 13:
        rtn = HOMECLOUD_fail_disconnection;
        break;
      case 14:
        rtn = HOMECLOUD_fail_no_host;
        break;
      case 15:
        rtn = HOMECLOUD_fail_host_offline;
        break;
      case 11:
        rtn = HOMECLOUD_prepare;
        break;
      default:
        rtn = Err;
      }

      return rtn;
    }
    public int getInt() {
      return this.key_id;
    }

    public String getCaptchaUri() {
      return this.captchaUri;
    }

    public void setCaptchaUri(String captchaUri) {
      this.captchaUri = captchaUri;
    }

    /**
     * Returns the id as text, so OTP_LOCK gives "5".
     */
    public String getString() {
      return String.valueOf(this.key_id);
    }

    public String getTokenBinaryData() {
      return this.tokenBinaryData;
    }

    public int getErrStatus() {
      return this.errStatus;
    }

    public void setTokenBinaryData(String tokenBinaryData) {
      this.tokenBinaryData = tokenBinaryData;
    }
  }
}
