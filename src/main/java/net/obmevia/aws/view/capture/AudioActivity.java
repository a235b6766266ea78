/*
 * Records microphone audio into a 3GP file named by timestamp, under the audio capture folder.
 * recordFunction decides by whether a recorder exists: null starts a new recording, and non-null
 * stops it and hands back the path. releaseRecorder is the shared teardown used on start failure,
 * stop failure and onPause. It leaves recorder null, so the next tap starts over.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.homebox.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.handler.ExternalStorageHandler;

/**
 * Records a voice clip into the audio capture folder. The first tap on the button starts, the
 * second stops and returns the file as "fileuri" with RESULT_OK. Leaving while recording drops
 * the clip.
 */
public class AudioActivity extends Activity {
	private static final String TAG = "AudioActivity";
	private MediaRecorder recorder;
	private File audioFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_audio_capture);
	}

	public void recordFunction(View v) {
		if (recorder == null) {
			File dir = new File(ExternalStorageHandler.getAdoRoot());
			dir.mkdirs();
			// Named from the start time down to the second: 14 digits plus ".3gp".
			audioFile = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".3gp");
			recorder = new MediaRecorder();
			try {
				// The calls must run in this order (source, format, encoder, output file, prepare,
				// then start), because MediaRecorder rejects them out of order.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(audioFile.getAbsolutePath());
				recorder.prepare();
				recorder.start();
				((Button) v).setText(R.string.capture_audio_stop);
				((TextView) findViewById(R.id.toptext)).setText(audioFile.getName());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				releaseRecorder();
				AWSToast.makeText(getApplicationContext(), R.string.capture_confirm_ng_capture, Toast.LENGTH_LONG).show();
			}
		} else {
			try {
				// stop() throws when no valid audio was captured, for example on an immediate
				// second tap. In that case the partial file is deleted and the button is reset.
				recorder.stop();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				releaseRecorder();
				audioFile.delete();
				((Button) v).setText(R.string.capture_audio_record);
				AWSToast.makeText(getApplicationContext(), R.string.capture_confirm_ng_capture, Toast.LENGTH_LONG).show();
				return;
			}
			// Released before finishing so the file is complete and the microphone is freed before
			// the caller reads "fileuri".
			releaseRecorder();
			Intent data = new Intent();
			data.putExtra("fileuri", audioFile.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			try {
				// stop may throw if the recorder never started or has already stopped; release
				// still runs either way.
				recorder.stop();
			} catch (Exception e) {
			}
			recorder.release();
			recorder = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (recorder != null) {
			releaseRecorder();
			audioFile.delete();
			((Button) findViewById(R.id.audio_record_btn)).setText(R.string.capture_audio_record);
		}
	}
}
