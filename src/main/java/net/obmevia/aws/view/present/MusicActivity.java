/*
 * Plays a list of audio URLs, passed in through the launching intent, one after another with a
 * single MediaPlayer. onCreate wires the buttons and player listeners, composes the play list on a
 * background thread and posts listReady, which fills the list view and starts the current item.
 * Every track change goes through play, which shows a fresh spinner, resets the player and
 * prepares it asynchronously; onPrepared dismisses the spinner and starts sound, and onCompletion
 * moves on to the next item. onStop and onStart share mStopped and mAutoPlayPending, so a list
 * that finishes composing while the activity is hidden starts only once it is visible again.
 */
package net.obmevia.aws.view.present;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.MusicPlayerHandler;
import net.obmevia.aws.handler.PresentHandler;
import net.obmevia.aws.handler.entity.PlayItem;
import net.obmevia.aws.handler.entity.PlayList;

public class MusicActivity extends ListActivity {
	private static final String TAG = "MusicActivity";

	/**
	 * Drawable ids assigned by initIcons. For prev, next, loop, random and list the bare name is
	 * the active image and the underscore name the idle one; for play, MIconPlay is the play image
	 * shown when nothing runs and MIconPlay_ the stop image shown while a track loads or plays.
	 */
	private static int MIconPrev_;
	private static int MIconNext_;
	private static int MIconPlay_;
	private static int MIconLoop_;
	private static int MIconRandom_;
	private static int MIconList_;

	private static int MIconPrev;
	private static int MIconNext;
	private static int MIconPlay;
	private static int MIconLoop;
	private static int MIconRandom;
	private static int MIconList;

	ImageButton pre;
	ImageButton next;
	ImageButton play;
	ImageButton loop;
	ImageButton random;
	ImageButton playlist;
	TextView nowFolder;
	String mNowFolderId;
	TextView nowFile;
	LinearLayout layList;
	LinearLayout layNow;
	LinearLayout layCtrl;

	ApiConfig apicfg = null;
	/**
	 * One player is reused for every track: play resets it between tracks, onStop resets it, and
	 * onDestroy releases it, after which it must not be used.
	 */
	MediaPlayer mp = new MediaPlayer();
	SharedPreferences mPrefs;

	/**
	 * Created on the UI thread with the activity, so runnables posted to it from the composing
	 * thread run on the UI thread.
	 */
	private Handler handler = new Handler();
	PresentHandler presentHandler = new PresentHandler();
	/**
	 * Null until the background thread in onCreate assigns it; the track and mode buttons check
	 * it, so taps before then do nothing.
	 */
	PlayList plist = null;

	String mNowFolder = null;
	/**
	 * mStopped is true between onStop and onStart; mAutoPlayPending records that listReady ran in
	 * that window and put off playback.
	 */
	boolean mStopped = false;
	boolean mAutoPlayPending = false;
	@Override
	protected void onStop() {
		// Stop only while playing, then reset in every case so the player is idle and a later play
		// call can set a new source.
		if (mp.isPlaying()){
			play.setImageResource(MIconPlay);
			mp.stop();
		}
		mp.reset();
		mStopped = true;
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mStopped = false;
		// listReady is posted again rather than calling play here, so the same start path runs;
		// the flag is cleared first so it fires once.
		if (mAutoPlayPending) {
			mAutoPlayPending = false;
			handler.post(listReady);
		}
	}

	@Override
	protected void onDestroy() {
		mp.release();
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked row position is used as the index into the play list, so rows and list order
		// must agree. On success the list is hidden again to show the now-playing panel.
		PlayItem pi = plist.getPlayItem(position);
		if (pi!=null){
			play.setImageResource(MIconPlay_);
			play(pi, getString(R.string.present_music_goto_track));
			showHidePlayList();
		}else{
			play.setImageResource(MIconPlay);
			AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_na_track), Toast.LENGTH_LONG).show();
		}
		super.onListItemClick(l, v, position, id);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_musicplayer);

		apicfg = ASUSWebstorage.getApiCfg("0");

		initHeader();

		pre = (ImageButton) findViewById(R.id.pre);
		next = (ImageButton) findViewById(R.id.next);
		play = (ImageButton) findViewById(R.id.play);
		loop = (ImageButton) findViewById(R.id.loop);
		random = (ImageButton) findViewById(R.id.random);
		playlist = (ImageButton) findViewById(R.id.playlist);

		nowFolder = (TextView) findViewById(R.id.NowPlayFolder);
		nowFile = (TextView) findViewById(R.id.NowPlayFile);

		layList = (LinearLayout) findViewById(R.id.layer_list);
		layNow = (LinearLayout) findViewById(R.id.layer_now);
		layCtrl = (LinearLayout) findViewById(R.id.layer_ctrl);

		// initControls attaches listeners to the buttons found above, so it must run after those
		// lookups.
		initIcons(this);
		initControls();

		// Folder name and the first track name from the intent are shown at once, before the list
		// is composed.
		mNowFolder = getIntent().getStringExtra("nowFolder");
		mNowFolderId = getIntent().getStringExtra("nowFolderId");
		nowFolder.setText(mNowFolder);
		nowFile.setText(getIntent().getStringExtra("nowPlay"));

		// A successful prepareAsync from play ends here: the spinner is dismissed, guarded in case
		// it is already gone, and playback starts.
		mp.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				try{
					mSpin.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
				mp.start();
			}
		});
		
		// On a failure the play icon is restored, the spinner dropped and the server reported
		// unreachable; stop and reset sit in separate guards so a failing stop still lets reset
		// run. Returning true marks the error handled, so the completion listener is not called
		// for it.
		mp.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				play.setImageResource(MIconPlay);
				try{
					mSpin.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
				AWSToast.makeText(MusicActivity.this, getString(R.string.dialog_na_server), Toast.LENGTH_LONG).show();
				try{
				mp.stop();
				}catch(Exception e){
					if (ASUSWebstorage.DEBUG) Log.d(TAG, e.getMessage());
				}
				try{
				mp.reset();
				}catch(Exception e){
					if (ASUSWebstorage.DEBUG) Log.d(TAG, e.getMessage());
				}
				return true;
			}
		});

		// Build the play list off the UI thread, then start playback on the UI thread
		new Thread() {
			@Override
			public void run() {
				// Display names, URLs and the starting position come from the intent; the position
				// defaults to 0 when the extra is absent.
				plist = MusicPlayerHandler.compose(mNowFolder,
						getIntent().getStringArrayListExtra("dispArr"),
						getIntent().getStringArrayListExtra("urlArr"),
						getIntent().getIntExtra("Position", 0));
				handler.post(listReady);
			}
		}.start();
	}

	/**
	 * The logo returns to the home screen and the search button opens search.
	 */
	private void initHeader(){
		ImageButton Logo = (ImageButton) findViewById(R.id.Logo);
		Logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { ASUSWebstorage.goHome(MusicActivity.this); }
		});
		((ImageButton) findViewById(R.id.GoSearch)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { ASUSWebstorage.goSearch(MusicActivity.this); }
		});
	}
	private void initIcons(Context ctx) {
		MIconPrev = R.drawable.btn_prev_on;
		MIconPrev_ = R.drawable.btn_prev;
		MIconNext = R.drawable.btn_next_on;
		MIconNext_ = R.drawable.btn_next;
		MIconPlay = R.drawable.music_play;
		MIconPlay_ = R.drawable.music_stop;
		MIconLoop = R.drawable.music_loop_on;
		MIconLoop_ = R.drawable.music_loop;
		MIconRandom = R.drawable.music_shuffle_on;
		MIconRandom_ = R.drawable.music_shuffle;
		MIconList = R.drawable.music_list_on;
		MIconList_ = R.drawable.music_list;
	}
	private Runnable listReady = new Runnable() {
		@Override
		public void run() {
			// The adapter is set even while stopped, so the list is filled when the user returns.
			ListAdapter adapter = createAdapter();
			setListAdapter(adapter);
			// Playback starts automatically once the activity is visible and the composed list has
			// a current item.
			if (plist!=null && mStopped) {
				mAutoPlayPending = true;
			} else if (plist!=null) {
				PlayItem pi = plist.getCurrentPlayItem();
				if (pi!=null) {
					play.setImageResource(MIconPlay_);
					play(pi, getString(R.string.present_music_buffering));
				}
			}
		}
	};
	protected ListAdapter createAdapter() {
		// Copies each item's disp text, in list order, into an array for the one-line row layout;
		// an empty play list gives an empty adapter. Reads plist, so it runs only after compose
		// has assigned it.
		List<PlayItem> mlist = plist.getPlayList();
		Iterator<PlayItem> itms = mlist.iterator();
		ArrayList<String> dsps = new ArrayList<String>();
		while(itms.hasNext()){ dsps.add(((PlayItem)itms.next()).disp); }
		ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.present_musicplayer_row, (String[]) dsps.toArray(new String[0]));
		return adapter;
	}
	private void initControls() {
		pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed image is shown only while this handler runs and is restored at its
				// end.
				pre.setImageResource(MIconPrev);
				if (plist!=null) {
					// A null result means no track is available in that direction, which is
					// reported with a toast.
					PlayItem pi = plist.getPrevPlayItem();
					if (pi!=null){
						play.setImageResource(MIconPlay_);
						play(pi, getString(R.string.present_music_prev));
					} else {
						AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_na_track), Toast.LENGTH_LONG).show();
					}
				}
				pre.setImageResource(MIconPrev_);
			}
		});

		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				next.setImageResource(MIconNext);
				if (plist!=null) {
					PlayItem pi = plist.getNextPlayItem();
					if (pi!=null){
						play.setImageResource(MIconPlay_);
						play(pi, getString(R.string.present_music_next));
					}else{
						AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_na_track), Toast.LENGTH_LONG).show();
					}
				}
				next.setImageResource(MIconNext_);
			}
		});

		play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A playing track is stopped outright; otherwise the current item starts again
				// from the beginning through play, which resets and prepares the player anew.
				if (mp.isPlaying()) {
					play.setImageResource(MIconPlay);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_stop), Toast.LENGTH_LONG).show();
					mp.stop();
				}else{
					if (plist!=null) {
						PlayItem pi = plist.getCurrentPlayItem();
						if (pi!=null) {
							play.setImageResource(MIconPlay_);
							play(pi, getString(R.string.present_music_buffering));
						}
					}
				}
			}
		});

		loop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (plist==null) return;
				// The flag is kept on the play list object rather than in this activity.
				plist.isLoop = !plist.isLoop;
				if (plist.isLoop) {
					loop.setImageResource(MIconLoop);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_loop_on), Toast.LENGTH_LONG).show();
				} else {
					loop.setImageResource(MIconLoop_);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_loop_off), Toast.LENGTH_LONG).show();
				}
			}
		});

		random.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (plist==null) return;
				plist.isRandom = !plist.isRandom;
				if (plist.isRandom) {
					random.setImageResource(MIconRandom);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_shuffle_on), Toast.LENGTH_LONG).show();
				} else {
					random.setImageResource(MIconRandom_);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_shuffle_off), Toast.LENGTH_LONG).show();
				}
				// Rows are rebuilt from getPlayList after toggling, so they reflect whatever order
				// the list now returns.
				ListAdapter adapter = createAdapter();
				setListAdapter(adapter);
			}
		});

		playlist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { showHidePlayList(); }
		});

		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After a track ends, the next item plays; when there is none, the first track's
				// name is shown and the play icon restored without starting it, so the player
				// stays stopped.
				if (plist!=null) {
					PlayItem pi = plist.getNextPlayItem();
					if (pi!=null) {
						play(pi, getString(R.string.present_music_buffering));
					}else{
						pi = plist.getPlayItem(0);
						if (pi!=null) {
							nowFile.setText(pi.disp);
							play.setImageResource(MIconPlay);
						}
					}
				}
			}
		});
	}
	private void play(PlayItem pi, String msg) {
		// The spinner stays up until onPrepared, onError, a caught exception below, or the user
		// cancels it.
		nowFile.setText(pi.disp);
		initSpin(msg);
		mSpin.show();
		try {
			// stop() while playing, then reset() returns the player to the idle state, the only
			// state in which setDataSource is accepted, whether or not a track was loaded.
			if (mp.isPlaying()) mp.stop();
			mp.reset();
			mp.setDataSource(pi.url);
			if (ASUSWebstorage.DEBUG) Log.d(TAG, pi.url);
			// Asynchronous so buffering a network stream does not block the UI thread; onPrepared
			// starts the sound.
			mp.prepareAsync();
		} catch (IllegalArgumentException e) {
			if (ASUSWebstorage.DEBUG) Log.d(TAG, e.getMessage());
			try{
			mSpin.dismiss();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			e.printStackTrace();
		} catch (IllegalStateException e) {
			if (ASUSWebstorage.DEBUG) Log.d(TAG, e.getMessage());
			try{
			mSpin.dismiss();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (ASUSWebstorage.DEBUG) Log.d(TAG, e.getMessage());
			play.setImageResource(MIconPlay);
			AWSToast.makeText(MusicActivity.this, getString(R.string.dialog_na_server), Toast.LENGTH_LONG).show();
			try{
			mSpin.dismiss();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	private void showHidePlayList(){
		// INVISIBLE rather than GONE keeps each panel's space in the layout; the list button shows
		// its active image while the list is visible.
		if (layList.getVisibility() == View.VISIBLE) {
			playlist.setImageResource(MIconList_);
			layList.setVisibility(View.INVISIBLE);
			layNow.setVisibility(View.VISIBLE);
		} else {
			playlist.setImageResource(MIconList);
			layList.setVisibility(View.VISIBLE);
			layNow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Replaced by a new dialog on each play call; the listeners dismiss whichever instance is
	 * current.
	 */
	private ProgressDialog mSpin = null;
	private void initSpin(String msg){
		mSpin = new ProgressDialog(this);
		mSpin.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mSpin.setMessage(msg);
		mSpin.setCancelable(true);
		// Cancelling while playing stops the track; cancelling while still preparing resets the
		// player to idle, abandoning the pending preparation.
		mSpin.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				if (mp.isPlaying()) {
					play.setImageResource(MIconPlay);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_stop), Toast.LENGTH_LONG).show();
					mp.stop();
				} else {
					play.setImageResource(MIconPlay);
					mp.reset();
				}
			}
		});
	}
}
