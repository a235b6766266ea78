/*
 * Opens a tunnel through HomeCloudLibrary and rewrites an ApiConfig's service endpoints to use
 * that tunnel. HomeCloudConnect retries the connection and saves the tunnel's area GUID and access
 * code into the "aws" preferences. One relay method points every endpoint at a LAN address on port
 * 50443. The other uses the local SSL port that TunnelObject reports, so it needs a connection
 * made beforehand. Both methods persist the new service gateway through AccInfoHelper and return
 * the same ApiConfig after changing it.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.content.SharedPreferences;

import brireria.max.homeCloud.sdk1_0.HomeCloudLibrary;
import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;

public class HomeCloudUtil {

	/**
	 * Code 1 saves the tunnel credentials and returns 1, code 0 waits for an instance id, code 3
	 * stops and restarts, and any other code stops and returns that code. If the attempt made in
	 * the third pass also yields 3, that result is returned without being examined, so up to four
	 * startConnection calls occur; for example, 3 then 1 saves the preferences on the second pass
	 * and returns 1.
	 */
	public static int HomeCloudConnect(final Context ctx ,final String account,final String devid) {

		int connectMode = HomeCloudLibrary.startConnection(account, devid, ApiCookies.sid,ApiCookies.macaddr);
		for (int i = 0; i < 3; i++) {
			if (connectMode == 1) {
				// Private mode (0) preferences; each value is committed separately and
				// synchronously.
				SharedPreferences mPrefs = ctx.getSharedPreferences("aws", 0);
				mPrefs.edit().putString("AreaGUID", TunnelObject.getAreaguid()).commit();
				mPrefs.edit().putString("AccessCode", TunnelObject.getAccesscode()).commit();
				break;
			} else if(connectMode == 0){
				// Polls once a second, so the calling thread blocks for up to about ten seconds
				// before 0 is returned.
				for(int j = 0 ; j < 10 ; j++){
					if(TunnelObject.getInst_id() > 0){
						return 1;
					}else{
						try{
							Thread.sleep(1000);
						}catch(InterruptedException e){
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				return connectMode;
			}else if (connectMode != 3) {
				stopConnection();
				break;
			} else {
				// retry the connection
				stopConnection();
				connectMode = HomeCloudLibrary.startConnection(account, devid, ApiCookies.sid,ApiCookies.macaddr);
			}
		}
		return connectMode;
	}

	/**
	 * Stops the tunnel only when the library reports it is busy.
	 */
	public static void stopConnection() {
		if (TunnelObject.checkIfHomeCloudLibraryBusy())
			HomeCloudLibrary.stopConnection(0);
	}

	public static ApiConfig changeHomeBoxRelayByLan(Context ctx,ApiConfig apiConfig, String ip) {
		apiConfig.ServiceGateway = ip + ":50443" + "/sg";
		// The gateway is persisted to the account store before the remaining fields change.
		AccInfoHelper.updateServiceGateway(ctx, apiConfig.userid, apiConfig.ServiceGateway);
		apiConfig.setInfoRelay(ip + ":50443" + "/ir");
		apiConfig.chameleonDB = ip + ":50443";
		apiConfig.setWebRelay(ip + ":50443");
		apiConfig.navigat = ip + ":50443";
		apiConfig.searchServer = ip + ":50443";
		apiConfig.mediaRelay = ip + ":50443";
		apiConfig.jobRelay = ip + ":50443";
		return apiConfig;
	}

	public static ApiConfig changeHomeBoxRelayBySDK(Context ctx,ApiConfig apiConfig) {
		// The host comes from a resource value and the port from the running tunnel.
		String ip = Res.getResServiceGateway(ctx);
		apiConfig.ServiceGateway = ip + ":" + TunnelObject.getLport_ssl() + "/sg";
		AccInfoHelper.updateServiceGateway(ctx, apiConfig.userid,apiConfig.ServiceGateway);
		apiConfig.setInfoRelay(ip + ":" + TunnelObject.getLport_ssl() + "/ir");
		apiConfig.chameleonDB = ip + ":" + TunnelObject.getLport_ssl();
		apiConfig.setWebRelay(ip + ":" + TunnelObject.getLport_ssl());
		apiConfig.navigat = ip + ":" + TunnelObject.getLport_ssl();
		apiConfig.searchServer = ip + ":" + TunnelObject.getLport_ssl();
		apiConfig.mediaRelay = ip + ":" + TunnelObject.getLport_ssl();
		apiConfig.jobRelay = ip + ":" + TunnelObject.getLport_ssl();
		return apiConfig;
	}
}
