/*
 * Logs a user into the storage service and returns the result in an AccountManager-style Bundle.
 * The first AWSAuthentication overload fills in the service gateway: from resources first, then
 * from cached account info for the same user, and otherwise from a RequestServiceGateway API call.
 * It then calls the second overload, which acquires a token, looks up the sync folder id, saves
 * account info and the config, and builds the joined token string. Both overloads write into the
 * shared apiConfig and secure fields, so one instance carries state from call to call. Any failure
 * returns early with an errorMessage, errorCode or captchaUri entry and no account name.
 */
package com.teltario.service.WebStorageAuthenticator;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.AcquireTokenResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.helper.AcquireTokenHelper;
import net.obmevia.aws.api.helper.GetMySyncFolderHelper;
import net.obmevia.aws.api.helper.RequestServiceGatewayHelper;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.sqlite.entity.AccInfo;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.utility.MD5;

public class AWSAuthenticator {

	/**
	 * Shared by both overloads and replaced by LoginHandler.genApiConfig after a token is
	 * acquired; it persists on this instance between calls.
	 */
	private ApiConfig apiConfig = new ApiConfig(); 
	/**
	 * The captcha or security answer sent as the aux password. It keeps its previous value when a
	 * call supplies neither.
	 */
	private String secure = new String();
	private final static String TAG = "AWSAuthenticator"; 
	
	/**
	 * Separator placed between the fields of the token string built by genTokenStr.
	 */
	private final static String splitToken = "@@";
	
	public Bundle AWSAuthentication(String relm, AESEncryptor.DecryptInfo pass, String captcha, String scuirity, int requestTokenType){
		apiConfig.userid = relm.trim();
		// A decrypted password is kept as-is and also MD5-hashed after trimming and lower-casing
		// in Locale.US. If decryption failed, the encrypted text is used as the hash and no
		// original password is kept.
		if(pass.isDecryptOk) {
			apiConfig.orgPwd = pass.decryptText; //original password 
			apiConfig.hashedPwd = MD5.encode(pass.decryptText.trim().toLowerCase(Locale.US)); //for API usage 
		}else{
			apiConfig.orgPwd = null;
			apiConfig.hashedPwd = pass.encryptText; //for API usage
		}

		// A non-blank captcha takes priority over a non-blank security answer; both are trimmed.
		if(captcha!= null && captcha.trim().length() > 0){
			secure = captcha.trim();
		}else if(scuirity != null && scuirity.trim().length() > 0){
			secure = scuirity.trim();
		}
		
		Bundle data = new Bundle();
		StringBuilder msg = new StringBuilder();
		 
		// A gateway set in resources skips discovery; bypassSSL from resources sets isPrivate.
		if(Res.getResServiceGateway(ASUSWebstorage.applicationContext) != null){
			apiConfig.ServiceGateway = Res.getResServiceGateway(ASUSWebstorage.applicationContext);
		}
		apiConfig.isPrivate = Res.bypassSSL(ASUSWebstorage.applicationContext);
 		
 		if(apiConfig.ServiceGateway == null || 
				apiConfig.ServiceGateway.trim().length() == 0){
			/* Request ServiceGateway (RequestServiceGateway) */
			msg.delete(0, msg.length());
			
			// Blank domain and brand values are set to null both in the static ASUSWebstorage
			// fields and in the config, so later checks only need to test for null.
			if(ASUSWebstorage.domain!= null && ASUSWebstorage.domain.trim().length() > 0){
				apiConfig.domain = ASUSWebstorage.domain;
			}else{
				ASUSWebstorage.domain = null;
				apiConfig.domain = null;
			}
			
			if(ASUSWebstorage.brand!= null && ASUSWebstorage.brand.trim().length() > 0){
				apiConfig.brand = ASUSWebstorage.brand;
			}else{
				ASUSWebstorage.brand = null;
				apiConfig.brand = null;
			}
			
			AccInfo ai = AccInfoHelper.getAccInfo(ASUSWebstorage.applicationContext);
			
			// The cached gateway is reused only when the stored uid equals relm exactly
			// (untrimmed) and the cached gateway is non-blank; otherwise the gateway is requested
			// from the API.
			if(ai!=null && ai.uid!=null && ai.uid.equals(relm) && 
					(apiConfig.ServiceGateway == null || apiConfig.ServiceGateway.trim().length() == 0) &&
					(ai.sgw != null && ai.sgw.trim().length() > 0)){
				apiConfig.ServiceGateway = ai.sgw;
			}else{
				try {
					RequestServiceGatewayHelper rsgh = new RequestServiceGatewayHelper();
					RequestServiceGatewayResponse rsp = (RequestServiceGatewayResponse)rsgh.process(apiConfig);
					if (rsp.getStatus() == 0) {
						apiConfig.ServiceGateway = rsp.getServicegateway();
						
						// When a domain is set and the response carries a non-blank
						// domain-specific gateway, that gateway and its area name replace the
						// general one.
						if(apiConfig.domain!= null && rsp.getWesservicegateway() != null && rsp.getWesservicegateway().trim().length() > 0){
							apiConfig.ServiceGateway = rsp.getWesservicegateway();
							apiConfig.areaName = rsp.getWesareaname();
						}
						
						if (apiConfig.ServiceGateway == null || apiConfig.ServiceGateway.trim().length() == 0) {
							apiConfig.ServiceGateway = rsp.getServicegateway();
						}
						
						// strip the port part
						if(apiConfig.ServiceGateway!= null && apiConfig.ServiceGateway.lastIndexOf(":") > 0){
							// Cuts at the last colon, so gw:8080 becomes gw. The >0 test leaves a
							// value whose only colon is at index 0 unchanged.
							int pos = apiConfig.ServiceGateway.lastIndexOf(":");
							apiConfig.ServiceGateway = apiConfig.ServiceGateway.substring(0, pos);
						}
						
						
						msg.append("Got ServiceGateway : [").append(apiConfig.ServiceGateway).append("]");
						
						Log.d(TAG, msg.toString());
					}else{
						msg.append("Request ServiceGateway Fail, Status:").append(rsp.getStatus());
						Log.e(TAG, msg.toString());
						data.putString("errorMessage", "failed to request service gateway");
						return data;
					}
				} catch (CaptchaException e) {
					// A captcha challenge returns its URI and status so the caller can show it and
					// retry with the answer.
					data.putString("captchaUri", e.captchaUri);
					data.putInt("errorCode", e.status);
					return data;
				} catch (APIException e) {
					msg.append("Request ServiceGateway Error:").append(e.getMessage());
					Log.e(TAG, msg.toString(),e);
					data.putInt("errorCode", e.status);
					return data;
				}
			}
		}
 		// Passes on the gateway resolved above; the second overload sets it into apiConfig again.
 		data = AWSAuthentication(relm,pass,captcha, scuirity,apiConfig.ServiceGateway, requestTokenType);
		return data;
	}

	/**
	 * Can be called directly when the gateway is already known. Its order is: acquire the token,
	 * rebuild the config from the response, fetch the sync folder id, then persist the results.
	 * Persisting happens only after both API calls succeed.
	 */
	public Bundle AWSAuthentication(String relm, AESEncryptor.DecryptInfo pass, String captcha, String scuirity, String servicegateway, int requestTokenType) {		
		apiConfig.userid = relm.trim();
		
		if(pass.isDecryptOk){
			apiConfig.orgPwd = pass.decryptText; //original password 
			apiConfig.hashedPwd = MD5.encode(pass.decryptText.trim().toLowerCase(Locale.US)); //for API usage 
		}else{
			apiConfig.orgPwd = null;
			apiConfig.hashedPwd = pass.encryptText; //for API usage
		}
		
		apiConfig.ServiceGateway = servicegateway;
		
		Bundle data = new Bundle();
		
		StringBuilder msg = new StringBuilder();
		AcquireTokenResponse rsp;
		GetMySyncFolderResponse msrsp;
		// Starts as "" and is replaced only by non-null binary data, so genTokenStr is never given
		// null from here.
		String tokenBinaryData="";
		
		/* Acquire Token (AcquireToken) */
		try {
			msg.delete(0, msg.length());
			
			AcquireTokenHelper ath = new AcquireTokenHelper();
			
			String authdomain = ASUSWebstorage.applicationContext.getString(Res.string.authdomain);
			
			// A blank authdomain resource is turned into null before it is passed to the helper.
			if(authdomain!=null && (authdomain.trim().length() <= 0 || authdomain.equals(""))){
				authdomain = null;
			}

			ath.setAuthDomain(authdomain);
			
			ath.setAuxpassword(secure);
			if(ASUSWebstorage.brand!= null && ASUSWebstorage.brand.trim().length() > 0){
				apiConfig.brand = ASUSWebstorage.brand;
			}else{
				ASUSWebstorage.brand = null;
				apiConfig.brand = null;
			}
			
			rsp = (AcquireTokenResponse)ath.process(apiConfig);
			if (rsp.getStatus() == 0) {
				if(rsp.getBinaryData()!=null){
					tokenBinaryData = rsp.getBinaryData();
				}
				// Later calls, including GetMySyncFolder, use the config rebuilt from the token
				// response.
				apiConfig = LoginHandler.genApiConfig(rsp, apiConfig);
				
				GetMySyncFolderHelper gmsh = new GetMySyncFolderHelper();
				msrsp = (GetMySyncFolderResponse)gmsh.process(apiConfig);
				
				if(msrsp.getStatus() == 0){
					apiConfig.MySyncFolderId = msrsp.getId();
				}else{
					msg.append("Acquire Token Fail, Status:[").append(rsp.getStatus()).append("]");
					Log.e(TAG, msg.toString());
					data.putString("errorMessage", "failed to get token");
					return data;
				}
				
				
				// Removes the stored account info before inserting the new record, then saves the
				// config under "0".
				AccInfoHelper.removeAccInfo(ASUSWebstorage.applicationContext);
				AccInfoHelper.insertAccInfo(ASUSWebstorage.applicationContext, new AccInfo(apiConfig.userid, apiConfig.hashedPwd, apiConfig.ServiceGateway, apiConfig.orgPwd));
				ASUSWebstorage.saveApiCfg("0", apiConfig);
				
				msg.append("Got the token\n")
				.append("InfoRelay:[").append(apiConfig.getInfoRelay()).append("]\n")
				.append("WebRelay:[").append(apiConfig.getWebRelay()).append("]\n")
				.append("Package:[").append(apiConfig.packageDisplay).append("]\n")
				.append("Capacity:[").append(apiConfig.capacity).append("]\n")
				.append("ExpireDate:[").append(apiConfig.expireDate).append("]");
				Log.i(TAG, msg.toString());
			}else {
				msg.append("Acquire Token Fail, Status:[").append(rsp.getStatus()).append("]");
				Log.e(TAG, msg.toString());
				data.putString("errorMessage", "failed to get token");
				return data;
			}
		}catch (CaptchaException e) {
			data.putString("captchaUri", e.captchaUri);
			data.putInt("errorCode", e.status);
			return data;
		} catch (APIException e) {
			msg.append("Acquire Token Error:");
			msg.append(e.getMessage()+"--> userID: "+relm+", servicegateway: "+servicegateway);
			Log.e(TAG, msg.toString(),e);
			data.putInt("errorCode", e.status);
			return data;
		}

		String tokenString = genTokenStr(apiConfig,tokenBinaryData );
		
		// A successful result always carries the account name and type; the auth token is added
		// only when requestTokenType is non-zero.
		data.putString(AccountManager.KEY_ACCOUNT_NAME, relm);
		data.putString(AccountManager.KEY_ACCOUNT_TYPE, ASUSWebstorage.applicationContext.getString(Res.string.account_type));
		
		if(requestTokenType != 0){
			data.putString(AccountManager.KEY_AUTHTOKEN, tokenString);
			// Hook for subclasses; it does nothing here.
			setToken(tokenString);
		}		
		return data;
	}
	
	
	public static String genTokenStr(ApiConfig apiConfig, String tokenBinaryData){
		String mtokenString=null;
		
		if(tokenBinaryData==null){
			return mtokenString;
		}
		String[] tokenArray = new String[]{apiConfig.getToken(),apiConfig.getInfoRelay(), apiConfig.getWebRelay(), apiConfig.searchServer, apiConfig.packageDisplay,
			apiConfig.capacity, apiConfig.expireDate, apiConfig.ServiceGateway, (apiConfig.MySyncFolderId!=null?apiConfig.MySyncFolderId:""), apiConfig.navigat, 
			(apiConfig.startOnUrl!=null?apiConfig.startOnUrl:""),String.valueOf(apiConfig.enableOmniApp), 
			(apiConfig.spsUrl!=null?apiConfig.spsUrl:""), apiConfig.enableSps,
			String.valueOf(apiConfig.enableCreatePublicShare), String.valueOf(apiConfig.shareGroup), 
			apiConfig.usedquota , String.valueOf(apiConfig.isAdministrator), tokenBinaryData}; 
		StringBuilder sb = new StringBuilder(apiConfig.getToken());
		// Starts at index 1 because the builder already holds the token from index 0.
		for(int i=1;i < tokenArray.length;i++) {
			sb.append(splitToken).append(tokenArray[i]);
		}		
		mtokenString = sb.toString();
		return mtokenString;
	}
	
	protected void setToken(String token) {
		
	}
	
	
}
