/*
 * Plays a video given in the launching intent, preferring the SD source. When both sources are
 * supplied, the user can switch between SD and HD at the current position. If playback fails, the
 * download address is handed to any external viewer that accepts video, and the activity closes
 * itself.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

public class VideoPlayerView extends Activity {
	private VideoView mVideoView;
	private ImageView resolutionswitch;
	private String sdPath = "";
	private String hdPath = "";
	private String downloadPath = "";
	private long fileId = -999;
	private String nowPlayingPath = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.videoview);

		mVideoView = (VideoView) findViewById(R.id.video_view);

		Bundle extras = getIntent().getExtras();
		sdPath = extras.getString("Video_SD");
		hdPath = extras.getString("Video_HD");
		downloadPath = extras.getString("downloadPath");
		fileId = extras.getLong("fileId");
		if (findViewById(R.id.resolutionswitch) != null)
			resolutionswitch = (ImageView) findViewById(R.id.resolutionswitch);

		// A missing or blank SD path falls back to HD. For example, SD "" with HD set plays HD and
		// shows the HD badge.
		if (sdPath != null && sdPath.trim().length() > 0) {
			nowPlayingPath = sdPath;
			if (resolutionswitch != null)
				resolutionswitch.setImageResource(R.drawable.video_sd);
		} else {
			nowPlayingPath = hdPath;
			if (resolutionswitch != null)
				resolutionswitch.setImageResource(R.drawable.video_hd);
		}
		// The switch is offered only when both paths are non-blank.
		if (hdPath == null || hdPath.trim().length() <= 0 || sdPath == null
				|| sdPath.trim().length() <= 0)
			resolutionswitch.setVisibility(View.GONE);
		else
			resolutionswitch.setVisibility(View.VISIBLE);
		startPlaying();
	}

	private void startPlaying() {
		mVideoView.setVideoURI(Uri.parse(nowPlayingPath));
		MediaController mc = new MediaController(this);
		mVideoView.setMediaController(mc);
		mVideoView.requestFocus();
		mVideoView.setKeepScreenOn(true);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				// Hand the file over to an external player when playback fails
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// finish runs whether or not an external viewer was found. Returning true tells
				// the media player the error has been handled.
				Uri uri = Uri.parse(downloadPath);
				intent.setDataAndType(uri, "video/*");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				finish();
				return true;
			}
		});
		mVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the video shows or hides the switch; INVISIBLE keeps its space in the
				// layout.
				if (resolutionswitch.getVisibility() == View.VISIBLE)
					resolutionswitch.setVisibility(View.INVISIBLE);
				else
					resolutionswitch.setVisibility(View.VISIBLE);
			}
		});
		mVideoView.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay();
	}

	public void resolutionswitch(View v) {
		// Any current path other than the HD one switches to HD, so the two sources alternate. The
		// position is read before the source changes so that playback resumes at the same
		// millisecond offset.
		int position = mVideoView.getCurrentPosition();
		if (nowPlayingPath.equals(hdPath)) {
			nowPlayingPath = sdPath;
			((ImageView) v).setImageResource(R.drawable.video_sd);
		} else {
			nowPlayingPath = hdPath;
			((ImageView) v).setImageResource(R.drawable.video_hd);
		}
		mVideoView.pause();
		mVideoView.setVideoURI(Uri.parse(nowPlayingPath));
		mVideoView.seekTo(position);
		mVideoView.start();
	}

}
