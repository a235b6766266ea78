/*
 * Shows a swipeable preview of the files in the application's shared play list, or its offline
 * play list when the intent extra "is_offline" is true. The application object (appCtx) holds the
 * state that this screen reads and writes: the lists, the current index playIdx, the area playArea
 * and the single MediaPlayer mp. setInitContentView builds the pager and picks the current file
 * fi. Page changes, resumeAction and the share-button rules keep fi, the title and the share
 * button in step with playIdx. A one-second self-reposting timer hides the top and control bars
 * after a period without a tap, and the buttons act on fi: share, open or download, download to a
 * folder, and play audio.
 */
package net.obmevia.aws.view.present;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchImageView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.brireria.webstorage.util.ImageUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseActivity;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import java.io.File;
import java.io.IOException;

import net.obmevia.aws.ansytask.DownloadAndOpenTask;
import net.obmevia.aws.ansytask.HomeCloudConnectTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.HomeCloudConnChangeHandler;
import net.obmevia.aws.handler.ShareEarlyTypeFunctionHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.navigate.OfflinePreviewPagerViewAdapter;
import net.obmevia.aws.view.navigate.PreviewPagerViewAdapter;

public class FilePreviewActivity extends AWSBaseActivity implements TouchImageView.OnSingleTabListener{
	private static final String TAG = "FilePreviewActivity";
	
	/**
	 * Number of one-second ticks the bars stay visible before they are hidden again.
	 */
	private final int HIDDEN_TIME = 10;
	private Handler mHandler = new Handler();
	/**
	 * Ticks counted since the last call to startToHidden; only mUpdateTimeTask increments it.
	 */
	private int startToHiddenTimer = 0;

	/**
	 * Application-wide state shared with other screens; mp released here is also gone for any
	 * other user of appCtx.
	 */
	public ASUSWebstorage appCtx;
	protected Context ctx;
	protected TextView mPath;
	protected ApiConfig apicfg = null;
	protected int viewPosition = 0;
	/**
	 * File on the current page; stays null until index 0 is chosen at setup or a page is selected.
	 */
	protected FsInfo fi;
	
	public String parentFolder = null;
	
	SharedPreferences mPrefs;

	/**
	 * Pager adapter; it also supplies stopIcon, which the player code sets on the music icon.
	 */
	public PreviewPagerViewAdapter ba;
	public ViewPager pager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout setup is kept in its own method so onLowMemory can rebuild the whole view.
		setInitContentView();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e(TAG, "onresume");
		
		switchSpaceDisplay();
		resumeAction();
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
		Log.e("FilePreview", "preview destroy");
    	
    	//GC - ImageView
    	ImageUtil.unbindDrawables(findViewById(R.id.rootLayout));    	
    }
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The view is rebuilt from scratch, so resumeAction runs again to restart the hide timer
		// and redo the share-button rules.
		setInitContentView();
		resumeAction();		
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    	// Playback is stopped and released when leaving the screen; nulling mp makes the next play
    	// tap create a fresh player.
    	if (appCtx.mp != null) {
			if (findViewById(R.id.musicPlayerIcon) != null) {
				((ImageView) findViewById(R.id.musicPlayerIcon))
						.setImageResource(ba.stopIcon);
			}
			appCtx.mp.stop();
			appCtx.mp.release();
			appCtx.mp = null;
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
				// The back key always goes through backFunction and reports the key as not
				// consumed.
				backFunction(null);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	private void startToHidden() {
		// Resetting the counter makes a repeated call restart the full countdown instead of
		// continuing an older one.
		startToHiddenTimer = 0;
		mHandler.postDelayed(mUpdateTimeTask, 1000);
	}

	/**
	 * Reposts itself once a second until the counter passes HIDDEN_TIME: ticks 1 to 10 repost, and
	 * on tick 11 switchActionBar hides the bars, about 11 seconds after startToHidden.
	 */
	Runnable mUpdateTimeTask = new Runnable() { 
		public void run() { 			
			startToHiddenTimer++;
			if (startToHiddenTimer > HIDDEN_TIME) {
				switchActionBar();
			} else {
				mHandler.postDelayed(mUpdateTimeTask, 1000);
			}
		} 
	};

	public void switchActionBar() {
		// Remove the delayed display
		mHandler.removeCallbacks(mUpdateTimeTask);

		// True only when this call made the top bar visible; only then does a new hide countdown
		// start.
		boolean isToHidden = false;
		if (findViewById(R.id.action_bar) != null) {
			if (((LinearLayout) findViewById(R.id.action_bar))
					.getVisibility() == LinearLayout.GONE) {
				((LinearLayout) findViewById(R.id.action_bar))
						.setVisibility(LinearLayout.VISIBLE);
				isToHidden = true;
			} else {
				((LinearLayout) findViewById(R.id.action_bar))
						.setVisibility(LinearLayout.GONE);
			}
		}

		// The control bar is toggled on its own visibility, not on the top bar's, so the two can
		// end up out of step if one starts hidden.
		if (findViewById(R.id.s_preview_control_action_bar) != null) {
			if (findViewById(R.id.s_preview_control_action_bar)
					.getVisibility() == LinearLayout.GONE) {
				findViewById(R.id.s_preview_control_action_bar)
						.setVisibility(LinearLayout.VISIBLE);
			} else {
				findViewById(R.id.s_preview_control_action_bar)
						.setVisibility(LinearLayout.GONE);
			}
		}
		if (isToHidden) {
			startToHidden();
		}
	}

	private void homeCloudReconnect() {
		// Reconnects with the stored user id and password; the handler receives the login result
		// for this screen and config.
		HomeCloudConnectTask task = new HomeCloudConnectTask(this, null,
				apicfg.userid, apicfg.orgPwd, 0);
		HomeCloudConnChangeHandler hccHandler = new HomeCloudConnChangeHandler(
				this, apicfg);
		task.setHomeLoginListener(hccHandler);
		task.execute(null, (Void) null);
	}

	private void initPlayer() {

		// Stop plus reset returns an existing player to the idle state so a new data source can be
		// set; otherwise a new player is created.
		if (appCtx.mp != null) {
			// reset
			appCtx.mp.stop();
			appCtx.mp.reset();
		} else {
			appCtx.mp = new MediaPlayer();
		}
		appCtx.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// With prepareAsync, playback starts only in this callback once preparing ends.
				mp.start();
			}

		});

		appCtx.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// On error the icon goes back to the stop icon, and stop and reset are each tried
				// separately so a failure in one still lets the other run.
				if (findViewById(R.id.musicPlayerIcon) != null) {
					((ImageView) findViewById(R.id.musicPlayerIcon))
							.setImageResource(ba.stopIcon);
				}

				try {
					mp.stop();
				} catch (Exception e) {
					if (ASUSWebstorage.DEBUG) {
						Log.d("FilePreviewActivity", e.getMessage());
					}
				}
				try {
					mp.reset();
				} catch (Exception e) {
					if (ASUSWebstorage.DEBUG) {
						Log.d("FilePreviewActivity", e.getMessage());
					}
				}

				ba.notifyDataSetChanged();
				// Returning true marks the error handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}

		});

		appCtx.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Finishing a track releases the player the same way as a stop tap.
				musicStop(null);
			}
		});

	}

	public void shareFunction(View v) {
		if (fi != null) {
			ShareEarlyTypeFunctionHandler handler = new ShareEarlyTypeFunctionHandler(
					this, apicfg);
			handler.goShareFunction(fi);
		}
	}

	public void downloadNOpenFunction(View v) {
		// Open the local copy if it exists, otherwise download it and open it
		if (fi != null) {
			// A local copy that still exists on disk is opened directly, with the trimmed display
			// name.
			if (fi.localFilePath != null
					&& new File(fi.localFilePath).exists()) {
				File offlineFile = new File(fi.localFilePath);
				ASUSWebstorage.openFile(ctx, offlineFile, fi.display.trim());
			}
			else{
				DownloadAndOpenTask dwTask = new DownloadAndOpenTask(ctx,
						((ASUSWebstorage) this.getApplicationContext()).playArea,
						apicfg, Long.valueOf(fi.id), fi.display, fi.fsize,
						Long.valueOf(fi.fileUploadTime)) {
					@Override
					protected void onConnectFail() {
						// On connection failure, a reconnect is tried only for Res.isHomeBox with
						// internet available; the task is cancelled either way.
						if (Res.isHomeBox(FilePreviewActivity.this)
								&& ASUSWebstorage.haveInternet()) {
							homeCloudReconnect();
						}
						this.cancel(true);
					}
	
				};
				// The task is told whether the file comes from the offline list, read from the
				// same "is_offline" extra as the adapter choice.
				dwTask.setOffline(getIntent().getExtras().getBoolean("is_offline",false));
	            dwTask.execute(null, (Void) null);
			}
		}
	}

	public void downloadToFunction(View v) {
		if (fi != null) {
			Intent intent = new Intent();
			// Extras read by FolderActivity to download the current file into a chosen folder; the
			// area comes from playArea.
			intent.putExtra("fi.display", fi.display);
			intent.putExtra("fi.id", Long.valueOf(fi.id));
			intent.putExtra("fi.si", fi.fsize);
			intent.putExtra("fi.fileUploadTime",
					Long.valueOf(fi.fileUploadTime));
			intent.putExtra("fi.area",
					((ASUSWebstorage) this.getApplicationContext()).playArea);

			intent.setClass(ctx, FolderActivity.class);
			startActivity(intent);
		}
	}

	public void backFunction(View v) {
		super.backFunction();
	}

	/**
	 * Stops and releases the shared player, then refreshes the pages so their icons show the
	 * stopped state.
	 */
	public void musicStop(View v) {
		if (appCtx.mp != null) {
			appCtx.mp.stop();
			appCtx.mp.release();
			appCtx.mp = null;
			ba.notifyDataSetChanged();
		}
	}

	/**
	 * Music Player function,the API download current music
	 * 
	 * @param v
	 */

	public void musicPlayBack(View v) {

		ASUSWebstorage.nowActName = null;
		// This local config shadows the field and is looked up by the current playArea, not by the
		// intent's "area" extra.
		ApiConfig apicfg = ASUSWebstorage
				.getApiCfg(String
						.valueOf(((ASUSWebstorage) this.getApplicationContext()).playArea));

		String musicUrl;
		// On Res.isHomeBox the relay goes through chgHomeCloudUseWebRelay to swap a TLS port for a
		// plain one, so the URL is always http.
		if (Res.isHomeBox(this)) {
			musicUrl = "http://"
					+ chgHomeCloudUseWebRelay(apicfg.getWebRelay())
					+ "/webrelay/directdownload/"
					+ apicfg.getToken() + "/?dis="
					+ ApiCookies.sid + "&fi=" + fi.id + "&pv=1";
		} else {
			// a private server's self-signed relay can only be played over http
			musicUrl = (Res.bypassSSL(this) ? "http://" : "https://") + apicfg.getWebRelay()
					+ "/webrelay/directdownload/" + apicfg.getToken()
					+ "/?dis=" + ApiCookies.sid + "&fi=" + fi.id
					+ "&pv=1";
		}
		// Below Honeycomb the in-app player is used; a tap while a player exists stops it,
		// otherwise it starts streaming.
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB){
		if (appCtx.mp != null) {
			musicStop(v);
		} else {
			if (musicUrl != null && musicUrl.length() > 0) {
				// initPlayer must run before setDataSource; the icon becomes the stop icon, so the
				// next tap stops playback.
				initPlayer();
				((ImageView) v).setImageResource(ba.stopIcon);
				try {
					appCtx.mp.setDataSource(musicUrl);
					appCtx.mp.prepareAsync();
				} catch (IllegalArgumentException e) {
					// Any setup failure releases the player and clears mp, so the next tap starts
					// from a fresh player.
					releaseFailedPlayer(e);
				} catch (IllegalStateException e) {
					releaseFailedPlayer(e);
				} catch (IOException e) {
					releaseFailedPlayer(e);
				}
			}
		  }
		}
		else{
			
			// The MIME subtype comes from the name after the last dot: "Song.MP3" gives
			// "audio/mp3"; a name without a dot uses the whole name.
			int dotPos = fi.display.lastIndexOf(".");
        	String fileExt = fi.display.substring(dotPos+1).toLowerCase();
        	Uri fileUri = Uri.parse(musicUrl);
        	
        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        	intent.setDataAndType(fileUri,"audio/"+ fileExt );
        	try {
        		this.startActivity(intent);
        	}catch(ActivityNotFoundException e){
	        	intent.setDataAndType(fileUri,"audio/*" );
	        	try {
	        		this.startActivity(intent);
	        	} catch (ActivityNotFoundException e2) {
	        		Log.e(TAG, "no activity to play audio", e2);
	        	}
        	}
		}
		
	}

	private void releaseFailedPlayer(Exception e) {
		Log.e(TAG, "music player setup failed", e);
		appCtx.mp.release();
		appCtx.mp = null;
		ba.notifyDataSetChanged();
	}

	private void switchSpaceDisplay() {
		// A value of 0 in the local settings hides the matching space button; any other value
		// shows it.
		if (ASUSWebstorage.getLocalSetting() != null) {
			Button mBackupBt = (Button) findViewById(R.id.mBackupBt);
			Button mCollectionBt = (Button) findViewById(R.id.mCollectionBt);
			if (mBackupBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmybackup == 0) {
					mBackupBt.setVisibility(View.GONE);
				} else {
					mBackupBt.setVisibility(View.VISIBLE);
				}
			}
			if (mCollectionBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
					mCollectionBt.setVisibility(View.GONE);
				} else {
					mCollectionBt.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	protected void setInitContentView() {
		setContentView(Res.layout.s_preview);
		
        // get account's feature: download
        
		if(ASUSWebstorage.accSetting != null
				&& ASUSWebstorage.accSetting.packageFeatureList != null )
		{
	        // An account feature value of 0 hides both download buttons.
	        if(ASUSWebstorage.accSetting.packageFeatureList.downloadAndOpen == 0)
	        {
	        	findViewById( Res.id.preview_dw_btn ).setVisibility(View.GONE);
	        	findViewById( Res.id.preview_dw_and_open_btn ).setVisibility(View.GONE);
	        }
		}		
		// get path
		mPath = (TextView) findViewById(Res.id.mPath);

		ctx = this;
		appCtx = (ASUSWebstorage) this.getApplicationContext();

		// Config "0" is checked for a login and token, and the app interfaces for being set; if
		// any is missing the splash screen is started.
		apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg == null || apicfg.userid == null
				|| apicfg.userid.trim().length() == 0
				|| apicfg.getToken() == null
				|| ASUSWebstorage.awsInterface == null
				|| ASUSWebstorage.downloadInterface == null) {
			ASUSWebstorage.goSplash(ctx);
		}
		String area = getIntent().getStringExtra("area");
		parentFolder = getIntent().getStringExtra("parentFolder");
		
		// A non-blank "area" extra replaces config "0" for the adapter.
		if (area != null && area.trim().length() > 0)
			apicfg = ASUSWebstorage.getApiCfg(area);

		// The same "is_offline" extra also picks the list used in onPageSelected and resumeAction,
		// so the adapter and fi come from the same list.
		if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("is_offline",false)){
			ba = new OfflinePreviewPagerViewAdapter(ctx, Res.layout.s_preview_gallery,
	                appCtx.offlinePlayList, apicfg);
		}else{
			ba = new PreviewPagerViewAdapter(ctx, appCtx.playList,
		                apicfg);
		}

		pager = (ViewPager) findViewById(Res.id.pager);
		pager.setAdapter(ba);
		pager.setOnPageChangeListener(changeListener);
		// Restores the page last shown, kept in the shared playIdx.
		pager.setCurrentItem(appCtx.playIdx);

		// Only index 0 fills fi and the title here; any other starting index leaves them to the
		// page-change listener.
		if (appCtx.playIdx == 0){
			if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("is_offline",false))
				fi = appCtx.offlinePlayList.get(0);
			else{
				fi = appCtx.playList.get(0);
			}
			mPath.setText(fi.display);
		}

		// A confirmed single tap, not a swipe or double tap, toggles the bars.
		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				switchActionBar();
				return false;
			}
		};

		final GestureDetector tapGestureDetector = new GestureDetector(this,
				gestureListener);
		pager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
				// The detector only watches, so the pager and its pages still get every touch.
				return false; // tell the subviews to handle the event
			}
		});
	}

	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Storing the index in shared state lets resumeAction and later screens use it; it is
		// range-checked against the list before fi is read.
		public void onPageSelected(int position) {
			appCtx.playIdx = position;
			if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("is_offline",false)){
				if (appCtx != null
						&& appCtx.offlinePlayList != null
						&& appCtx.offlinePlayList.size() > 0
						&& appCtx.playIdx >= 0
						&& appCtx.offlinePlayList.size() > appCtx.playIdx) {
					fi = appCtx.offlinePlayList.get(appCtx.playIdx);
					// Share is hidden for an infected file ("1") or on Res.isHomeBox, shown only
					// in area 0 when "shareBtnGone" is not set, and otherwise left as it was.
					if ("1".equals(fi.isinfected)
							|| Res.isHomeBox(FilePreviewActivity.this))
						findViewById(Res.id.shareBt).setVisibility(View.GONE);
					else if (appCtx.playArea == 0
							&& !getIntent().getBooleanExtra("shareBtnGone", false))
						findViewById(Res.id.shareBt).setVisibility(View.VISIBLE);
					mPath.setText(fi.display);
					// Any playback belongs to the previous page, so the player is released on
					// every page change.
					if (appCtx.mp != null) {
						appCtx.mp.stop();
						appCtx.mp.release();
						appCtx.mp = null;
					}
				}
			}else{
				if (appCtx != null && appCtx.playList != null
						&& appCtx.playList.size() > 0 && appCtx.playIdx >= 0
						&& appCtx.playList.size() > appCtx.playIdx) {
					fi = appCtx.playList.get(appCtx.playIdx);
					if ("1".equals(fi.isinfected)
							|| Res.isHomeBox(FilePreviewActivity.this))
						findViewById(Res.id.shareBt).setVisibility(View.GONE);
					else if (appCtx.playArea == 0
							&& !getIntent().getBooleanExtra("shareBtnGone", false))
						findViewById(Res.id.shareBt).setVisibility(View.VISIBLE);
					mPath.setText(fi.display);
					if (appCtx.mp != null) {
						appCtx.mp.stop();
						appCtx.mp.release();
						appCtx.mp = null;
					}
				}
			}
		}
	};

	protected void resumeAction() {
		// The hide countdown restarts only when the top bar is currently visible.
		if (findViewById(Res.id.action_bar) != null) {
			if (findViewById(Res.id.action_bar).getVisibility() == LinearLayout.VISIBLE) {
				startToHidden();
			}
		}
		// In area 0 the share button is shown again for the current item unless it is infected or
		// on Res.isHomeBox.
		if (((ASUSWebstorage) this.getApplicationContext()).playArea == 0) {
			if (findViewById(Res.id.shareBt) != null) {
				if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("is_offline",false)){
					if (appCtx != null
							&& appCtx.offlinePlayList != null
							&& !"1".equals(appCtx.offlinePlayList.get(appCtx.playIdx).isinfected)) {
						if (Res.isHomeBox(this) == false) {
							findViewById(Res.id.shareBt).setVisibility(
									View.VISIBLE);
						}

					}
				}else{
					if (appCtx != null
							&& appCtx.playList != null
							&& !"1".equals(appCtx.playList.get(appCtx.playIdx).isinfected)) {
						if (Res.isHomeBox(this) == false) {
							findViewById(Res.id.shareBt).setVisibility(
									View.VISIBLE);
						}
	
					}
				}
			}
		}
		// "shareBtnGone" is applied last, so it wins over every rule above.
		if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("shareBtnGone"))
			findViewById(Res.id.shareBt).setVisibility(View.GONE);
	}

	/**
	 * Takes the text after the first colon as the port: "host:50443" becomes "host:50080"; the
	 * tunnel's TLS port maps to its plain port; text without a colon is compared as a whole.
	 */
	public static String chgHomeCloudUseWebRelay(String webRelay) {
		String port = webRelay.substring(webRelay.indexOf(":") + 1,
				webRelay.length());
		String usePort = null;
		if (port.equals("50443"))
			usePort = "50080";
		else if (port.equals(TunnelObject.getLport_ssl()))
			usePort = TunnelObject.getLport();

		// String.replace changes every occurrence of the port text in the address, not only the
		// part after the colon.
		if (usePort != null)
			webRelay = webRelay.replace(port, usePort);
		return webRelay;

	}

	@Override
	public void onSingleTab() {
		switchActionBar();
	}

}
