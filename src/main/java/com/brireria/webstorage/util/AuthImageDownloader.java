package com.brireria.webstorage.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zallenor.asuswebstorage.Res;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import net.obmevia.utility.MyHttpClient;

/**
 * Image downloader for thumbnails from the web relay. When Res.bypassSSL is set (private cloud or
 * home box with its own certificate), HTTPS connections accept the server's certificate through
 * MyHttpClient's trust-all set-up, as BaseApi does.
 */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection conn = super.createConnection(url, extra);
		if (conn instanceof HttpsURLConnection && Res.bypassSSL(context)) {
			((HttpsURLConnection) conn).setSSLSocketFactory(MyHttpClient.trustAllSocketFactory());
			((HttpsURLConnection) conn).setHostnameVerifier(MyHttpClient.ALLOW_ALL);
		}
		return conn;
	}
}
