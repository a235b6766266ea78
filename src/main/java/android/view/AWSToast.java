package android.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper: a new toast replaces the one still on screen, so quick repeated messages do not
 * queue up one after another.
 */
public class AWSToast {

	private static Toast current;

	public static synchronized Toast makeText(Context context, CharSequence text, int duration) {
		if (current != null) {
			current.cancel();
		}
		current = Toast.makeText(context, text, duration);
		return current;
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
