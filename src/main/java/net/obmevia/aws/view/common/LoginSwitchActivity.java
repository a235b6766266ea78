package net.obmevia.aws.view.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

/**
 * First screen without an account: log in with an existing account or register a new one.
 */
public class LoginSwitchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_switch);
	}

	public void loginFunction(View v) {
		ASUSWebstorage.goLogin(this);
	}

	public void registerFunction(View v) {
		ASUSWebstorage.goRegister(this);
	}
}
