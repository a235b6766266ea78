// Stand-in for the trade SDK's service core (com.cytedor.trade.azw.dfe) behind TradeService and
// TradeActivity: an offer and billing service with no server, so the balance is 0 (unpaid) and every
// command opens TradeActivity on a page that says so: no offers, nothing bought.
package com.cytedor.trade.azw;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.cytedor.trade.ICallback;
import com.cytedor.trade.IPushCallback;
import com.cytedor.trade.TradeActivity;
import com.cytedor.trade.TradeService;

public class dfe {

	private static dfe instance;

	/** The minikit channel of the start parameters. */
	public String n;

	private boolean started;
	private Application application;
	private Activity activity;
	private String channel;
	private ICallback commandListener;
	private String result;

	public static synchronized dfe n() {
		if (instance == null) {
			instance = new dfe();
		}
		return instance;
	}

	/** Starts the service with the TradeService.start parameters. */
	public void a(Application application, String appId, String appKey, Bundle params) {
		this.application = application;
		channel = params.getString(TradeService.PARAM_CHANNEL);
		n = params.getString(TradeService.PARAM_MINIKIT_CHANNEL);
		started = true;
		synchronized (dfe.class) {
			instance = this;
		}
	}

	/** Whether the service is started. */
	public boolean j() {
		return started;
	}

	/** The balance: nothing has been paid. */
	public int a(boolean forceRemote) {
		return 0;
	}

	/** Balance listener: the balance never changes. */
	public void a(ICallback listener) {
	}

	/** Push listener: no pushes arrive. */
	public void a(IPushCallback listener) {
	}

	/** Runs a command: opens its offer page, which shows the balance and that nothing is on offer or bought. */
	public void a(String command, ICallback listener, Bundle extra) {
		com.azw.ute.dfe.a("execute " + command + ": nothing to show");
		commandListener = listener;
		String page = "<h3>" + command + "</h3><p>Balance: " + a(false) + " (unpaid)</p><p>Nothing on offer.</p>"
				+ "<p>Nothing bought.</p><p><a href=\"" + TradeActivity.RESULT_CLOSE + "\">Close</a></p>";
		Intent it = new Intent(k(), TradeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (extra != null) it.putExtras(extra);
		k().startActivity(it.putExtra(TradeActivity.EXTRA_URL, "data:text/html;charset=utf-8," + Uri.encode(page)));
	}

	/** Hands the outcome of the current command to its listener. */
	public void a(boolean success, Bundle data, String message) {
		if (commandListener != null) {
			commandListener.onResult(success, data, message);
		}
	}

	/** The activity showing a trade page, or null once it is gone. */
	public void a(Activity activity) {
		this.activity = activity;
	}

	/** Called a while after the page closed: the command ends with nothing bought. */
	public void b(boolean showing) {
		if (!showing) a(false, null, null);
	}

	public String h() {
		return channel;
	}

	public Application k() {
		return application != null ? application : activity.getApplication();
	}

	/** The result a page set, until it is handed on. */
	public void b(String result) {
		this.result = result;
	}

	public String o() {
		return result;
	}

	/** The page's "copytoclip" command: copies the text and shows the success message, if any. */
	public void a(String message, String successMessage) {
		Context ctx = activity != null ? activity : k();
		ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, message));
		if (successMessage != null) {
			Toast.makeText(ctx, successMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
