/*
 * Receives a VIEW intent for a shared collection link and takes the link's last path segment, as
 * is, as the share code. When that code is non-blank, a ShareUrlRedirectActivity intent is given
 * to a BackGroundLoginTask. Unlike the single-share handler, there is no length split: every code
 * travels under "inputLongShareCode", and no "?s=" markers are stripped. A missing or blank code
 * sends the user home.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSServiceInterface;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.ansytask.BackGroundLoginTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.model.InputFileNameDialog;

public class ShareUrlCollectionCaptureActivity extends Activity{
	private static final String TAG = "ShareUrlCollectionCaptureActivity";     
	private long uploadFolderId = -999;
	private boolean bBind = false;
	private ArrayList<String> filePath = new ArrayList<String>();
	private ArrayList<File> auxFile = new ArrayList<File>();
	private int quickCapture = -1;
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private Date mDate = new Date(System.currentTimeMillis());
	private ApiConfig apicfg;
	private InputFileNameDialog inputFileNameDialog;
	private AWSServiceInterface.Stub serviceBinder;
	private String PhotoPath;
	private Context ctx;
    private ServiceConnection mConnection;
	private BackGroundLoginTask backgroundLoginTask;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	ctx = this;
    	String shareCode = getInputData(this.getIntent());
    	// Whitespace-only segments fall through to goHome, the same as a null code.
    	if(shareCode != null && shareCode.trim().length() > 0){
    		//go to redirect
    		Intent it = new Intent(ctx,ShareUrlRedirectActivity.class);
    		it.putExtra("inputLongShareCode", shareCode);
    		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		// The redirect intent goes to the login task; nothing in this class starts it
    		// directly.
    		backgroundLoginTask = new BackGroundLoginTask(ctx, it, false);
    		backgroundLoginTask.execute(null,(Void[])null);
    		
    	}else{
    		ASUSWebstorage.goHome(ctx);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    }

    private String getInputData(Intent intent){
    	String retval = null;
    	String action = intent.getAction();
    	// Any action other than ACTION_VIEW returns null, so onCreate goes home.
    	if(intent != null && Intent.ACTION_VIEW.equals(action)){
    		Log.e(TAG, "Action_view in!!!");
    		Uri uri = intent.getData();
    		// A URI with no path segments yields null here, which onCreate treats as a missing
    		// code.
    		retval = uri.getLastPathSegment();
    		Log.e(TAG, String.valueOf(retval));
    	}
		return retval;
    }
}
