/*
 * Network helpers for the app. They check Wi-Fi connectivity, build Apache HttpClient timeout
 * parameters, ask a remote JSON service for the public IP and show it in a Toast, find the
 * device's first non-loopback IPv4 address, and test whether a URL's host is site-local. Only
 * getIpAddress uses getHttpParams. IP carries the local-address result as a flag plus a dotted
 * string.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkUtil {

	/**
	 * True only while the Wi-Fi network type reports itself connected.
	 */
	public static boolean isWifiConnected(final Context context){
		final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}

	/**
	 * Both timeouts are in milliseconds, and HttpConnectionParams treats 0 as no timeout.
	 */
	public static HttpParams getHttpParams( final int connection , final int socket){  
		final HttpParams httpParameters = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(httpParameters,  connection);  
		HttpConnectionParams.setSoTimeout(httpParameters, socket);  
		return httpParameters;  
	}

	/**
	 * Any failure is caught and yields null. Because ip is assigned before the Toast is shown, an
	 * exception from the Toast still returns the address.
	 */
	public static String getIpAddress(final Context context){
		String ip = null;
		try{
			HttpParams httpParameters = getHttpParams(3000, 3000); 
			HttpClient httpclient = new DefaultHttpClient(httpParameters);  
			String url = "http://ip2country.sourceforge.net/ip2c.php?format=JSON";
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			entity.getContentLength();
			String result = EntityUtils.toString(entity);
			JSONObject jObject  = new JSONObject(result);
			ip = jObject.getString("ip");

			Toast.makeText(context.getApplicationContext(),ip, Toast.LENGTH_LONG).show();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, skipping IPv6.
	 * isPrivate is true for the 10/8, 172.16/12 and 192.168/16 ranges. It returns null when none
	 * is found or when listing fails.
	 */
	public static IP getLocalIpAddress() {
		try {
			for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				final NetworkInterface intf = en.nextElement();
				for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					final InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						String sIP = inetAddress.getHostAddress();
						boolean isPrivate = inetAddress.isSiteLocalAddress(); 
						return new IP(isPrivate,sIP);
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public boolean isPrivateIP(final String address) {
		boolean result = false;
		try {
			final URL url = new URL(address);
			final InetAddress addr = InetAddress.getByName(url.getHost());
			result = addr.isSiteLocalAddress();
		} catch (Exception e) {
		}

		return result;
	}

	public static class IP {
		public boolean isPrivate = false;
		public String ipAddress = "";

		public IP(boolean isPrivate,String ipAddress) {
			this.isPrivate = isPrivate;
			this.ipAddress = ipAddress;
		}
	}
}
