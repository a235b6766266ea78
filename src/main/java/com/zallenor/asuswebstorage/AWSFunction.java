package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.brireria.webstorage.util.AsusUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.view.common.PwdKeyActivity;

/**
 * Small shared checks and formats: packages, network, PIN gate, account limits, sizes.
 */
public class AWSFunction {
	/** Request code of the PIN screen opened from the splash screen. */
	private static final int PWD_KEY_REQUEST = 20;
	private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.##");

	public static boolean isPackageNormalExist(Context ctx, String packageName) {
		return getPackageInfo(ctx, packageName) != null;
	}

	/**
	 * The vendor package must be installed and enabled.
	 */
	public static boolean isASUSPackageExist(Context ctx, String packageName) {
		PackageInfo info = getPackageInfo(ctx, packageName);
		return info != null && info.applicationInfo != null && info.applicationInfo.enabled;
	}

	private static PackageInfo getPackageInfo(Context ctx, String packageName) {
		try {
			return ctx.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isWifiConnect(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True when the app may go on. With a PIN set and no unlock result in extras ("result" 1,
	 * sent back by PwdKeyActivity), the PIN screen is opened for request 20 and false returned.
	 */
	public static boolean isPwdProtected(Activity act, Bundle extras) {
		if (extras != null && extras.getInt("result", 0) == 1) {
			return true;
		}
		if (!AsusUtil.isNeedPassword(act)) {
			return true;
		}
		Intent it = new Intent(act, PwdKeyActivity.class);
		it.putExtra("status", -2);
		it.putExtra("incoming_act", 100);
		act.startActivityForResult(it, PWD_KEY_REQUEST);
		return false;
	}

	/**
	 * An unlimited package has its capacity stored as -1 (see LoginHandler).
	 */
	public static boolean isUnLimiteUser(Context ctx, ApiConfig apicfg) {
		return apicfg != null && "-1".equals(apicfg.capacity);
	}

	public static String getLDPAMessage(Context ctx, int status) {
		return ctx.getString(Res.string.dialog_login_fail_authen) + " (" + status + ")";
	}

	public static String getLogFileNameByTime(long time) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(time));
	}

	/**
	 * Bytes as B, KB, MB or GB.
	 */
	public static String getSizeDisp(long size) {
		if (size < 1024L) {
			return size + " B";
		} else if (size < 1024L * 1024L) {
			return SIZE_FORMAT.format(size / 1024d) + " KB";
		} else if (size < 1024L * 1024L * 1024L) {
			return SIZE_FORMAT.format(size / (1024d * 1024d)) + " MB";
		}
		return SIZE_FORMAT.format(size / (1024d * 1024d * 1024d)) + " GB";
	}

	/**
	 * A capacity given in MB, as MB or GB.
	 */
	public static String getSettingSizeDisp(double sizeMB) {
		if (sizeMB < 1024d) {
			return SIZE_FORMAT.format(sizeMB) + " MB";
		}
		return SIZE_FORMAT.format(sizeMB / 1024d) + " GB";
	}
}
