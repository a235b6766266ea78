package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import net.obmevia.aws.view.capture.action.OpenIDSignOn;
import net.obmevia.aws.view.capture.action.SSOSignOn;

/**
 * Receives the sign-on page's return to aws://openidauth: a query of the sso_tags values goes to
 * SSOSignOn, the URL-encoded requesttoken reply of an open-id sign-on to OpenIDSignOn.
 */
public class ExtSignOnActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		if (uri.getQuery() != null) {
			new SSOSignOn(this).act(uri);
		} else {
			new OpenIDSignOn(this).act(uri);
		}
	}
}
