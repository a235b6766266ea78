package net.obmevia.aws.view.common;

import android.app.Activity;
import android.os.Bundle;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.ansytask.GoMySyncTask;

/**
 * Next screen after the first login of an account: the home hub with its quick start for an
 * ASUS-account login ("au_login"), else the guide until it has been seen, else MySync.
 */
public class RegisterAfterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("au_login", false)) {
			ASUSWebstorage.goAUHome(this);
		} else if (!ASUSWebstorage.mPrefs.getBoolean("has_show_guide", false)) {
			ASUSWebstorage.goGuide(this);
		} else {
			new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true, false).execute(null, (Void[]) null);
		}
	}
}
