package net.obmevia.aws.ansytask;

import android.content.Context;
import android.util.Log;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.RegisterRequest;
import net.obmevia.aws.api.entity.RegisterResponse;
import net.obmevia.utility.MD5;

/**
 * Registers an account (in the demo build the device's demo account, which may already exist), then
 * calls registerCallback, where the caller logs in with it. Outside the demo build an id the server
 * already has (214) is told with the app's message instead.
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
		if (result == 214 && !Res.isDemoApp(ctx)) {
			AWSToast.makeText(ctx.getApplicationContext(), ASUSWebstorage.getProcessStatus(ctx, result), Toast.LENGTH_LONG).show();
			return;
		}
		registerCallback();
	}

	public void registerCallback() {
	}
}
