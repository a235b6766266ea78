package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.service.AccountAuthenticator.ASUSLoginFunction;

import net.obmevia.aws.view.common.SettingActivity;

/**
 * Settings without account settings or a current config: logs in again with the ASUS account
 * and then reopens the settings ("from_setting" makes the login go on to them).
 */
public class SettingTransformActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = new Intent(this, SettingActivity.class);
		it.putExtra("from_setting", true);
		new ASUSLoginFunction(this, it).loginAction();
	}
}
