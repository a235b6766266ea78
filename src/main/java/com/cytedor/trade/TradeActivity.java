package com.cytedor.trade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.azw.ute.rda;
import com.cytedor.trade.azw.azw;
import com.cytedor.trade.azw.dfe;
import com.cytedor.trade.azw.lqe;

import java.net.URLDecoder;

import org.json.JSONObject;

public class TradeActivity extends Activity {
	public static final String RESULT_PREFIX = "result://";
	public static final String RESULT_CLOSE = "result://close";
	public static final String RESULT_LOGIN = "login://";
	public static final String RESULT_ERROR = "error";
	public static final String RESULT_SUCCESS = "success";
	public static final String ACTION_PREFIX = "action://";
	public static final String ACTION_LOGIN = "action://login";
	public static final String ACTION_MARKET = "market://";
	public static final String ACTION_SETRESULT = "setresult://";
	public static final String ACTION_SETCOMMAND = "setcommand://";
	public static final String EXTRA_URL = "Url";
	public static final String EXTRA_ERROR_URL = "Url";
	public static final String EXTRA_SPLASH = "Splash";
	public static final String EXTRA_LOADING_TITLE = "LoadingTitle";
	public static final String EXTRA_LOADING_MESSAGE = "LoadingMessage";
	
	private WebView webView = null;
	/**
	 * Set to null when the user cancels the dialog, so later dismiss checks skip it.
	 */
	ProgressDialog progressDialog = null;
	private lqe jsInterface = null;
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final dfe service = dfe.n();
		service.a(this);
	
		webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		//Set useragent
		String ua_original = settings.getUserAgentString();
		// The user agent gets a parenthesised suffix opened here and closed after APPVER, e.g.
		// "<original> (CHANNEL/x; MINIKITCH/y; PACKAGEID/com.example; APPVER/z)".
		String ua_new = ua_original + " (CHANNEL/" + service.h();
		String minikitch = service.n;
		ua_new += "; MINIKITCH/" + minikitch;
		ua_new += "; PACKAGEID/" + service.k().getPackageName();
		ua_new += "; APPVER/" + rda.c(service.k()) + ")";

			
		com.azw.ute.dfe.a("webview ua : " + ua_new);
		settings.setUserAgentString(ua_new);

		jsInterface = new lqe(webView, this);
		// Page scripts reach the lqe object through the JavaScript global _JsToAndPluginApi; the
		// same object is asked first on every back press.
		webView.addJavascriptInterface(jsInterface, "_JsToAndPluginApi");
		if (Build.VERSION.SDK_INT > 11)
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		String m_url = getIntent().getStringExtra("Url");
		
		webView.loadUrl(m_url);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each handled prefix returns true so the WebView does not try to load the
				// custom-scheme URL itself; any other URL goes to the default handling.
				if (url.startsWith(RESULT_CLOSE)){
					closeActivity();	
				}else if(url.startsWith(ACTION_MARKET)){
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try{
						startActivity(i);
					}catch(ActivityNotFoundException ex){
						com.azw.ute.dfe.a(ex);
					}
				}else if(url.startsWith(ACTION_SETRESULT)){
					try{
						 String result = url.substring(ACTION_SETRESULT.length());
						 com.azw.ute.dfe.a("set result: "+result);
						 dfe.n().b(result);
					}catch(Exception ex){
						com.azw.ute.dfe.a(ex);
					}
				}else if(url.startsWith(ACTION_SETCOMMAND)){
					try{
						 String cmd = url.substring(ACTION_SETCOMMAND.length());
						 com.azw.ute.dfe.a("set command: "+cmd);
						 JSONObject json = azw.a(cmd);
						 
						 String command =null, msg = null, successmsg=null; 
						 
						 if(json.has("command"))
							 command = json.getString("command"); 
						 
						 if(command != null && command.equals("copytoclip"))
						 {
							 msg = json.getString("message");
							 if(json.has("successmsg"))
								 successmsg	= URLDecoder.decode(json.getString("successmsg"),"UTF-8");
							 
							 dfe.n().a(msg, successmsg);
						 }
					}catch(Exception ex){
						com.azw.ute.dfe.a(ex);
					}
				}else{
					return super.shouldOverrideUrlLoading(view, url);
				}

				return true;			
			}
			
			public void onPageFinished(WebView view, String url)
			{
				// Runs on every page finish, so the dialog closes after the first load ends.
				if(progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL certificate error cancels the load rather than proceeding.
				handler.cancel();
			}
		});
		
		RelativeLayout root = new RelativeLayout(this);
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		root.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				
		setContentView(root);
		
		// Indeterminate and cancellable; title and message come from intent extras and may be
		// null.
		progressDialog = ProgressDialog.show(this,
				getIntent().getStringExtra(TradeActivity.EXTRA_LOADING_TITLE),
				getIntent().getStringExtra(TradeActivity.EXTRA_LOADING_MESSAGE),
				true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						progressDialog = null;						
					}
				});
	}

	public void closeActivity() {
		finish();
	}
	
	@Override
	protected void onStop() {
		com.azw.ute.dfe.a("TradeActivity onStop");
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// The script bridge sees back first, and a true result from jsInterface.a() consumes the
		// press. Otherwise WebView history is popped, and the activity closes only when no history
		// is left.
		if(jsInterface != null && jsInterface.a())
			return;
		
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}		
	}

	@Override
	protected void onResume() {
		com.azw.ute.dfe.a("Go2CenterActivity onResume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Content URIs read the "_data" column of the first row, and file URIs use their path part.
	 * Other schemes, an empty cursor or any query exception give null.
	 */
	public String getPath(Uri uri) {  
		String path = null;
		
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;

			try {
				cursor = getContentResolver().query(uri, projection, null, null,
						null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					path =  cursor.getString(column_index);
				}
			} catch (Exception e) {				
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
        }
		return path;
	}
	
	@Override
	public void onDestroy()
	{
		com.azw.ute.dfe.a("TradeActivity onDestroy");
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed here.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		final dfe service = dfe.n();
		service.a((Activity)null);
		
		// One second after destruction, dfe.n().b(false) runs on this thread's Handler, after the
		// activity has finished.
		new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	dfe.n().b(false);
	        }
	    }, 1000);
		
		super.onDestroy();
	}
		
	public void sendWebResult()
	{
		final dfe service = dfe.n();
		
		String result = service.o();
    	if(result != null)
    	{
			try{
		    	JSONObject json = azw.a(result);
		    	if(json.getString("resulttype").equals("campaign"))
		    	{
		    		String campaign_id = json.getString("campaign_id");
		    		String campaign_uid = json.getString("campaign_uid");
		    		String campaign_data = json.getString("campaign_data");
		    		int result_check_campaign = json.getInt("result_check_campaign");
		    		String campaign_code = json.getString("campaign_code");

		    		campaign_data = URLDecoder.decode(campaign_data, "UTF-8");
		    		
		    		Bundle data = new Bundle();
		    		data.putString("campaign_id", campaign_id);
		    		data.putString("campaign_uid", campaign_uid);
		    		data.putString("campaign_data", campaign_data);
		    		data.putInt("result_check_campaign", result_check_campaign);
		    		data.putString("campaign_code", campaign_code);
		    		
		    		service.a(true,data,null);		    		
		    	}
			}catch(Exception ex)
			{
				com.azw.ute.dfe.a(ex);
				service.a(false, null, null);
			}
			
			service.b(null);
    	}
	}
			
}
