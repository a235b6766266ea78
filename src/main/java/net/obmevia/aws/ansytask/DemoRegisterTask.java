package net.obmevia.aws.ansytask;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.RegisterRequest;
import net.obmevia.aws.api.entity.RegisterResponse;
import net.obmevia.utility.MD5;

/**
 * Demo build: registers the device's demo account (an account that already exists is fine), then
 * calls registerCallback, where the caller logs in with it.
 */
public class DemoRegisterTask extends AWSBaseBaseAsynTask {
	private Context ctx;
	private String account;
	private String pwd;

	public DemoRegisterTask(Context ctx, String account, String pwd) {
		this.ctx = ctx;
		this.account = account;
		this.pwd = pwd;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			ServicePortalApi spl = new ServicePortalApi("portal.asuswebstorage.com",
					"https://approxy.asuswebstorage.com/api/", Res.bypassSSL(ctx));
			RegisterResponse response = spl.register(
					new RegisterRequest(account, MD5.encode(pwd.trim().toLowerCase()), account));
			return response == null ? -1 : response.getStatus();
		} catch (Exception e) {
			Log.e("DemoRegisterTask", "register " + account + ": " + e.getMessage());
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		registerCallback();
	}

	public void registerCallback() {
	}
}
