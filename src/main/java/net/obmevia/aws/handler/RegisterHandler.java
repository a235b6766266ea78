package net.obmevia.aws.handler;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ResendRegistrationEmailRequest;
import net.obmevia.aws.api.entity.ResendRegistrationEmailResponse;
import net.obmevia.utility.MD5;

/**
 * Account registration calls to the service portal.
 */
public class RegisterHandler {
    private static final String TAG = "RegisterHandler";

    /**
     * Asks the portal to send the activation mail again.
     * @param pwd the password as typed, trimmed and lower-cased; it is sent MD5-hashed
     */
    public static Status doResendRegistrationEmail(final Context ctx, final String userid, final String pwd) {
        // Callers wait for the answer on the UI thread, where Android forbids network calls.
        final Status[] rtn = { Status.FAIL };
        Thread call = new Thread() {
            @Override
            public void run() {
                try {
                    ServicePortalApi spl = new ServicePortalApi("portal.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", Res.bypassSSL(ctx));
                    ResendRegistrationEmailResponse response = spl.resendRegistrationEmail(
                            new ResendRegistrationEmailRequest(userid, MD5.encode(pwd)));
                    if (response != null && response.getStatus() == 0) {
                        rtn[0] = Status.OK;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "resend registration mail: " + e.getMessage());
                }
            }
        };
        call.start();
        try {
            call.join();
        } catch (InterruptedException e) {
        }
        return rtn[0];
    }

    public static enum Status {
        OK, FAIL
    }
}
