/*
 * Saves the typed note as a UTF-8 text file, named by the current time, in the note folder, and
 * returns its absolute path to the caller under "fileuri"; cancel finishes with no result set.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zallenor.homebox.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.handler.ExternalStorageHandler;

/**
 * Writes a text note into the note capture folder and returns it as "fileuri" with RESULT_OK.
 */
public class NoteActivity extends Activity {
	private static final String TAG = "NoteActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_note_capture);
	}

	public void saveFunction(View v) {
		String text = ((EditText) findViewById(R.id.note_edit)).getText().toString();
		// Blank or whitespace-only text is ignored, and the screen stays open.
		if (text.trim().length() == 0) {
			return;
		}
		File dir = new File(ExternalStorageHandler.getNotRoot());
		// The mkdirs result is not checked; if the folder is still missing, the open below fails
		// and the error toast shows.
		dir.mkdirs();
		// The name is 14 digits running from year to second plus .txt, so saves made in different
		// seconds never share a name.
		File note = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(note);
			out.write(text.getBytes("UTF-8"));
			Intent data = new Intent();
			data.putExtra("fileuri", note.getAbsolutePath());
			setResult(RESULT_OK, data);
			// finish runs only after a successful write; on failure the screen stays open with the
			// typed text.
			finish();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			AWSToast.makeText(getApplicationContext(), R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void cancelFunction(View v) {
		finish();
	}
}
