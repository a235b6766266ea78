/*
 * Shows the "message" string extra above a confirm button in a vertical layout built in code. It
 * closes when the button is pressed, or straight away if the extra is missing.
 */
package com.teltario.service.AccountAuthenticator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallenor.asuswebstorage.Res;

public class AWSAuthenticatorDialogActivity extends Activity implements android.view.View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extra is missing, finish() is called and no content view is set. The else
		// branch is skipped, so nothing else runs in onCreate.
		if(getIntent().getStringExtra("message") == null ){
			finish();
		}else{
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(this);
			tv.setText(getIntent().getStringExtra("message"));
			tv.setTextSize(16.0F);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes raw pixels, so the gaps change size with screen density.
			lp.setMargins(20, 10, 20, 20);
			ll.addView(tv, lp);
			Button confirm = new Button(this);
			// The activity itself is the click listener. The confirm button is the only view
			// registered, so every click closes the activity.
			confirm.setOnClickListener(this);
			confirm.setText(Res.string.Btn_confirm);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.setMargins(10, 10, 10, 10);
			ll.addView(confirm,lp2);
			setContentView(ll);
		}
		
	}

	@Override
	public void onClick(View v) {
		finish();
		
	}

}
