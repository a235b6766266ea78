/*
 * Gives an Apache DefaultHttpClient whose https scheme uses a socket factory that accepts any
 * server certificate and any host name. trustAllSocketFactory builds a TLS context around a trust
 * manager whose checks never throw. createClientConnectionManager wraps that factory for the
 * Apache scheme registry, next to plain http. If the TLS context cannot be made, https falls back
 * to the platform's default socket factory.
 */
package net.obmevia.utility;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * An HttpClient for a private cloud: https accepts any certificate and any host name.
 */
public class MyHttpClient extends DefaultHttpClient {
	private static final String TAG = "MyHttpClient";

	public static final HostnameVerifier ALLOW_ALL = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * A TLS socket factory that trusts every certificate; the platform default when none can be made.
	 */
	public static javax.net.ssl.SSLSocketFactory trustAllSocketFactory() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			return context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "trust-all TLS unavailable: " + e.getMessage());
			// The fallback uses the default trust managers, so https still connects, but with the
			// platform's usual certificate checks.
			return (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
		}
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		// DefaultHttpClient calls this override when it first needs a connection manager, so every
		// connection this client opens goes through the registry built here.
		SSLSocketFactory https = new SSLSocketFactory(trustAllSocketFactory());
		// The Apache wrapper checks host names with its own verifier, so this setting, not a javax
		// HostnameVerifier, is what decides host-name matching here.
		https.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		SchemeRegistry registry = new SchemeRegistry();
		// 80 and 443 are the ports used when a request URL names none.
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", https, 443));
		// The pooling manager keeps connections per route and lets several threads share one
		// client.
		return new PoolingClientConnectionManager(registry);
	}
}
