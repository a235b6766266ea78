/*
 * Starts another activity for a result using a fixed action string. When any result comes back for
 * request code 9921, it runs ASUSLoginFunction with an intent aimed at RegisterAfterActivity and
 * then finishes itself.
 */
package com.teltario.service.AccountAuthenticator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.obmevia.aws.view.common.RegisterAfterActivity;

public class ASUSExtLoginActivity extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = new Intent("com.teltario.accounts.addasus");
		startActivityForResult(it, 9921);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked. resultCode and data are ignored, so a cancelled result
        // still triggers the login attempt.
        if (requestCode == 9921){
        	Intent intent = new Intent().setClass(this, RegisterAfterActivity.class);
            ASUSLoginFunction asf = new ASUSLoginFunction(this, intent);
            asf.loginAction();
            finish();
        }

    }
}
