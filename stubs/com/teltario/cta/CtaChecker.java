// Stand-in for the vendor ROM's CTA permission check (com.teltario.cta.CtaChecker): this system has no
// such gate, so every permission counts as granted.
package com.teltario.cta;

import android.content.Context;

public class CtaChecker {

	public CtaChecker(Context context) {
	}

	public boolean checkPermission(int ctaType, String packageName) {
		return true;
	}
}
