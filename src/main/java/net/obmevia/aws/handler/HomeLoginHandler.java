/*
 * Finds and logs into a home box. With no internet it reports error -1 to the listener and returns
 * 3. Otherwise it reads AreaGUID and AccessCode from the "aws" preferences. When both are present
 * it tries UDP discovery through HomeBoxUDPHandler and falls back to the NATNL tunnel path on an
 * exception, a null result or a non-"Success" status. When either is missing it goes straight to
 * NATNL. A UDP success is reported through listener.homeLoginSuccess with type 1, while NATNL only
 * returns a status code.
 */
package net.obmevia.aws.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import brireria.max.homeCloud.sdk1_0.HomeCloudLibrary;
import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.brireria.webstorage.util.HomeCloudUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.HashMap;

import net.obmevia.aws.ansytask.tasklistener.HomeLoginCallbackListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.udphandler.HomeBoxUDPHandler;
import net.obmevia.aws.handler.udphandler.UDPHandlerListener;
import net.obmevia.aws.view.entity.HomeCloudConst;
import net.obmevia.aws.vo.HomeBoxLoginModel;

/**
 * HomeBox 登入處理 (優先使用UDP，失敗則改用NATNL)
 * */
public class HomeLoginHandler implements HomeCloudConst {
    private Context context;

    /**
     * Replaced by a new handler on every UDP attempt, keyed by the area GUID read from
     * preferences.
     */
    private UDPHandlerListener   udpListener;

    /**
     * Receives error -1 when there is no internet, and the success model with type 1 from the UDP
     * path.
     */
    HomeLoginCallbackListener  listener;

    public HomeLoginHandler(Context context, HomeLoginCallbackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * obmeVia HomeBox 登入
     *
     */
    public int homeBoxConnect(String account, String password) {
        int result = 0;
        if (ASUSWebstorage.haveInternet()) {
            SharedPreferences mPrefs = context.getSharedPreferences("aws", Context.MODE_PRIVATE);
            String AreaGUID = mPrefs.getString("AreaGUID", "");
            String AccessCode = mPrefs.getString("AccessCode", "");

            // A missing key reads as the default "", so both values must be stored and non-empty
            // before UDP is tried.
            if (!StringUtil.isEmpty(AreaGUID) && !StringUtil.isEmpty(AccessCode)) { // 若有Area_guid / Access_code則優先使用UDP連線
                result = homeCloudUseUDP(AreaGUID);
            } else { // 檢測不到Area_guid / AccessCode則預設使用NAT連線
                result = homeCloudUseNATNL();
            }
        } else {
            if (listener != null) {
                listener.homeLoginError(-1);
            }
            // Returned after the error callback, so the caller gets both the callback and the code
            // 3.
            result = 3;
        }
        return result;
    }

    /**
     * 透過NATNL方式尋找HomeBox
     *
     */
    private int homeCloudUseNATNL() {
        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        int result = 0;
        // An existing tunnel instance or a busy library is stopped first. If the instance id is
        // still positive after that, no new connection is attempted and 1 is returned.
        if (TunnelObject.getInst_id() > 0 || TunnelObject.checkIfHomeCloudLibraryBusy()) {
            HomeCloudLibrary.stopConnection(0);
        }
        if (TunnelObject.getInst_id() <= 0) {
            // The credentials come from the stored config "0", not from the account and password
            // given to homeBoxConnect.
            result = HomeCloudUtil.HomeCloudConnect(context, apicfg.userid, apicfg.orgPwd);
        } else {
            result = 1;
        }

        return result;

    }

    /**
     * 透過UDP方式尋找HomeBox
     * AreaGUID
     */
    private int homeCloudUseUDP(String areaguid) {
        Log.e("HomeLoginHandler", "UDP use areaguid: " + areaguid);
        udpListener = new HomeBoxUDPHandler(areaguid);
        int ret = 0;
        try {
            // Any exception from the UDP run or from parsing its result in udpEnd falls back to
            // NATNL. For example, a result with no "@@" makes resultStrs[1] throw
            // ArrayIndexOutOfBoundsException, which is caught here.
            udpListener.udpExecute();

            ret = udpEnd(udpListener);
        } catch (Exception e1) {
            e1.printStackTrace();
            ret = homeCloudUseNATNL();
        }
        return ret;
    }

    /**
     * UDP 執行結束後動作
     *
     * @param udpListener
     */
    private int udpEnd(UDPHandlerListener udpListener) {
        int ret = -1;
        if (udpListener.getResult() == null) {
            Log.e("HomeLoginHandler", "UDP infomation: " + "UDP Fail");

            ret = homeCloudUseNATNL();

        } else {
            Log.e("HomeLoginHandler", "UDP infomation: " + (String) udpListener.getResult());
            String resultStr = (String) udpListener.getResult();
            // The result is expected as "<ip>@@<status>". For "<ip>@@Success", the part before
            // "@@" becomes homeCloudIP.
            String[] resultStrs = resultStr.split("@@");
            if (resultStrs[1].contains("Success")) {
                ASUSWebstorage.homeCloudIP = ( (String) udpListener.getResult()).split("@@")[0];

                // Maps port "50443" to itself, so any lookup of "50443" gives the standard port.
                HashMap<String, String> ports = new HashMap<String, String>();
                ports.put("50443", "50443");
                HomeBoxLoginModel model = new HomeBoxLoginModel();
                model.setPorts(ports);
                // The access code and area GUID come from TunnelObject, not from the values read
                // from preferences.
                model.setAccessCode(TunnelObject.getAccesscode());
                model.setAreaGuid(TunnelObject.getAreaguid());
                // Reports success type 1, so the gateway is built from homeCloudIP. ret keeps its
                // initial -1 on this path.
                listener.homeLoginSuccess(model, 1);
            } else {
                // UDP 連線失敗使用NAT方式尋找
                ret = homeCloudUseNATNL();
            }
        }
        return ret;
    }

}
