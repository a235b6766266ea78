package net.obmevia.aws.view.capture.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.io.StringReader;
import java.net.URLDecoder;

import net.obmevia.aws.ansytask.BindAWSServiceTask;
import net.obmevia.aws.ansytask.OpenIDAsyncTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;
import net.obmevia.aws.view.common.RegisterAfterActivity;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class OpenIDSignOn implements ExtSignOnActListener,AsynTaskListener{
	private final Context context;
	/**
	 * Assigned only in taskSuccess; saveSG writes into it, so it must be set before saveSG runs.
	 */
	ApiConfig apicfg;
	
	public OpenIDSignOn(Context ctx){
		this.context = ctx;
	}
	
	public void act(Uri uri){
		OpenIDRequestToken openIDReq = new OpenIDRequestToken();
		
		try {
			// The single-argument URLDecoder.decode uses the platform default charset.
			String xmlStr = URLDecoder.decode(uri.toString().replace("aws://openidauth/", ""));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// These two features stop the parser from resolving external general and parameter
			// entities.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The SAX callbacks fill openIDReq during parsing. Any exception here reports failure
			// through taskFail, and no task is started.
			factory.newSAXParser().parse(new InputSource(new StringReader(xmlStr)), openIDReq);
		} catch (Exception e) {
			e.printStackTrace();
			taskFail(null);
			return;
		}
		
		// A fresh ApiConfig goes in; the signed-in config comes back as the result passed to
		// taskSuccess.
		OpenIDAsyncTask asynTask = new OpenIDAsyncTask(context, new ApiConfig(), openIDReq);
		asynTask.setAsynTaskInterface(this);
		asynTask.execute(null, (Void[])null);
	}
		
	private void saveSG(){
		String userDefineServerAddress = null;
		boolean bUserDefine = false;
		// When a gateway resource exists, a home-box build appends ":", the tunnel's SSL local
		// port and "/sg", so gateway "G" with port 8443 becomes "G:8443/sg". Other builds use the
		// resource value as is. With no resource, the gateway from the task result is kept.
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
		// CLEAR_TOP brings an existing RegisterAfterActivity forward and clears the activities
		// above it, instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		BindAWSServiceTask bindAWSTask = new BindAWSServiceTask(context, intent, false);
		bindAWSTask.execute(null, (Void[])null);
	}
	
	//Start: AsynTaskListener	
	public void taskSuccess(Object tag,Object result){
		// The task result is cast to ApiConfig. This assignment must come before saveSG, which
		// reads apicfg.
		apicfg = (ApiConfig)result;
		this.saveSG();
		this.successLogin();
	}
	
	public void taskFail(Object tag){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(Res.string.dialog_error);
		// The confirm button has no listener, so pressing it only closes the dialog.
		alert.setMessage(Res.string.dialog_na_server).setPositiveButton(Res.string.Btn_confirm,null);
		alert.create().show();
	}
	
	public void taskOtherProblem(Object tag,Object result){
		
	}
	//End: AsynTaskListener
}
