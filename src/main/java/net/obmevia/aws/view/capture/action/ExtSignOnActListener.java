package net.obmevia.aws.view.capture.action;

import android.net.Uri;

/**
 * An external sign-on: act takes the callback URI that the sign-on page returned.
 */
public interface ExtSignOnActListener {
	void act(Uri uri);
}
