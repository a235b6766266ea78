// Stand-in for the trade SDK's page bridge (com.cytedor.trade.azw.lqe), the object TradeActivity gives
// its WebView as "_JsToAndPluginApi". The stand-in offers the page nothing.
package com.cytedor.trade.azw;

import android.app.Activity;
import android.webkit.WebView;

public class lqe {

	public lqe(WebView webView, Activity activity) {
	}

	/** Whether the page took the back key; it never does. */
	public boolean a() {
		return false;
	}
}
