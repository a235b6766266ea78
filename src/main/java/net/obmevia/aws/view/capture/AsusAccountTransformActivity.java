package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.service.AccountAuthenticator.ASUSLoginFunction;

import net.obmevia.aws.view.common.RegisterAfterActivity;

/**
 * Switches the app to the ASUS account found on the device: logs in with that account's token,
 * and on first use goes on to RegisterAfterActivity.
 */
public class AsusAccountTransformActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ASUSLoginFunction(this, new Intent(this, RegisterAfterActivity.class)).loginAction();
	}
}
