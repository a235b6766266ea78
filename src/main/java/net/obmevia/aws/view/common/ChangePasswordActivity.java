/*
 * A form that changes the account password from three fields: old, new and repeat. confirmFunction
 * snapshots the field text and then works in the background. It validates both passwords and
 * checks that the repeat matches. It then hashes the trimmed, lowercased old password with MD5 and
 * sends it with the new one through ChangePasswordHelper. The returned status is reported in a
 * toast. The ApiListener callbacks are empty, so the result is handled only in onPostExecute.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.AWSToast;
import android.view.View;
import android.widget.EditText;

import com.brireria.webstorage.util.ApiListener;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ChangePasswordResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.ChangePasswordHelper;
import net.obmevia.utility.MD5;

public class ChangePasswordActivity extends Activity implements ApiListener {

    private ApiConfig apicfg;

    private EditText et1;
    private EditText et2;
    private EditText et3;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.change_pwd_main);
        // The config is read once per creation, and every confirm uses this same value.
        apicfg = ASUSWebstorage.getApiCfg("0");
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
    }

    public void confirmFunction(View v) {

        new AsyncTask<Void, Void, Void>() {

            String oldPwd;

            String newPwd;

            String reNewPwd;

            // The status starts at -1, so a validation failure, a mismatch or an APIException all
            // end in the "fail" toast.
            int status = -1;

            {
                // This initializer runs when the task is built inside confirmFunction on the UI
                // thread, so the widgets are never read from the background thread.
                oldPwd = et1.getText().toString();
                newPwd = et2.getText().toString();
                reNewPwd = et3.getText().toString();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Because && short-circuits, an invalid old password skips the check of the new
                // one, and only one toast appears. The repeat is not length-checked, but it must
                // equal newPwd exactly.
                if (checkPwdLength(oldPwd) && checkPwdLength(newPwd)) {
                    if (newPwd.equals(reNewPwd)) {

                        // Only the old password is trimmed and lowercased before hashing; the new
                        // one is sent as typed. Spaces are already rejected, so trim only removes
                        // other characters at or below U+0020.
                        oldPwd = oldPwd.trim().toLowerCase();

                        String md5Pwd = MD5.encode(oldPwd);

                        BaseHelper cgHelper = new ChangePasswordHelper(md5Pwd, newPwd);

                        try {
                            // An APIException is printed and leaves the status at -1.
                            ChangePasswordResponse response = (ChangePasswordResponse) cgHelper.process(apicfg);
                            status = response.getStatus();
                        } catch (APIException e) {
                            e.printStackTrace();
                        }

                    }
                }

                return null;

            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (status == 0) { // ok
                    AWSToast.makeText(ChangePasswordActivity.this.getApplicationContext(), "ok",
                            1).show();
                } else {
                    AWSToast.makeText(ChangePasswordActivity.this.getApplicationContext(), "fail",
                            1).show();
                }
            }

        }.execute();

    }

    /**
     * "password1" has 9 ASCII characters and 9 bytes, so it passes. With a UTF-8 default charset,
     * "pässword1" encodes to 10 bytes for 9 characters and is refused. Each refusal also posts a
     * toast.
     */
    private boolean checkPwdLength(String pwd) {

        // rejects spaces, lengths outside 8..25 and multi-byte characters
        if (pwd.indexOf(" ") > -1 || pwd.length() > 25 || pwd.length() < 8 || pwd.getBytes().length != pwd.length()){
            runOnUiThread(new Runnable() { // called from doInBackground: a toast needs the UI thread
                public void run() {
                    AWSToast.makeText(getApplicationContext(), getString(R.string.common_register_pwd_fail), 1).show();
                }
            });
            return false;
        }

        return true;


    }

    /**
     * Both callbacks are no-ops; the task reports the outcome itself.
     */
    public void onFail(String caller, ApiResponse response) {
    }

    public void onSuccess(String caller, ApiResponse response) {
    }

}
