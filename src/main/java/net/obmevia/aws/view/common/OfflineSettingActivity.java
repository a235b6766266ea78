/*
 * Lets the user choose which file types are downloaded for offline use. The choice is stored as a
 * comma-separated list of codes 0 to 3, one each for the doc, pic, mov and audio checkboxes, in
 * the shared account setting. initOfflineSetting loads that setting into the checkboxes at
 * creation. Click handlers only set a changed flag, and saveAccSetting writes the checkbox state
 * back through AccSettingHelper on pause or destroy, then clears the flag. The screen also starts
 * a cache-clear task, and it asks the offline interface to add a download task whenever a radio
 * selection changes.
 */
package net.obmevia.aws.view.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.CacheClearTask;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;

/**
 * Offline download settings. Clicks only mark the settings as changed, and they are written in
 * onPause and onDestroy.
 */
public class OfflineSettingActivity extends SherlockActivity implements RadioGroup.OnCheckedChangeListener {

    @SuppressWarnings("unused")
    private static final String TAG = "OfflineSettingActivity";

    private ProgressDialog mdialog;

	private Handler handler = new Handler();

	Context ctx;
	ASUSWebstorage application;
	SharedPreferences mPrefs;

	private CheckBox off_doc = null;
	private CheckBox off_audio = null;
	private CheckBox off_pic = null;
	private CheckBox off_mov = null;

	/**
	 * Set by the click handlers; while it is false, pause and destroy write nothing.
	 */
	private boolean isOfflineSettingChg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before the content view is inflated so that the layout picks it up.
		setTheme(Res.style.Theme_Sherlock_Light);
		getSupportActionBar().setTitle(Res.string.tab_seeting_butt);
		setContentView(Res.layout.offline_setting);

		ctx = this;

		off_doc = (CheckBox) findViewById(Res.id.off_doc);
		off_audio = (CheckBox) findViewById(Res.id.off_audio);
		off_pic = (CheckBox) findViewById(Res.id.off_pic);
		off_mov = (CheckBox) findViewById(Res.id.off_mov);

		// Needs the four checkbox fields, so it must run after the findViewById calls above.
		initOfflineSetting();
	}

	/**
	 * Writes only after a click; resetting the flag stops onDestroy from saving again after
	 * onPause has already saved.
	 */
	private void saveAccSetting() {
		if (isOfflineSettingChg) {
			saveOfflineSetting();
			isOfflineSettingChg = false;
		}
	}

	@Override
	protected void onPause() {
		saveAccSetting();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		saveAccSetting();
		super.onDestroy();
	}

    /**
     * Also called by the back key with a null view; finishing leads to onPause, which saves
     * pending changes.
     */
    public void backFunction(View v) {
		finish();
	}

    /**
     * Shows the space switch if at least one of the two boolean resources is true.
     */
    private void initSpaceSwitch() {
        // Optional setting initialize
		if (!getResources().getBoolean(Res.bool.mycollectionchecked)
                && !getResources().getBoolean(Res.bool.mybackupchecked)) {
			findViewById(Res.id.spaceSwitch).setVisibility(View.GONE);
		} else
			findViewById(Res.id.spaceSwitch).setVisibility(View.VISIBLE);
	}

    /**
     * Creates a default account setting for the userid of config "0" when none exists. A null or
     * blank root string resets the stored setting: the root becomes null and the filter empty,
     * this is saved at once, and all four boxes are unchecked.
     */
    private void initOfflineSetting() {
		if (ASUSWebstorage.accSetting == null) {
			ASUSWebstorage.accSetting = new AccSetting(ASUSWebstorage.getApiCfg("0").userid);
		}

		if (ASUSWebstorage.accSetting.offlineRootStr == null || ASUSWebstorage.accSetting.offlineRootStr.trim().length() == 0) {
			ASUSWebstorage.accSetting.offlineRootStr = null;
			ASUSWebstorage.accSetting.filefilter = "";
			AccSettingHelper.updateOfflineSetting(ctx.getApplicationContext(),
					ASUSWebstorage.accSetting);
			off_doc.setChecked(false);
			off_audio.setChecked(false);
			off_pic.setChecked(false);
			off_mov.setChecked(false);
		} else {
			if (ASUSWebstorage.accSetting.offlineRootStr != null && ASUSWebstorage.accSetting.offlineRootStr.trim().length() > 0) {
				String[] rootId = ASUSWebstorage.accSetting.offlineRootStr.split(",");
				for (int i = 0; i < rootId.length; i++) {
					try {
						long id = Long.parseLong(rootId[i]);
                        long rid = ASUSWebstorage.offlineObj.recentChangeIdInDb;
					} catch (Exception e) {
					}
				}
			}
			// All boxes are cleared first, then each parsed code ticks one; entries that fail to
			// parse, and codes outside 0 to 3, are skipped. Example: "0,3" checks doc and audio.
			// If the filter is blank, the checkboxes keep their layout defaults.
			if (ASUSWebstorage.accSetting.filefilter != null && ASUSWebstorage.accSetting.filefilter.trim().length() > 0) {
				String[] fileFilter = ASUSWebstorage.accSetting.filefilter.split(",");
				off_doc.setChecked(false);
				off_audio.setChecked(false);
				off_pic.setChecked(false);
				off_mov.setChecked(false);
				for (int i = 0; i < fileFilter.length; i++) {
					try {
						int num = Integer.parseInt(fileFilter[i]);
						switch (num) {
						case 0:
							off_doc.setChecked(true);
							break;
						case 1:
							off_pic.setChecked(true);
							break;
						case 2:
							off_mov.setChecked(true);
							break;
						case 3:
							off_audio.setChecked(true);
							break;
						default:
							break;
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Sets the root string to null, so the next save stores a null root.
	 */
	public void offlineSetting(View v) {
		isOfflineSettingChg = true;
		ASUSWebstorage.accSetting.offlineRootStr = null;
	}

	public void offlineFileTypeSetting(View v) {
		isOfflineSettingChg = true;
	}

	/**
	 * Builds the string in the fixed order doc, pic, mov, audio, whatever order the boxes were
	 * clicked in, so checking audio, then doc and mov gives "0,2,3". Returns null, not an empty
	 * string, when no box is checked.
	 */
	private String getFileFilterSettingStr() {
		String rtn = null;
		StringBuilder buff = null;
		int i = 0;
		if (off_doc.isChecked()) {
			if (i == 0) {
				buff = new StringBuilder();
				buff.append("0");
			} else
				buff.append(",0");

		}
		if (off_pic.isChecked()) {
			if (buff == null) {
				buff = new StringBuilder();
				buff.append("1");
			} else
				buff.append(",1");
		}

		if (off_mov.isChecked()) {
			if (buff == null) {
				buff = new StringBuilder();
				buff.append("2");
			} else
				buff.append(",2");
		}

		if (off_audio.isChecked()) {
			if (buff == null) {
				buff = new StringBuilder();
				buff.append("3");
			} else
				buff.append(",3");
		}
		if (buff != null)
			rtn = buff.toString();
		return rtn;
	}

	/**
	 * Saves the whole account setting with filefilter rebuilt from the checkboxes; does nothing
	 * when there is no setting object.
	 */
	public void saveOfflineSetting() {
		if (ASUSWebstorage.accSetting != null) {
			ASUSWebstorage.accSetting.filefilter = getFileFilterSettingStr();
			AccSettingHelper.saveSetting(ctx.getApplicationContext(),
					ASUSWebstorage.accSetting);
		}
	}

	/**
	 * Starts the clear task only if the cache root directory exists; the task is handed the
	 * cacheUsed label.
	 */
	public void clearCacheFunction(View v) {
		if (ASUSWebstorage.cacheRoot.exists()) {
            CacheClearTask ccTask = new CacheClearTask(this.ctx,
                    (TextView) this.findViewById(Res.id.cacheUsed));
            ccTask.execute();
		}
	}

	/**
	 * Back finishes the screen through backFunction and returns false; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			retval = false;
			break;
		default:
			retval = super.onKeyDown(keyCode, event);
			break;
		}
		return retval;
	}

	/**
	 * The chosen button is ignored: each change only asks the offline interface, when it is set,
	 * to add a download task, and a RemoteException is just printed.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (ASUSWebstorage.offlineInterface != null) {
			try {
				ASUSWebstorage.offlineInterface.addOfflineDonwloadTask();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
