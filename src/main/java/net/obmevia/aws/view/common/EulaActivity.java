/*
 * Shows the licence screen without a title bar. Four click handlers each open a fixed web address
 * through goLink in whatever app handles ACTION_VIEW. The static ctx is set on creation and
 * cleared on destroy only while it still refers to this instance.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zallenor.homebox.R;

public class EulaActivity extends Activity {

    static Context ctx = null;


    private static final String TAG = "EulaActivity";



    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        // This must come before setContentView, because the platform throws if a window feature is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.eula);
        ctx = this;


    }

    @Override
    protected void onDestroy() {
        // Only a reference to this same instance is cleared, so a newer instance keeps its own.
        if (ctx == this) {
            ctx = null;
        }
        super.onDestroy();
    }


    public void asusTerm(View v){
        goLink("https://www.vendor.example/Terms_of_Use_Notice_Privacy_Policy/Terms_of_Use_Notice");

    }

    public void asusPolicy(View v){
        goLink("https://www.vendor.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy");

    }

    public void awsTerm(View v){
        goLink("https://service.filecloud.example/eula/");

    }

    public void awsPolicy(View v){
        goLink("https://service.filecloud.example/privacy/");

    }

    /**
     * The address is wrapped in an ACTION_VIEW intent. startActivity throws
     * ActivityNotFoundException if no installed app can open it, and nothing here catches that.
     */
    private void goLink(String urlStr){
        Uri uri = Uri.parse(urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }



}
