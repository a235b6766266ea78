/*
 * Signs in from an SSO callback URI. act cuts the URI text into values at the tags in the sso_tags
 * array resource, then runs a FetchTokenTask against the resource service gateway with those
 * values in tag order. Results come back through the AsynTaskListener methods. Success stores the
 * returned ApiConfig, adjusts its gateway and starts a BindAWSServiceTask toward
 * RegisterAfterActivity. Failure shows an error dialog whose confirm button logs out and then logs
 * back in.
 */
package net.obmevia.aws.view.capture.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.BindAWSServiceTask;
import net.obmevia.aws.ansytask.FetchTokenTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;
import net.obmevia.aws.view.common.RegisterAfterActivity;

public class SSOSignOn implements ExtSignOnActListener,AsynTaskListener{
	private final Context context;
	private ApiConfig apicfg;
	
	public SSOSignOn(Context ctx){
		this.context = ctx;
	}
	
	public void act(Uri uri){
		// Extract the value following each configured tag, in tag order
		String story = uri.toString().trim();
		String[] tags = context.getResources().getStringArray(Res.array.sso_tags);
		ArrayList<String> values = new ArrayList<String>();
		if(story!=null && tags!=null && tags.length>0){
			for(int i=0;i<tags.length;i++){
				// Each value runs from one character past the end of its tag to one character
				// before the next tag's first match; the last value runs to the end of the string.
				// For example, with tags "a" and "b" and story "x?a=1&b=2", tag a is found at 2,
				// so begin is 4 and end is 6-1=5, giving "1"; tag b then gives "2".
				int pos = story.indexOf(tags[i]);
				int begin = pos+tags[i].length()+1;
				int end = (i!=tags.length-1) ? story.indexOf(tags[i+1])-1 : story.length();
				// A missing tag fails the sign-in at once and discards the values collected so
				// far. So does a value whose end falls before its start, such as when the next tag
				// is absent and end becomes -2.
				if(pos<0 || end<begin){
					taskFail(null);
					return;
				}
				if(i!=tags.length-1){
					String value = story.substring(begin, end);
					values.add(value);
				}else{
					String value = story.substring(begin, story.length());
					values.add(value);
				}
			}
		}
		
		// An empty or null tag array leaves values empty, so no task runs and no dialog appears.
		if(!values.isEmpty()){
			ApiConfig apicfg = new ApiConfig();
			// This is the plain resource value; the home-box port suffix is added only later, in
			// saveSG after success.
			apicfg.ServiceGateway = Res.getResServiceGateway(context);
			FetchTokenTask task = new FetchTokenTask(context, apicfg, values, null);
			task.setAsynTaskInterface(this);
			task.execute(null, (Void[])null);			
		}
	}
		
	private void saveSG(){
		String userDefineServerAddress = null;
		boolean bUserDefine = false;
		// Uses the same gateway rule as the OpenID sign-on: with a gateway resource, home-box
		// builds get ":", the tunnel SSL port and "/sg" appended; with none, the gateway from the
		// result stays.
		if(Res.getResServiceGateway(context) != null){
			if(Res.isHomeBox(context)){
				apicfg.ServiceGateway = Res.getResServiceGateway(context) + ":" + TunnelObject.getLport_ssl() + "/sg";
			}else{
				apicfg.ServiceGateway = Res.getResServiceGateway(context); 
			}
		}


		if(bUserDefine && userDefineServerAddress.trim().length()>0){
			ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
			ASUSWebstorage.localSetting.userDefineServiceGateway = userDefineServerAddress;
			LocalSettingHelper.saveSetting(context, ASUSWebstorage.localSetting);
		}
	}
	
	protected void successLogin(){
		Intent intent = new Intent();
		intent = intent.setClass(context, RegisterAfterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		BindAWSServiceTask bindAWSTask = new BindAWSServiceTask(context, intent, false);
		bindAWSTask.execute(null, (Void[])null);
	}
	
	//Start: AsynTaskListener
	public void taskSuccess(Object tag,Object result){
		Log.e("xxx", "Success");
		// The result is cast to ApiConfig. saveSG must follow this assignment because it writes
		// into apicfg.
		apicfg = (ApiConfig)result;
		this.saveSG();
		this.successLogin();
	}
	
	public void taskFail(Object tag){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Res.string.dialog_error);
		alert.setMessage(Res.string.dialog_na_server).setPositiveButton(Res.string.Btn_confirm, 
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the error runs logoutAndThenLogin, whereas the OpenID dialog
					// button only closes the dialog.
					ASUSWebstorage.logoutAndThenLogin(context);					
				}		
		});
		alert.create().show();		
	}
	
	public void taskOtherProblem(Object tag,Object result){
		// The result here is cast to RequestTokenResponse and only its status is logged; no dialog
		// or navigation follows.
		Log.e("xxx", "Fail: " + ((RequestTokenResponse)result).getStatus());
	}
	//End: AsynTaskListener
}
