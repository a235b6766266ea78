/*
 * Runs a four-digit PIN pad that checks an entered PIN, sets a new one with a second confirming
 * entry, or removes the stored one, chosen by a status code taken from saved progress or the
 * launching intent. Digit buttons call pwdKeyAction, which fills inputPwd (or confirmPwd while
 * confirming) and then refreshImgStatus; the fourth digit hands the code to afterKeyInputAction.
 * Partial progress is written to the "pwdkey" preferences on pause and reloaded in onCreate, and
 * finish wipes it, so a recreated screen resumes mid-entry. A forgotten PIN can instead be cleared
 * by requesting a token with the account password on a background task.
 */
package net.obmevia.aws.view.common;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestTokenRequest;
import net.obmevia.aws.sqlite.entity.AccInfo;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.view.entity.PwdConst;
import net.obmevia.utility.MD5;

/**
 * Result codes sent back to the caller: 1 when the PIN matches or is cleared by password, 2 on
 * back, 4 when a new PIN is saved, 5 when it is removed.
 */
public class PwdKeyActivity extends Activity implements PwdConst{
    /**
     * One indicator image per PIN position; a position is drawn filled when its number is below
     * index.
     */
    private ImageView[] enters;
    /**
     * Count of digits typed into the array being filled, from 0 to 4; reaching 4 triggers the
     * check in refreshImgStatus.
     */
    private int index = 0;
    /**
     * Digits of the first entry, one string per position; positions fill from 0 upward, so the
     * first null marks the end of what was typed.
     */
    private String[] inputPwd;
    /**
     * Digits of the second entry, filled only while status is -3.
     */
    private String[] confirmPwd;
    private TextView statusTxt;
    /**
     * -1 setup, -2 enter, -3 confirm setup, -4 remove; 0 means nothing saved, which is why
     * onCreate falls back to the intent only on 0.
     */
    private int status;
    private SharedPreferences sp;
    /**
     * Caller code; 100 means opened from the splash screen, which is answered with an intent
     * rather than a result.
     */
    private int incomingAct;
    /**
     * Set once the screen is leaving on purpose, so onPause does not write progress back after
     * finish has wiped it.
     */
    private boolean isFinishMode;
    private ApiConfig apicfg;
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.key_pwd_main);
        
        // Supplies the userid shown in the clear-password form and the gateway settings used by
        // its token request.
        apicfg = ASUSWebstorage.getApiCfg("0");
        
        isFinishMode = false;
        sp = getSharedPreferences("pwdkey", 0);

        //read settings backup
        index = sp.getInt("index", 0);
        // A stored string has at most four characters, since savePwdSettingStatus builds it from
        // the four-slot arrays; an empty string leaves every slot null.
        String inputKey = sp.getString("input", null);
        String confirmKey = sp.getString("confirm", null);
        inputPwd = new String[4];
        confirmPwd = new String[4];
        if(inputKey != null){
            char[] cc = inputKey.toCharArray();
            for(int i=0;i<cc.length;i++){
                inputPwd[i] = Character.toString(cc[i]);
            }
        }
        if(confirmKey != null){
            char[] cc = confirmKey.toCharArray();
            for(int i=0;i<cc.length;i++){
                confirmPwd[i] = Character.toString(cc[i]);
            }
        }
        
        enters = new ImageView[4];
        enters[0] = (ImageView) findViewById(Res.id.key_pwd_ref_input01);
        enters[1] = (ImageView) findViewById(Res.id.key_pwd_ref_input02);
        enters[2] = (ImageView) findViewById(Res.id.key_pwd_ref_input03);
        enters[3] = (ImageView) findViewById(Res.id.key_pwd_ref_input04);
        
        statusTxt = (TextView) findViewById(Res.id.key_pwd_ref_command_txt);

        // Status and caller are only set when the intent carries extras; without extras both stay
        // 0 and no prompt text is chosen.
        if(getIntent().getExtras() != null){
            Bundle b = getIntent().getExtras();

            //backup status
            incomingAct = sp.getInt("incoming_act", 0);
            // A value saved before recreation wins over the intent, so a screen rebuilt mid-setup
            // keeps status -3 instead of restarting at -1.
            if(incomingAct == 0){
                incomingAct = b.getInt("incoming_act", 0);
            }
            
            status = sp.getInt("status", 0);
            if(status == 0) status = b.getInt("status", 0);

            if(status == -2){ // enter
                statusTxt.setText(Res.string.pincode_enter);
                
                // The clear-password hint is shown only in enter mode and only when
                // Res.isPrivateCloud returns false.
                if(!Res.isPrivateCloud(this)){
                  findViewById(Res.id.clear_password_hint).setVisibility(View.VISIBLE);
                }
            }else if(status == -1){ // setup
                statusTxt.setText(Res.string.pincode_setup);
            }else if(status == -3){ // confirm setup
                statusTxt.setText(Res.string.pincode_enter_again);
            } else if(status == -4) { // remove pin
                statusTxt.setText(Res.string.pincode_enter);
            }
        }
        // If the restored index is already 4, this redraw immediately runs the check.
        refreshImgStatus();
    }

    @Override
    protected void onPause() {
        // Saving here lets a recreated activity resume; it is skipped once isFinishMode is set
        // because finish has already cleared the saved values.
        super.onPause();
        //save current input status
        if(!isFinishMode) savePwdSettingStatus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the clear-password form if it is open, otherwise cancels. Returning
        // true for every key code consumes all key presses, not only back.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(findViewById(Res.id.clear_layout).getVisibility() == View.VISIBLE) {
                findViewById(Res.id.password_layout).setVisibility(View.VISIBLE);
                findViewById(Res.id.clear_layout).setVisibility(View.GONE);
            }else {
                isFinishMode = true;
                setResult(2); // cancelled
                finish();
            }
        }
        
        return true;
    }
    
    @Override
    public void finish(){
        // Every exit path passes through here, so saved progress never outlives the screen.
        clearSettingStatus();
        super.finish();
    }

    private void showDefaultDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(Res.string.Btn_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming resets the count so the user types the PIN again; old digits
                        // in inputPwd are overwritten as new ones arrive.
                        clearImgStatus();
                    }
                });
        builder.create().show();
    }

    public void refreshImgStatus() {
       // Example: index 2 fills positions 0 and 1 and empties 2 and 3.
       for (int i = 0; i < enters.length; i++) {
           if (i < index)
               enters[i].setImageResource(Res.drawable.key_pwd_enter);
           else
               enters[i].setImageResource(Res.drawable.key_pwd_unenter);
       }
       
        if (index == 4) {
            // key is always built from inputPwd, even while confirming; the -3 branch ignores it
            // and compares both arrays itself.
            String key = "";
            for (int i = 0; i < inputPwd.length; i++) {
               key+=inputPwd[i];
            }
            afterKeyInputAction(status, key);
        }
    }

    private void clearImgStatus(){
        // Only confirmPwd is emptied, so during setup the first entry survives and a failed
        // confirmation asks for the second entry again.
        index = 0;
        confirmPwd = new String[4];
        for (int i = 0; i < enters.length; i++)
            enters[i].setImageResource(Res.drawable.key_pwd_unenter);
    }

    private void resettingMode() {
        clearImgStatus();
        // Used both to move from setup to confirmation and to retry a mismatched confirmation.
        statusTxt.setText(Res.string.pincode_enter_again);
    }

    private void afterKeyInputAction(int status, String key){
        AccInfo info = AccInfoHelper.getAccInfo(PwdKeyActivity.this);
        switch (status) {
            case -2://open pwd key-in
                if (info == null)
                    Log.e("PwdKeyActivity","AccInfo null !");
                else if (info.keyPwd == null)
                    Log.e("PwdKeyActivity","AccInfo key pwd null !");
                if (key == null)
                    Log.e("PwdKeyActivity","Input key null !");

                // The typed key is compared with the PIN in the account record; on a match the
                // splash screen is brought back with result 1 in its extras when it was the
                // caller, otherwise result 1 is returned.
                if (info.keyPwd.equals(key)) {
                    isFinishMode = true;
                    clearSettingStatus();
                    if (incomingAct == 100) { // opened from splash
                        Intent it = new Intent(this,SplashActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        
                        Bundle b = new Bundle();
                        b.putInt("result", 1);
                        it.putExtras(b);
                        
                        startActivity(it);
                    }else {
                        setResult(1); // success
                    }
                    finish();
                } else {
                    showDefaultDialog(getString(Res.string.dialog_error),getString(Res.string.msg_password_not_match));
                }
                break;
            case -1://first time open pwd key
                // Switching to -3 before the reset makes the next four digits go into confirmPwd.
                this.status = -3;
                resettingMode();
                break;
            case -3://second time open pwd key
                String inputKey = "";
                String confirmKey = "";
                // Example: a setup entry of 1234 and a confirmation of 1243 give different
                // strings, so only the confirmation is cleared and status stays -3.
                for(int i=0;i<inputPwd.length;i++){
                    inputKey += inputPwd[i];
                    confirmKey += confirmPwd[i];
                }
                if(inputKey.equals(confirmKey)){
                    AccInfoHelper.updateAccKeyPwd(this, AccInfoHelper.getAccInfo(PwdKeyActivity.this).uid,inputKey);
                    // the system setting only marks that a PIN is set; the PIN stays in accinfo
                    Settings.System.putString(getContentResolver(), SETTING_PWD_KEY, "1");
                    isFinishMode = true;
                    setResult(4); // pin set
                    finish();
                }else{
                    resettingMode();
                }
                break;
            case -4://remove pwd key
                // Removal requires the current PIN; on a match both the account PIN and the system
                // flag are cleared.
                if(info.keyPwd.equals(key)) {
                    isFinishMode = true;
                    clearSettingStatus();                   
                    AccInfoHelper.updateAccKeyPwd(this, AccInfoHelper.getAccInfo(PwdKeyActivity.this).uid,null);
                    Settings.System.putString(getContentResolver(), SETTING_PWD_KEY, null);
                    setResult(5); // pin removed
                    finish();
                }else{
                    showDefaultDialog(getString(Res.string.dialog_error),getString(Res.string.msg_password_not_match));
                }
                break;
        }
    }

    public void pwdKeyAction(View v) {
        try {
            // A digit button passes its label as the digit; presses past the fourth are ignored.
            String input = ((Button) v).getText().toString();
            if (index < 4) {
                if (status == -3) 
                    confirmPwd[index] = input;
                 else 
                    inputPwd[index] = input;
                index++;
            }
        } catch (Exception e) {
            // non-button view acts as backspace
            if (index > 0) {
                // Any view that is not a Button makes the cast throw, landing here; the last
                // filled slot of the current array is emptied, and a press at index 0 does
                // nothing.
                index--;
                if (status == -3)
                    confirmPwd[index] = null;
                else
                    inputPwd[index] = null;
            }
        }
        // Called after every press, so the fourth digit triggers the check.
        refreshImgStatus();
    }
    
    protected void savePwdSettingStatus(){
        // Fetches the preferences itself in case onCreate has not set sp yet.
        if(sp == null)
            sp = getSharedPreferences("pwdkey", 0);
        //backup setting status
        sp.edit().putInt("index", index).commit();
        sp.edit().putInt("status", status).commit();
        String inputKey = "";
        // Stops at the first empty slot; slots "1","2",null,null save "12", which onCreate splits
        // back into two slots.
        for(int i=0;i<inputPwd.length;i++){
            if (inputPwd[i] == null)
                break;
            inputKey += inputPwd[i];
        }
        sp.edit().putString("input", inputKey).commit();
        
        String confirmKey = "";
        for(int i=0;i<confirmPwd.length;i++){
            if(confirmPwd[i]==null) break;
            confirmKey += confirmPwd[i];
        }
        sp.edit().putString("confirm", confirmKey).commit();
        sp.edit().putInt("incoming_act", incomingAct).commit();
    }
    
    protected void clearSettingStatus(){
        if(sp == null)
            sp = getSharedPreferences("pwdkey", 0);
        // Writes the values onCreate treats as nothing saved: 0 for the counters and status, null
        // for the strings.
        sp.edit().putInt("index", 0).commit();
        sp.edit().putInt("status", 0).commit();
        sp.edit().putString("input", null).commit();
        sp.edit().putString("confirm", null).commit();
        sp.edit().putInt("incoming_act", 0).commit();
    }

    /**
     * Swaps the PIN pad for the password form and shows the account to verify: the config's userid
     * if set, else the device account's name, else empty.
     */
    public void pwdKeyClear(View view) {
        findViewById(Res.id.password_layout).setVisibility(View.GONE);
        findViewById(Res.id.clear_layout).setVisibility(View.VISIBLE);

        TextView tvAccount = (TextView)findViewById(Res.id.account);
        String account = "";
        Account asusAccount = AsusUtil.getAsusAccount(this);
        if (!StringUtil.isEmpty(apicfg.userid)) {
            account = apicfg.userid;
        }
        else if (asusAccount != null) {
            account = asusAccount.name;
        }
        tvAccount.setText(account);
    }

    public void clearPasswordFunction(View view) {
        final View clearBtn = view;
        // Disabled until onPostExecute so a second request is not sent while one runs; re-enabled
        // after either outcome.
        clearBtn.setEnabled(false);

        TextView tvAccount = (TextView)findViewById(Res.id.account);
        EditText etPassword= (EditText)findViewById(Res.id.password);
        final String account = tvAccount.getText().toString();
        // The password is trimmed and lowercased before MD5 hashing, so "Secret " and "secret"
        // give the same hash.
        final String hashedPwd = MD5.encode(etPassword.getText().toString().trim().toLowerCase());

        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                RequestTokenRequest request = new RequestTokenRequest(account, hashedPwd, "", "");
                ServiceGatewayApi sgw = new ServiceGatewayApi(apicfg.ServiceGateway, "https://gateway.example/api/", apicfg.isPrivate);

                // Stays -1 when the call throws, which lands in the failure branch below like any
                // nonzero status.
                int statusCode = -1;
                try {
                    ApiResponse response = sgw.requestToken(request);
                    statusCode = response.getStatus();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                return statusCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                switch(result) {
                // Status 0 clears the PIN the same way removal does, then answers the caller as a
                // correct entry would: a return to the splash screen or result 1.
                case 0: // success
                    isFinishMode = true;
                    clearSettingStatus();                   
                    AccInfoHelper.updateAccKeyPwd(PwdKeyActivity.this, AccInfoHelper.getAccInfo(PwdKeyActivity.this).uid,null);
                    Settings.System.putString(getContentResolver(), SETTING_PWD_KEY, null);
                    int act = PwdKeyActivity.this.incomingAct;
                    if(act == 100) { // opened from splash
                        Intent it = new Intent(PwdKeyActivity.this,SplashActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        
                        Bundle b = new Bundle();
                        b.putInt("result", 1);
                        it.putExtras(b);
                        
                        startActivity(it);
                    }else {
                        setResult(1);
                    }
                    finish();
                    break;
                default: //failed
                    ADialog.showMessage(PwdKeyActivity.this,
                            PwdKeyActivity.this.getString(Res.string.dialog_digitallock_aaa_failed_title),
                            PwdKeyActivity.this.getString(Res.string.dialog_digitallock_aaa_failed_mesg));
                    break;
                }

                clearBtn.setEnabled(true);
            }
        }.execute();
    }
}
