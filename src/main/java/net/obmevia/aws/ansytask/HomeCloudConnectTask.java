/*
 * Connects to or disconnects from a home-cloud device in the background and applies the outcome on
 * the UI thread. A disconnect only stops the library connection and returns -1. A connect goes
 * through the SDK tunnel when sdkConnect is set; otherwise it uses HomeLoginHandler, with the
 * listener given to setHomeLoginListener, but only when the service gateway does not answer.
 * onPostExecute maps the integer result: 1 saves the stored config after HomeCloudUtil rewrites
 * its relay, 2 clears the signed-in state, 3 to 5 show tunnel failure messages, and any other
 * value does nothing.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import brireria.max.homeCloud.sdk1_0.HomeCloudLibrary;
import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.tasklistener.HomeLoginCallbackListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.handler.HomeLoginHandler;
import net.obmevia.aws.preferences.Ap;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.utility.MyHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HomeCloudConnectTask extends AWSBaseAsynTask {
    public static final int TYPE_CONNECT = 0;
    public static final int TYPE_DISCONNECT = 1;
    ProgressDialog _mdialog;
    public Context ctx;
    public boolean sdkConnect = false;
    private HomeLoginCallbackListener homeListener;
    private String account;
    private String pwd;
    private int actType;

    public HomeCloudConnectTask(Context context, ApiConfig apicfg, String account, String pwd,int actType) {
        super(context, apicfg);
        this.ctx = context;
        // This task shows no progress dialog of its own; onProgressUpdate only calls super.
        this.isDialog=false;
        this.account = account;
        this.pwd = pwd;
        this.actType = actType;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        publishProgress(new Integer[]{0});
        // The default -1 is also the result of a disconnect and of a connect skipped because the
        // gateway answered; onPostExecute ignores it.
        int rstVal = -1;
        if (actType==TYPE_DISCONNECT) {
            HomeCloudLibrary.stopConnection(0);
        }else if (actType==TYPE_CONNECT) {
            if (sdkConnect) {
                // Any existing tunnel instance, or a busy library, is stopped before a new
                // attempt.
                if (TunnelObject.getInst_id() > 0 || TunnelObject.checkIfHomeCloudLibraryBusy()) {
                    HomeCloudLibrary.stopConnection(0);
                }

                // If the instance id is still positive after that, the existing tunnel is reported
                // as success (1) without connecting again.
                if (TunnelObject.getInst_id() <= 0) {
                    rstVal = HomeCloudUtil.HomeCloudConnect(context, account, pwd);
                } else {
                    rstVal = 1;//SUCCESS
                }

            } else {
                // HomeLoginHandler runs only when the gateway probe fails; a reachable gateway
                // leaves rstVal at -1.
                if (!isGetwayConnection()) {
                    // homeListener is passed as it stands, so it is null unless
                    // setHomeLoginListener was called before execution.
                    HomeLoginHandler homeLoginHandler = new HomeLoginHandler(context.getApplicationContext(), homeListener);
                    rstVal = homeLoginHandler.homeBoxConnect(account, pwd);
                }
            }
        }
        publishProgress(new Integer[]{100});
        return rstVal;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (_mdialog != null) {
            try {
                _mdialog.dismiss();
            } catch (Exception e) {}
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 1:
                // Reads the config under "0", has HomeCloudUtil change its relay using ctx, and
                // stores the result back under the same key.
                ASUSWebstorage.saveApiCfg("0",HomeCloudUtil.changeHomeBoxRelayBySDK(ctx,ASUSWebstorage.getApiCfg("0")) );
                break;
            case 2:
                // Result 2 removes each cached trace of the account: the logout flag, the map
                // entry for "0", the account settings, the playlist, the stored account info and
                // the config saved in AWSPrefs.
                ASUSWebstorage.logoutflg = true;
                AreaApiConfig.apicfgmap.remove("0");
                ASUSWebstorage.accSetting = null;
                // The cleanup that uses the application context needs ctx; without it, only the
                // static state above is cleared.
                if (ctx != null) {
                    ((ASUSWebstorage)ctx.getApplicationContext()).playList = null;
                    ((ASUSWebstorage)ctx.getApplicationContext()).playIdx = -1;
                    AccInfoHelper.removeAccInfo(ctx);
                    SharedPreferences mPrefs = ctx.getSharedPreferences("AWSPrefs", 0);
                    Ap.clearApiCfg(mPrefs);
                }
                break;
            case 3:
                try {
                    // Exceptions raised while showing the message are dropped, so the callback
                    // ends without a dialog instead of failing.
                    ADialog.showMessage(ctx, ctx.getString(Res.string.dialog_buildtunnel_fail_login_title),ctx.getString(Res.string.dialog_buildtunnel_fail_disconnection_mesg));
                } catch (Exception ignored) {
                }
                break;
            case 4:
                try{
                    ADialog.showMessage(ctx,ctx.getString(Res.string.dialog_buildtunnel_fail_login_title),ctx.getString(Res.string.dialog_buildtunnel_fail_nohost_mesg));
                }catch(Exception e){}
                break;
            case 5:
                try{
                    ADialog.showMessage(ctx,ctx.getString(Res.string.dialog_buildtunnel_fail_login_title),ctx.getString(Res.string.dialog_buildtunnel_fail_hostoffline_mesg));
                }catch(Exception e){}
                break;
            default:

                break;
        }
    }

    public void setHomeLoginListener(HomeLoginCallbackListener homeListener) {
        this.homeListener = homeListener;
    }

    /**
     * Probes the service gateway with an HTTPS POST and returns true only when a response that has
     * a body comes back with status 200. A null config or an empty gateway returns false without
     * sending a request.
     */
    private boolean isGetwayConnection(){
        boolean rst = false;
        if (apicfg!=null && apicfg.ServiceGateway!=null && apicfg.ServiceGateway.length()>0) {
            int code = -1;
            MyHttpClient httpclient = new MyHttpClient();
            try {
                Log.e("HomeCloudConnectTask", "GetWayCheck");

                HttpParams httpParameters = new BasicHttpParams();
                // The connect and read timeouts are each limited to 3000 ms, so an unreachable
                // gateway falls back to HomeLoginHandler within bounded time.
                int timeoutConnection = 3000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 3000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                httpclient.setParams(httpParameters);

                HttpPost httppost = new HttpPost("https://" + apicfg.ServiceGateway);
                HttpResponse httpresponse = httpclient.execute(httppost);
                HttpEntity entity = httpresponse.getEntity();
                if (entity != null) {
                    // Without an entity, code stays -1, so a response without a body counts as
                    // unreachable even when its status is 200.
                    code = httpresponse.getStatusLine().getStatusCode();
                }

                httpclient.getConnectionManager().shutdown();

                if (code==200) {
                    rst=true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The connection manager is also shut down on the failure path, and rst stays
                // false.
                httpclient.getConnectionManager().shutdown();
            }

        }
        return rst;
    }

}
