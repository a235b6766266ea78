package net.obmevia.utility.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers receivers on the application context and remembers which are registered, so a
 * receiver is never unregistered twice.
 */
public class ReceiverManager {
	private static ReceiverManager instance;
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private final Context context;

	private ReceiverManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ReceiverManager init(Context context) {
		if (instance == null)
			instance = new ReceiverManager(context);
		return instance;
	}

	/**
	 * The receivers registered here take broadcasts from other apps (such as the camera's).
	 */
	public synchronized Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		Intent rtn;
		if (Build.VERSION.SDK_INT >= 33)
			rtn = context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		else
			rtn = context.registerReceiver(receiver, filter);
		receivers.add(receiver);
		return rtn;
	}

	public synchronized boolean isReceiverRegistered(BroadcastReceiver receiver) {
		return receiver != null && receivers.contains(receiver);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		if (receivers.remove(receiver))
			context.unregisterReceiver(receiver);
	}
}
