/*
 * Base list activity that shows a password screen when the app returns from the background. onStop
 * records in preIsBackground whether the app went to the background. The next onResume then opens
 * the password view if AsusUtil.isNeedPassword agrees, or else runs afterResumeAct, and always
 * clears the flag. Setting ASUSWebstorage.clearBackgroundState cancels one pending prompt.
 */
package com.zallenor.asuswebstorage;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.IntentUtil;

import net.obmevia.aws.api.ApiConfig;

public class AWSBaseListActivity extends ListActivity{
	

	private boolean preIsBackground = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(ASUSWebstorage.clearBackgroundState){
			preIsBackground = false;
			ASUSWebstorage.clearBackgroundState = false;
		}
		
		

		if(AsusUtil.isNeedPassword(this)&&preIsBackground){
				IntentUtil.goPasswordViewForResult(this);
		}else{
			this.afterResumeAct();
		}
		preIsBackground = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// A second stop while the flag is still set clears it instead of checking the background
		// state again.
		if(preIsBackground){
			preIsBackground = false;
		}else{
			boolean nowIsBackGround = AppUtil.isApplicationBroughtToBackground(this);
			Log.i("nowIsBackGround-", "" + nowIsBackGround);
			preIsBackground = nowIsBackGround;
		}
		
	}
	
	protected void afterResumeAct(){
		
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		
		// Exits the app when the stored API config has to be fetched again.
		if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)){
			ASUSWebstorage.exitAp(this);
		}
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 9999){
			if(resultCode != 1){
				// Result code 2 sends the user home; code 1 and any other code do nothing more.
				if(resultCode == 2){
					IntentUtil.goHome(this); 
					return;
				}
			}
		}
	}
	
	protected void backFunction(){
		this.finish();
	}
	
	public void clickBtnFunction(View v){}
	
	public void activityBackFunction(View v){
		this.finish();
	}
	
	 /**
	  * Back calls backFunction, which finishes the activity, and the key is still passed on to the
	  * superclass.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
	     switch(keyCode) { 
	         case KeyEvent.KEYCODE_BACK: 
	        	 backFunction();
	        	 break;
	     } 
	     return super.onKeyDown(keyCode, event); 
	 }

}
