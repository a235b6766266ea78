/*
 * When created, this screen shows the splash layout, kills the process whose id is stored in
 * ASUSWebstorage.closePid, and posts its own finish on a handler 100 ms later.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

public class CloseActivity extends Activity {

    static Context ctx = null;

    /**
     * The field initializer reads closePid at construction. onCreate reads it again, so any value
     * set in between is used.
     */
    private int pid = ASUSWebstorage.closePid;

    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash_design);
        pid = ASUSWebstorage.closePid;
        // kill the recorded process, then close this screen shortly after
        android.os.Process.killProcess(pid);
        // If pid is this app's own process, the process ends at killProcess and this delayed
        // finish never runs.
        handler.postDelayed(runnable, 100);
    }

}
