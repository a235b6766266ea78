package com.teltario.service.AccountAuthenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service AccountManager binds for the app's account type; it serves WebStorageAuthenticator.
 */
public class AuthenticatorService extends Service {
	private WebStorageAuthenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new WebStorageAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
