/*
 * Shows Android alert and progress dialogs built from a title, a message and OK/Cancel button
 * handlers, with button labels read from Res.string resources. Every show method builds its
 * dialog, then passes it through avoidDismiss before or after showing it. avoidDismiss makes the
 * dialog non-cancelable unless told otherwise, and swallows the first press of the Search key.
 * Callers get the shown Dialog back, so they can dismiss or change it later.
 */
package com.brireria.webstorage.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zallenor.asuswebstorage.Res;

public class ADialog {
	
	/**
	 * Creates and shows a spinner dialog holding msg. The caller owns the returned dialog and must
	 * dismiss it, because nothing here closes it.
	 */
	public static ProgressDialog showProgressDialog(Context context, String msg, boolean isCancelable) {
		ProgressDialog p = new ProgressDialog(context);
		p.setCancelable(isCancelable);
		p.setMessage(msg);
		p.show();
		// Passes isCancelable on, so Back can cancel this dialog only when the caller asked for
		// it. The other show methods always make their dialogs non-cancelable.
		avoidDismiss(p, isCancelable);
		return p;						
	}
	
	public static Dialog showMessage(Context context, String title, String msg) {
		return showMessage(context, title, msg, null);
	}
	
	/**
	 * A null listener is allowed: the OK button then only closes the dialog, since AlertDialog
	 * buttons dismiss on click by default.
	 */
	public static Dialog showMessage(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(Res.string.app_ok, listener);
		Dialog d = avoidDismiss(builder.create());
		d.show();
		return d;		
	}
	
	/**
	 * Uses the resource OK/Cancel labels and a fixed message text size of 18 for the full overload
	 * below.
	 */
	public static Dialog showDialog(Context context, String title, String msg, DialogInterface.OnClickListener callback) {
		return showDialog(	context, title, msg, callback, context.getResources().getString(Res.string.app_ok),
				context.getResources().getString(Res.string.app_cancel),18);
	}
	
	public static Dialog showDialog(Context context, String title, String msg, DialogInterface.OnClickListener callback, String okStr, String cancelStr, int fontSize) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(okStr, callback);
		builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog d = avoidDismiss(builder.create());
		d.show();
		// The message TextView only exists once the dialog has been shown, so the size change must
		// come after show().
		TextView textView = (TextView)d.findViewById(android.R.id.message);
		textView.setTextSize(fontSize);

		return d;
	}

	public static Dialog showDialog(Context context, String title, String msg, DialogInterface.OnClickListener confDialog, DialogInterface.OnClickListener cancelDialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(context.getResources().getString(Res.string.app_ok), confDialog);
		builder.setNegativeButton(context.getResources().getString(Res.string.app_cancel), cancelDialog);
		Dialog d = avoidDismiss(builder.create());
		d.show();
		return d;			
		
		
	}
	
	/**
	 * Same as the String overload, but takes a CharSequence so styled text can be passed; a plain
	 * String argument still binds to the String overload.
	 */
	public static Dialog showDialog(Context context, String title, CharSequence msg, DialogInterface.OnClickListener confDialog, DialogInterface.OnClickListener cancelDialog) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(context.getResources().getString(Res.string.app_ok), confDialog);
		builder.setNegativeButton(context.getResources().getString(Res.string.app_cancel), cancelDialog);
		Dialog d = avoidDismiss(builder.create());
		d.show();
		return d;				
	}
	
	/**
	 * Puts customView where the message would go; the OK/Cancel handlers must read any input from
	 * that view themselves.
	 */
	public static Dialog showDialog(Context context, String title, DialogInterface.OnClickListener confDialog, DialogInterface.OnClickListener cancelDialog, View customView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setPositiveButton(context.getResources().getString(Res.string.app_ok), confDialog);
		builder.setNegativeButton(context.getResources().getString(Res.string.app_cancel), cancelDialog);
		
		builder.setView(customView);
		
		Dialog d = avoidDismiss(builder.create());
		d.show();
		return d;			
	}
	
	
	/**
	 * Takes string resource ids for the title and message; Cancel simply dismisses.
	 */
	public static Dialog showDialog(Context context, int title, int msg, DialogInterface.OnClickListener callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(title));
		builder.setMessage(context.getResources().getString(msg));
		builder.setPositiveButton(context.getResources().getString(Res.string.app_ok), callback);
		builder.setNegativeButton(context.getResources().getString(Res.string.app_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog d = avoidDismiss(builder.create());
		d.show();
		return d;
	}
	

	
	/**
	 * Shorthand for the two-argument form with cancelable set to false; returns the same instance
	 * so it can wrap builder.create() inline.
	 */
	public static <T extends Dialog> T avoidDismiss(T t){
		return avoidDismiss(t,false);
	}
	
	/**
	 * Sets cancelability and replaces any existing key listener on t.
	 */
	public static <T extends Dialog> T avoidDismiss(T t, boolean cancelable){
		t.setCancelable(cancelable);
		t.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes only the initial Search key press (repeat count 0); every other key
				// returns false and gets the normal dialog handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
					return true;
				return false;
			}
		});
		return t;
	}
	
	
}
