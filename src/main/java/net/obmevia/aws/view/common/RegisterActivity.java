/*
 * registerFunction checks the three fields, then runs DemoRegisterTask, whose registerCallback
 * passes the same id and password on to the login screen. backFunction returns to the chooser
 * between logging in and registering.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.AWSToast;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.DemoRegisterTask;

/**
 * Registers a new account (user id and password typed twice), then opens the login screen
 * filled with it.
 */
public class RegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
	}

	public void registerFunction(View v) {
		// Inputs are trimmed, so surrounding spaces never reach the task or the comparison; for
		// example, password "abc " and confirmation "abc" match.
		final String uid = ((EditText) findViewById(R.id.username_edit)).getText().toString().trim();
		final String pwd = ((EditText) findViewById(R.id.password_edit)).getText().toString().trim();
		String confirm = ((EditText) findViewById(R.id.password_confirm_edit)).getText().toString().trim();
		// The empty check comes first, so an empty password shows the empty-field message rather
		// than the mismatch.
		if (uid.length() == 0 || pwd.length() == 0) {
			AWSToast.makeText(getApplicationContext(), R.string.dialog_login_fail_empty_title, Toast.LENGTH_LONG).show();
		} else if (!pwd.equals(confirm)) {
			AWSToast.makeText(getApplicationContext(), R.string.msg_password_not_match, Toast.LENGTH_LONG).show();
		} else {
			new DemoRegisterTask(this, uid, pwd) {
				@Override
				public void registerCallback() {
					// uid and pwd are final so this callback can still read them after the task
					// has finished.
					ASUSWebstorage.goLogin(RegisterActivity.this, uid, pwd);
				}
			}.execute();
		}
	}

	public void backFunction(View v) {
		ASUSWebstorage.goLoginSwitch(this);
	}
}
