/*
 * Last intro screen, shown without a title bar and using layout intro03. Its static ctx is cleared
 * on destroy only if it still refers to this instance. Back finishes it, and gotoStart passes ctx
 * to goLoginSwitch without finishing this screen itself.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;

public class Intro3Activity  extends Activity {
	private static final String TAG = "OOBETake1Activity";
	static Context ctx = null;
	private ApiConfig apicfg;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Res.layout.intro03);
        ctx = this;
    }

    @Override
    protected void onDestroy() {
        // Keeps a newer instance's ctx intact.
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
    
	public void gotoStart(View V){
		// Relies on ctx having been set in onCreate.
		ASUSWebstorage.goLoginSwitch(ctx);
	}
}
