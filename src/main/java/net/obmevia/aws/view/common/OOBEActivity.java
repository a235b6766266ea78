/*
 * Shows a first-run tour whose buttons each open one storage area, such as sync, backup,
 * collection, recent changes or shares, through an asynchronous task. Most buttons first clear the
 * first-time-use flag, both in static app state and through OOBEFlagHelper with value 0. onCreate
 * decides whether the tour layout is shown at all: with an external-storage install on a platform
 * older than API 11, no content view is set and isFirstTimeToAp is set back to true. onResume
 * hides the backup and collection buttons according to the local settings, and the back key leaves
 * the tour for the sync area.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoMarkedTask;
import net.obmevia.aws.ansytask.GoMyBackupTask;
import net.obmevia.aws.ansytask.GoMyCollectionTask;
import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.GoShareCollectionTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class OOBEActivity extends Activity {

	/**
	 * This activity, kept so that inner listeners and tasks can use it as their Context.
	 */
	Context ctx;
	/**
	 * Config for account key "0", fetched once in onCreate; backFunction, createNew and its dialog
	 * listener reuse it, while the other button handlers fetch it again on each click.
	 */
	ApiConfig apicfg;

	/**
	 * True only when the install flags say external storage; stays false if the package lookup
	 * throws.
	 */
	boolean isInstallToSD = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset before the layout decision; the SD-card branch below sets it back to true.
		ASUSWebstorage.isFirstTimeToAp = false;
		ctx = this;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getApplicationInfo().packageName, 0);
			ApplicationInfo ai = pi.applicationInfo;
			// is it on the SD card?
			isInstallToSD = ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE);
		} catch (Exception e) {
		}

		// On API 10 and lower with an SD-card install, only the title bar is removed and no layout
		// is inflated, so findViewById in switchSpaceDisplay returns null and those buttons are
		// skipped.
		if (isInstallToSD && Build.VERSION.SDK_INT < 11) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ASUSWebstorage.isFirstTimeToAp = true;
		} else {
			setContentView(Res.layout.phone_tour);
		}
		apicfg = ASUSWebstorage.getApiCfg("0");
	}

	@Override
	protected void onResume() {
		super.onResume();
		switchSpaceDisplay();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		// Back leaves the tour and returns false; every other key goes to the default handling.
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
	 * Called by the back key with a null view; marks first use as done in memory and in storage,
	 * then opens the sync area.
	 */
	public void backFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		new GoMySyncTask(ctx, apicfg, false, true).execute();
	}

	public void createNew(View v) {
		// Same condition as in onCreate: with no tour layout shown, go straight to sync without
		// asking.
		if (isInstallToSD && Build.VERSION.SDK_INT < 11) {
			ASUSWebstorage.isFirstTimeToUse = false;
			OOBEFlagHelper
					.updateFirstTimeToUseFlag(ctx, 0);
			new GoMySyncTask(ctx, apicfg, false, true).execute();
		} else {
			// The dialog cannot be cancelled, so the only way out is OK, which opens sync; this
			// path leaves the first-time-use flag unchanged.
			android.app.AlertDialog.Builder aldlg = new AlertDialog.Builder(ctx);
			aldlg.setTitle(Res.string.app_name)
					.setMessage(Res.string.enable_pc_install_description)
					.setIcon(1)
					.setCancelable(false)
					.setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new GoMySyncTask(ctx, apicfg, false, true).execute();
						}
					}).show();
		}
	}

	/**
	 * Runs on every resume so that visibility follows the current local setting flags: a value of
	 * 0 hides a button, any other value shows it. Buttons that are not found, as when no layout
	 * was set, are left alone.
	 */
	private void switchSpaceDisplay() {
		if (ASUSWebstorage.getLocalSetting() != null) {
			Button mBackupBt = (Button) findViewById(Res.id.mBackupBt);
			Button mCollectionBt = (Button) findViewById(Res.id.mCollectionBt);
			if (mBackupBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmybackup == 0)
					mBackupBt.setVisibility(View.GONE);
				else
					mBackupBt.setVisibility(View.VISIBLE);
			}
			if (mCollectionBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmycollection == 0)
					mCollectionBt.setVisibility(View.GONE);
				else
					mCollectionBt.setVisibility(View.VISIBLE);
			}
		}
	}

	public void saveSearchBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), false)
				.execute();
	}

	public void mSyncBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		new GoMySyncTask(ctx, ASUSWebstorage.getApiCfg("0"), false, true)
				.execute();
	}

	public void mBackupBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		new GoMyBackupTask(ctx, ASUSWebstorage.getApiCfg("0"), false, true)
				.execute();
	}

	public void mCollectionBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		new GoMyCollectionTask(ctx, ASUSWebstorage.getApiCfg("0"), false, true)
				.execute();
	}

	public void recentChangedBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"),
				false).execute();
	}

	public void recentUploadBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"),
				false).execute();
	}

	/**
	 * Opens the collaboration browser directly and, unlike most other handlers, leaves the
	 * first-time-use flag set.
	 */
	public void shareCollaborationBtFunction(View v) {
		ctx.startActivity(new Intent().setClass(ctx,
				CollaborationBrowseActivity.class));
	}

	public void allSharesBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), false)
				.execute();
	}

	public void tagBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		new GoMarkedTask(ctx, ASUSWebstorage.getApiCfg("0"), false, true)
				.execute();
	}

	public void shareCollectionBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
		// Stores the result of getLocalSetting into the static localSetting field before the
		// share-collection task starts.
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
		new GoShareCollectionTask(ctx, ASUSWebstorage.getApiCfg("0"), false, true)
				.execute();
	}
}
