/*
 * Second intro screen, shown without a title bar and using layout intro02. Like the first screen,
 * it keeps its instance in the static ctx and clears it on destroy only if ctx still refers to
 * this instance. Back finishes it, and gotoIntro3 opens the third screen with CLEAR_TOP and
 * finishes this one.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;

public class Intro2Activity  extends Activity {
	private static final String TAG = "OOBETake1Activity";
	static Context ctx = null;
	private ApiConfig apicfg;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Res.layout.intro02);
        ctx = this;
    }

    @Override
    protected void onDestroy() {
        // Skipped when a newer instance has already stored itself in ctx.
        if (ctx == this) {
            ctx = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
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
    		// A long press on Back is swallowed without any action or superclass call.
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
    
	public void gotoIntro3(View V){
					Intent intent = new Intent();
				intent.setClass(ctx, Intro3Activity.class);
				// CLEAR_TOP together with finish() leaves only the third screen on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(intent);
				((Activity) ctx).finish();
	}
}
