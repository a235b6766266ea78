/*
 * First intro screen, shown without a title bar. It keeps the live instance in the static ctx and
 * clears it on destroy only if ctx still points to this instance, so a newer instance is not
 * wiped. On API levels 8 to 10 it shows the SD widget hint. gotoIntro2 opens the second screen and
 * finishes this one, so only one intro screen is on the stack at a time.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;

public class Intro1Activity extends Activity {
	private static final String TAG = "Intro11Activity";
	static Context ctx = null;
	private ApiConfig apicfg;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Res.layout.intro01);
        ctx = this;
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced ctx in its own onCreate.
        if (ctx == this) {
            ctx = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Only API levels 8, 9 and 10 match.
        if(Build.VERSION.SDK_INT < 11 && Build.VERSION.SDK_INT > 7) {
 	       PackageManager manager= ctx.getPackageManager();
 	       try {
 			PackageInfo info = null;
 			info = manager.getPackageInfo(ctx.getApplicationInfo().packageName, 0);
 			 ApplicationInfo appinfo = info.applicationInfo;
 			 // Checks whether the app is installed on external storage.
 			 if((appinfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE){
 				this.findViewById(Res.id.sdwidgethint).setVisibility(View.VISIBLE);
 			 }
 		} catch (PackageManager.NameNotFoundException e) {
 		}
 	       // Within that API range the hint ends up visible whether or not the lookup succeeds or
 	       // the flag is set.
 	       this.findViewById(Res.id.sdwidgethint).setVisibility(View.VISIBLE);
        }
    }
    /*
     * Back key closes this screen; other keys keep the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bRet = false;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		backFunction(null);
    		bRet = false;
    		break;
    	default:
    		bRet = super.onKeyDown(keyCode, event);
    		break;
    	}
		return bRet;
	}
    
    @Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    	boolean bRet = false;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		// A long press on Back does nothing and also skips the superclass handling.
    		bRet = false;
    		break;
    	default:
    		bRet = super.onKeyLongPress(keyCode, event);
    		break;
    	}
		return bRet;
	}
    public void backFunction(View V){
    	finish();
    }
    
	public void gotoIntro2(View V){
		Intent intent = new Intent();
		intent.setClass(ctx, Intro2Activity.class);
		// The intent starts Intro2Activity from ctx, and the current screen is then finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
		((Activity) ctx).finish();
	}
	
}
