/*
 * Handles a VIEW intent that carries a share link. It takes the share code from the link's last
 * path segment and puts it on a ShareUrlRedirectActivity intent, which a BackGroundLoginTask
 * receives. Codes of 32 or more characters go under the extra "inputLongShareCode" and shorter
 * ones under "inputShareCode", so the redirect screen gets the two forms under separate keys. When
 * no usable code is found, the user is sent home instead.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;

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

public class ShareUrlCaptureActivity extends Activity{
	private static final String TAG = "ShareUrlCaptureActivity";     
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
    	String shareCode = getInputData(getIntent());
    	// A blank or whitespace-only code counts as missing, so goHome runs instead of a redirect.
    	if(shareCode!=null && shareCode.trim().length()>0){
    		// The length picks the extra key. For example, a 40-character segment goes out as
    		// inputLongShareCode and a 10-character one as inputShareCode.
    		if(shareCode.length()>=32){
        		Intent it = new Intent();
        		it.putExtra("inputLongShareCode", shareCode);
        		// CLEAR_TOP makes an existing redirect activity in the task come forward with the
        		// activities above it cleared, rather than stacking a new copy.
        		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
        		it.setClass(ctx, ShareUrlRedirectActivity.class);
        		// This class never starts the redirect intent itself; it is handed to the login
        		// task with false as the third argument.
        		backgroundLoginTask = new BackGroundLoginTask(ctx, it, false);
        		backgroundLoginTask.execute(null,(Void[])null);	   			
    		}else{
        		Intent it = new Intent();
        		it.putExtra("inputShareCode", shareCode);
        		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		it.setClass(ctx, ShareUrlRedirectActivity.class);
        		backgroundLoginTask = new BackGroundLoginTask(ctx, it, false);
        		backgroundLoginTask.execute(null,(Void[])null);	    			
    		}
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
    	// Only ACTION_VIEW intents yield a code. Any other action leaves the result null, which
    	// onCreate treats as no code.
    	if(intent != null && Intent.ACTION_VIEW.equals(action)){   		
    		Uri uri = intent.getData();
    		retval = getShareCode(uri);
    	}
		return retval;
    }
    
    private String getShareCode(Uri uri){
    	// A null URI, or one with no path segments, gives null.
    	String segment = (uri == null) ? null : uri.getLastPathSegment();
    	if(segment == null){
    		return null;
    	}
    	// Removes the "?s=" and "?=" markers wherever they appear in the segment. For example,
    	// "?s=abc123" becomes "abc123", and a segment without them comes back unchanged.
    	String retval = segment.replace("?s=", "").replace("?=", "");
		return retval;
    }
}
