package net.obmevia.aws.view.sharefrom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.homebox.R;

/**
 * Message dialog of the sharing screens. With a share link, the link is shown under the message
 * and a button copies it; the cancel button shows only with a cancel listener.
 */
public class PublicShareDialog {
	private final Context ctx;

	public PublicShareDialog(Context ctx) {
		this.ctx = ctx;
	}

	public void showDialog(String title, String message, final String shareLink,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(shareLink == null ? message : message + "\n" + shareLink)
				.setPositiveButton(R.string.app_ok, okListener);
		if (cancelListener != null) {
			builder.setNegativeButton(R.string.app_cancel, cancelListener);
		}
		if (shareLink != null) {
			builder.setNeutralButton(R.string.menu_copy_to_clipboard, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).setText(shareLink);
					AWSToast.makeText(ctx.getApplicationContext(), R.string.msg_selected_content, Toast.LENGTH_LONG).show();
				}
			});
		}
		builder.show();
	}
}
