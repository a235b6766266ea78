/*
 * Builds tappable text and makes a TextView deliver its taps.
 */
package com.brireria.webstorage.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class TextUtil {

	/**
	 * text as one link that calls listener when tapped.
	 */
	public static SpannableString makeLinkSpan(CharSequence text, final View.OnClickListener listener) {
		SpannableString link = new SpannableString(text);
		// One span covers the whole text, from 0 to its length, so a tap anywhere inside it
		// reaches listener.
		link.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		}, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return link;
	}

	/**
	 * Lets the links in tv take taps.
	 */
	public static void makeLinksFocusable(TextView tv) {
		// ClickableSpan taps arrive only through a LinkMovementMethod. It is set once, and not at
		// all when links are switched off.
		if (!(tv.getMovementMethod() instanceof LinkMovementMethod) && tv.getLinksClickable())
			tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
