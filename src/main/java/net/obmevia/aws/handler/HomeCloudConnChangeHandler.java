/*
 * Handles the result of a home-box login. On success it copies the login details into static
 * ASUSWebstorage fields, points apicfg's ServiceGateway at the box, and rewrites the stored config
 * "0" through HomeCloudUtil. On either success or error it then wakes one thread waiting on
 * ConnectionChangeReceiver.homeConnLock. reDetectConnection starts a HomeCloudConnectTask with
 * this object as its listener, so that task's result comes back into these two callbacks.
 */
package net.obmevia.aws.handler;

import android.content.Context;

import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.HomeCloudConnectTask;
import net.obmevia.aws.ansytask.tasklistener.HomeLoginCallbackListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.vo.HomeBoxLoginModel;
import net.obmevia.utility.receiver.ConnectionChangeReceiver;

public class HomeCloudConnChangeHandler implements HomeLoginCallbackListener {

    private final Context        context;
    /**
     * Held by reference and changed in place: homeLoginSuccess overwrites its ServiceGateway.
     */
    private ApiConfig            apicfg;

    public HomeCloudConnChangeHandler(Context context, ApiConfig apicfg) {
        this.context = context;
        this.apicfg = apicfg;

    }

    /*
     * (non-Javadoc)
     *
     * @see net.obmevia.aws.ansytask.tasklistener.HomeLoginCallbackListener#
     * homeLoginSuccess(java.lang.Object, int)
     */
    @Override
    public void homeLoginSuccess(Object result, int successType) {
        // The result must be a HomeBoxLoginModel, or each cast throws ClassCastException before
        // any state is written.
        ASUSWebstorage.homeBoxPorts = ((HomeBoxLoginModel) result).getPorts();
        ASUSWebstorage.areaGUID = ((HomeBoxLoginModel) result).getAreaGuid();
        ASUSWebstorage.homeAccessCode = ((HomeBoxLoginModel) result).getAccessCode();
        ASUSWebstorage.homeServerName = ((HomeBoxLoginModel) result).getHomeServerName();
        ASUSWebstorage.homeConnectType = successType;

        // Type 0 builds the gateway from the staticServiceGateway string plus the port mapped to
        // "50443"; for example, a mapping of "50443" to "61000" yields
        // "<staticServiceGateway>:61000/sg". Type 1 uses homeCloudIP with the fixed port 50443.
        // Any other type leaves ServiceGateway unchanged.
        if (successType == 0) {
            apicfg.ServiceGateway = context.getResources().getString(Res.string.staticServiceGateway) + ":" + ASUSWebstorage.homeBoxPorts.get("50443") + "/sg";
        } else if (successType == 1) {
            apicfg.ServiceGateway = ASUSWebstorage.homeCloudIP.trim() + ":50443/sg";
        }
        // Works on the stored config "0", not on apicfg, and needs homeCloudIP to be non-null
        // because of the trim call.
        ASUSWebstorage.saveApiCfg("0", HomeCloudUtil.changeHomeBoxRelayByLan(context, ASUSWebstorage.getApiCfg("0"), ASUSWebstorage.homeCloudIP.trim()));

        try {
            // notify must run while holding the lock's monitor, otherwise it throws
            // IllegalMonitorStateException. It wakes at most one waiting thread.
            synchronized (ConnectionChangeReceiver.homeConnLock) {
                ConnectionChangeReceiver.homeConnLock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * net.obmevia.aws.ansytask.tasklistener.HomeLoginCallbackListener#homeLoginError
     * (int)
     */
    @Override
    public void homeLoginError(int error) {
        // The error code is ignored. The waiter is still notified, so it does not stay blocked
        // after a failed login.
        try {
            synchronized (ConnectionChangeReceiver.homeConnLock) {
                ConnectionChangeReceiver.homeConnLock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新檢測連線
     */
    private void reDetectConnection() {
        // Uses the credentials of the config passed to the constructor and a final argument of 0.
        // Registering this object as the listener routes the outcome back into homeLoginSuccess or
        // homeLoginError.
        HomeCloudConnectTask task = new HomeCloudConnectTask(context, null, apicfg.userid, apicfg.orgPwd, 0);
        task.setHomeLoginListener(this);
        task.execute(null, (Void[]) null);
    }

}
