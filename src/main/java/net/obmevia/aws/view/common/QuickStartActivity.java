/*
 * Runs a paged quick-start walkthrough whose left and right buttons, page indicator and
 * indicatorPage field are kept in step as the user moves between pages. Leaving the last page
 * either opens the folder picker, when the launching intent carries au_login, or starts
 * GoMySyncTask. The auto-upload checkbox writes photo and video flags into the shared accSetting
 * and opens SelectTargetFolderActivity with request code 0. When no upload folder exists yet, the
 * MySync folder id is first fetched in the background. onActivityResult stores the chosen folder
 * and on first use asks whether existing photos should go up, running InitAutoUploadTask.
 * onDestroy reconciles the flags and can start the media upload service.
 */
package net.obmevia.aws.view.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.homebox.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.ansytask.InitAutoUploadTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;

public class QuickStartActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	protected QuickStartFragmentAdapter mAdapter;
	protected ViewPager mPager;
	protected PageIndicator mIndicator;
	protected Button leftBtn;
	protected Button rightBtn;
	/**
	 * Config for key "0", fetched in initUI; GetMySyncFolderIdTask writes the resolved
	 * MySyncFolderId into it, and the later folder checks read that value.
	 */
	ApiConfig apicfg;

	/**
	 * Keeps the latest task so that starting a new one can cancel the previous one if it is still
	 * live.
	 */
	private InitAutoUploadTask initAutoUploadTask;

	/**
	 * The page index this activity believes is shown; onPageSelected and every button handler
	 * write it.
	 */
	private int indicatorPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initUI();

		if (leftBtn != null) {
			leftBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * Starts as the checkbox from a copy of quickstart03 inflated in initUI;
	 * mediaAutoUploadSetting replaces it with the view actually clicked.
	 */
	private CheckBox mediaAutoUpload = null;
	/**
	 * Passed to InitAutoUploadTask; only autoNowUploadAction sets it true.
	 */
	private boolean autoUploadOldData = false;

	/**
	 * Rebuilds the whole screen and resets to page 0; runs on create and on each orientation
	 * change, so every side effect below repeats then too.
	 */
	private void initUI() {
		indicatorPage = 0;
		setContentView(R.layout.s_quick_start);
		mAdapter = new QuickStartFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setCurrentItem(indicatorPage);
		// On the first page only the left button is hidden and on the last only the right one;
		// with four pages, selecting 3 hides right and leaves left as it was.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicatorPage = position;
				if (position == 0) {
					if (leftBtn != null)
						leftBtn.setVisibility(View.GONE);
				} else if (position == (mAdapter.getCount() - 1)) {
					if (rightBtn != null)
						rightBtn.setVisibility(View.GONE);
				} else {
					if (leftBtn != null)
						leftBtn.setVisibility(View.VISIBLE);

					if (rightBtn != null)
						rightBtn.setVisibility(View.VISIBLE);

				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The buttons are found after the listener is registered, which is fine since it only
		// reads them when a page changes; all uses null-check them in case the layout lacks these
		// ids.
		leftBtn = (Button) findViewById(R.id.quick_start_left_btn);
		if (leftBtn != null)
			leftBtn.setVisibility(View.GONE);
		rightBtn = (Button) findViewById(R.id.quick_start_right_btn);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View intro3View = inflater.inflate(R.layout.quickstart03, null);
		mediaAutoUpload = (CheckBox) intro3View
				.findViewById(R.id.mediaAutoUpload);
		mediaAutoUpload.setVisibility(View.VISIBLE);
		apicfg = ASUSWebstorage.getApiCfg("0");

		// Resets the network choice to Wi-Fi only on every build, the same value onCheckedChanged
		// stores for the Wi-Fi radio button.
		SharedPreferences sp = getSharedPreferences("aws", MODE_PRIVATE);
		sp.edit().putBoolean("wifi_limit", true).commit();
		

		// Sets the file filter to "0,1" and saves it each time the screen is built while a setting
		// is loaded.
		if (ASUSWebstorage.accSetting != null) {
			ASUSWebstorage.accSetting.filefilter = "0,1";
			AccSettingHelper.saveSetting(getApplicationContext(), ASUSWebstorage.accSetting);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations rebuild the UI, so a rotation returns the walkthrough to page 0.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			initUI();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			initUI();
		}
	}

	/**
	 * Reconciles the auto-upload flags and saves them before leaving; the service is told to
	 * upload only when photo upload is still on.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AccSettingHelper.updateMediaAutoUpload(this, ASUSWebstorage.accSetting);
		if (ASUSWebstorage.accSetting != null
				&& ASUSWebstorage.awsInterface != null) {

			// With photo 0 and video 0, both folders become -999, the next check then keeps both
			// flags at 0 and no upload is started.
			if (ASUSWebstorage.accSetting.autoUploadPhoto
					+ ASUSWebstorage.accSetting.autoUploadVideo == 0) {
				ASUSWebstorage.accSetting.photoUploadFolder = -999;
				ASUSWebstorage.accSetting.videoUploadFolder = -999;
			}

			// Photo upload without a positive folder id cannot run: photo 1 with folder 0 has both
			// flags cleared; photo 1 with folder 12 keeps them and reaches startMediaUpload.
			if (ASUSWebstorage.accSetting.photoUploadFolder <= 0) {
				ASUSWebstorage.accSetting.autoUploadPhoto = 0;
				ASUSWebstorage.accSetting.autoUploadVideo = 0;
			}
			AccSettingHelper.updateMediaAutoUpload(this, ASUSWebstorage.accSetting);

			if (ASUSWebstorage.accSetting.autoUploadPhoto > 0) {
				try {
					ASUSWebstorage.awsInterface.startMediaUpload();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Prevent Back Button on
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else return super.onKeyDown(keyCode, event);
	}

	/**
	 * Page index 1 is quickstart01 or quickstart02 depending on which layout list the adapter
	 * chose.
	 */
	public void gotoIntro2(View v) {
		mIndicator.setCurrentItem(1);
	}

	public void gotoIntro3(View v) {
		mIndicator.setCurrentItem(2);
	}

	/**
	 * Same sync start that gotoNextStep uses after the last page when au_login is absent.
	 */
	public void gotoStart(View v) {
		 new GoMySyncTask(this, apicfg, true, true).execute((Void[]) null);
	}

	/**
	 * Moves forward one page; stepping past the end clamps back to the last page and finishes the
	 * flow. With four pages, index 3 becomes 4, which is at least 4, so it returns to 3 and the
	 * finishing branch runs.
	 */
	public void gotoNextStep(View v) {
		indicatorPage++;
		if (indicatorPage >= mAdapter.getCount()) {
			indicatorPage = mAdapter.getCount() - 1;
			if (getIntent().getBooleanExtra("au_login", false)) {
				goSelectTarget();
			} else {
				new GoMySyncTask(this, apicfg, true, true).execute((Void[]) null);
			}
		}
		mIndicator.setCurrentItem(indicatorPage);
	}

	/**
	 * Persists the current accSetting unchanged.
	 */
	public void offlineFileTypeSetting(View v) {
		if(ASUSWebstorage.accSetting!=null) {
			AccSettingHelper.saveSetting(getApplicationContext(), ASUSWebstorage.accSetting);
		}
	}

	/**
	 * Steps back one page; reaching index 0 hides the left button, any other index shows both.
	 */
	public void oobeLeftFunction(View v) {
		indicatorPage--;
		if (indicatorPage == 0) {
			indicatorPage = 0;
			if (leftBtn != null)
				leftBtn.setVisibility(View.GONE);
		} else {
			if (leftBtn != null)
				leftBtn.setVisibility(View.VISIBLE);

			if (rightBtn != null)
				rightBtn.setVisibility(View.VISIBLE);
		}
		mIndicator.setCurrentItem(indicatorPage);
	}

	/**
	 * Steps forward one page; reaching the last index hides the right button, any other index
	 * shows both.
	 */
	public void oobeRightFunction(View v) {
		indicatorPage++;
		if (indicatorPage == (mAdapter.getCount() - 1)) {
			indicatorPage = mAdapter.getCount() - 1;
			if (rightBtn != null)
				rightBtn.setVisibility(View.GONE);
		} else {
			if (leftBtn != null)
				leftBtn.setVisibility(View.VISIBLE);

			if (rightBtn != null)
				rightBtn.setVisibility(View.VISIBLE);
		}
		mIndicator.setCurrentItem(indicatorPage);
	}

	/**
	 * Checking the box turns both upload flags on and opens the folder picker with the
	 * upload_folder string as the default new-folder name; unchecking clears them and saves
	 * through both helpers. Nothing changes while MySyncFolderId is null.
	 */
	public void mediaAutoUploadSetting(View v) {
		if (v != null) {
			mediaAutoUpload = (CheckBox) v;
		}
		if (ASUSWebstorage.awsInterface != null) {
			if (apicfg.MySyncFolderId == null
					|| apicfg.MySyncFolderId.trim().length() == 0) {
				ProgressDialog _mdialog = ProgressDialog
						.show(QuickStartActivity.this, getString(R.string.app_name),
		                        getString(R.string.dialog_conn_svr), true, true);
				_mdialog.dismiss();
			}
		}
		if (mediaAutoUpload != null && ASUSWebstorage.accSetting != null
				&& apicfg.MySyncFolderId != null) {
			if (mediaAutoUpload.isChecked()) {
				ASUSWebstorage.accSetting.autoUploadPhoto = 1;
				ASUSWebstorage.accSetting.autoUploadVideo = 1;
				String autoCreateFolder = getString(R.string.upload_folder);
				selectAutoUploadFolder(v, autoCreateFolder);
			} else {
				ASUSWebstorage.accSetting.autoUploadPhoto = 0;
				ASUSWebstorage.accSetting.autoUploadVideo = 0;
				AccSettingHelper.saveSetting(this, ASUSWebstorage.accSetting);
				AccSettingHelper.updateMediaAutoUpload(this, ASUSWebstorage.accSetting);
			}
		}
	}

	/**
	 * Opens the picker at the existing photo folder when one is set; otherwise resolves the MySync
	 * folder first and opens the picker rooted there. Both paths use request code 0, and nothing
	 * happens when no setting exists for apicfg.userid.
	 */
	private void selectAutoUploadFolder(View v, final String autoCreateFolder) {
		ASUSWebstorage applicationContext = (ASUSWebstorage) getApplicationContext();
		AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
		if (accSetting != null) {
			final Intent intent = new Intent();
			intent.putExtra("windowtitle",
					getString(R.string.window_choose_upload_location));
			intent.putExtra("rulesave", getString(R.string.btn_complete));
			intent.setClass(QuickStartActivity.this,
					SelectTargetFolderActivity.class);
			if (accSetting.photoUploadFolder > 0L) {
				intent.putExtra("currentTargetFolder",
						"" + accSetting.photoUploadFolder);
				if (autoCreateFolder != null
						&& autoCreateFolder.trim().length() > 0) {
					intent.putExtra("autoCreateFolder", autoCreateFolder);
				}
				autoUploadOldData = false;
				startActivityForResult(intent, 0);
			} else {
				// Resolve the MySync folder first, then let the user pick from there
				GetMySyncFolderIdTask getMyFolderIdTask = new GetMySyncFolderIdTask(
						this, apicfg) {
					// Runs from GetMySyncFolderIdTask.onPostExecute on the UI thread, and only
					// when a non-blank folder id was found, so a failed lookup never opens the
					// picker.
					public void onSuccess() {
						super.onSuccess();
						intent.putExtra(
								"windowtitle",
								getString(R.string.window_choose_upload_location));
						intent.putExtra("rulesave",
								getString(R.string.btn_complete));
						intent.setClass(QuickStartActivity.this,
								SelectTargetFolderActivity.class);
						intent.putExtra("currentTargetFolder",
								apicfg.MySyncFolderId);
						intent.putExtra("currentTargetFolderDisplay",
								getString(R.string.navigate_root_my_syncfolder));
						if (autoCreateFolder != null
								&& autoCreateFolder.trim().length() > 0) {
							intent.putExtra("autoCreateFolder", autoCreateFolder);
						}
						autoUploadOldData = false;
						startActivityForResult(intent, 0);
					};
				};
				getMyFolderIdTask.execute(new Void[] { null });
			}

		}
	}

	/**
	 * Click-handler variant that suggests no folder name to create.
	 */
	public void selectAutoUploadFolder(View v) {
		selectAutoUploadFolder(v, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled; an OK result with no data falls through to the last
		// branch.
		if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
			switch (requestCode) {
			case 0: {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String autoUploadFolder = extras
							.getString("currentTargetFolder");
					String autoUploadFolderDisplayName = extras
							.getString("currentTargetFolderDisplay");

					if (ASUSWebstorage.accSetting != null) {
						// firstAutoUpload 0 means the existing-photos question has not been
						// answered yet; the dialog is non-blocking, so the folder fields below are
						// set before the user picks an answer.
						if (ASUSWebstorage.accSetting.firstAutoUpload == 0) {
							LinearLayout autoCheckLayout = new LinearLayout(
									this);
							autoCheckLayout
									.setOrientation(LinearLayout.HORIZONTAL);
							autoCheckLayout.setGravity(Gravity.CENTER);
							confirmCheckBox = new CheckBox(this);

							autoCheckLayout.addView(confirmCheckBox);

							TextView checkText = new TextView(this);
							checkText.setText(R.string.instant_upload_checkbox_exist_photos);
							checkText.setTextColor(Color.WHITE);
							autoCheckLayout.addView(checkText);
							new AlertDialog.Builder(this)
									.setTitle(R.string.widget_name)
									.setMessage(
											R.string.popup_msg_confirm_upload)
									.setView(autoCheckLayout)
									.setPositiveButton(
											R.string.btn_complete,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (confirmCheckBox
															.isChecked()) {

														autoNowUploadAction();
													} else {

														autoLaterUploadAction();

													}

												}
											}).show();
						}
						// Expects the picker to return a decimal folder id; Long.parseLong throws
						// NumberFormatException for null or non-numeric text.
						ASUSWebstorage.accSetting.photoUploadFolder = Long
								.parseLong(autoUploadFolder);
						ASUSWebstorage.accSetting.videoUploadFolder = Long
								.parseLong(autoUploadFolder);
						ASUSWebstorage.accSetting.autoUploadPhoto = 1;
					}
					// A negative folder id switches both flags off; otherwise photo upload is on,
					// so a returned id of 57 leaves autoUploadPhoto at 1.
					if (ASUSWebstorage.accSetting != null
							&& ASUSWebstorage.accSetting.photoUploadFolder < 0) {
						ASUSWebstorage.accSetting.autoUploadPhoto = 0;
						ASUSWebstorage.accSetting.autoUploadVideo = 0;
					} else if (ASUSWebstorage.accSetting != null) {
						ASUSWebstorage.accSetting.autoUploadPhoto = 1;
					}
				}
				// In the au_login flow picking the folder ends the walkthrough.
				if (getIntent().getBooleanExtra("au_login", false)) {
					finish();
				}
				break;
			}
			}
		} else if (resultCode == RESULT_CANCELED && requestCode == 0) {
			if (ASUSWebstorage.accSetting != null) {
				ASUSWebstorage.accSetting.autoUploadPhoto = 0;
				ASUSWebstorage.accSetting.autoUploadVideo = 0;
			}
			mediaAutoUpload.setChecked(false);
			if (getIntent().getBooleanExtra("au_login", false)) {
				finish();
			}
		} else {
			ASUSWebstorage.accSetting.autoUploadPhoto = 0;
			ASUSWebstorage.accSetting.autoUploadVideo = 0;
			mediaAutoUpload.setChecked(false);
		}

	}

	/**
	 * Created anew for each confirmation dialog and read by that dialog's positive button.
	 */
	private CheckBox confirmCheckBox = null;

	/**
	 * Chooses to upload existing media, sets firstAutoUpload to 1 so the confirmation is not shown
	 * again, saves, and replaces any running InitAutoUploadTask. A result of 1 reloads the account
	 * setting and tells the service to start uploading.
	 */
	private void autoNowUploadAction() {
		autoUploadOldData = true;
		ASUSWebstorage.accSetting.uploadOldMedia = 1;
		ASUSWebstorage.accSetting.firstAutoUpload = 1;
		AccSettingHelper.updateMediaAutoUpload(this, ASUSWebstorage.accSetting);
		if (initAutoUploadTask != null && !initAutoUploadTask.isCancelled())
			initAutoUploadTask.cancel(true);
		initAutoUploadTask = new InitAutoUploadTask(this, autoUploadOldData) {
			ProgressDialog _mdialog;

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 1) {
					ASUSWebstorage.getAccSetting(this.userid);
					try {
						ASUSWebstorage.awsInterface.startMediaUpload();
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception ex) {
					}
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// Progress value 0 shows a non-cancelable dialog and any other value dismisses it;
				// onCancelled also dismisses it so a replaced task leaves none behind.
				if (values[0] == 0) {
					try {
						_mdialog = ProgressDialog.show(ctx, ctx
								.getString(R.string.app_name), ctx
								.getString(R.string.dialog_set_apply), true,
								false);
					} catch (Exception ex) {
					}
				} else {
					if (_mdialog != null) {
						try {
							_mdialog.dismiss();
						} catch (Exception ex) {
						}
					}
				}
			}

		};
		initAutoUploadTask.execute(new Void[] { null });
	}

	/**
	 * Same flow as autoNowUploadAction with existing media excluded and no progress dialog.
	 */
	private void autoLaterUploadAction() {
		autoUploadOldData = false;
		ASUSWebstorage.accSetting.uploadOldMedia = 0;
		ASUSWebstorage.accSetting.firstAutoUpload = 1;
		AccSettingHelper.updateMediaAutoUpload(this, ASUSWebstorage.accSetting);
		if (initAutoUploadTask != null && !initAutoUploadTask.isCancelled())
			initAutoUploadTask.cancel(true);
		initAutoUploadTask = new InitAutoUploadTask(this, autoUploadOldData) {
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 1) {

					ASUSWebstorage.getAccSetting(this.userid);
					try {
						ASUSWebstorage.awsInterface.startMediaUpload();
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
			}
		};
		initAutoUploadTask.execute(new Void[] { null });
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stores the network limit for the chosen radio button; any other id leaves the preference
		// untouched.
		if(checkedId == R.id.quick_only_wifi_rbn) {
			SharedPreferences sp = getSharedPreferences("aws", MODE_PRIVATE);
			sp.edit().putBoolean("wifi_limit", true).commit();
		} else if(checkedId == R.id.quick_no_internet_limit_rbn) {
			SharedPreferences sp = getSharedPreferences("aws", MODE_PRIVATE);
			sp.edit().putBoolean("wifi_limit", false).commit();
		}
	}

	/**
	 * Used when the au_login flow leaves the last page: the picker starts at the saved photo
	 * folder, or at the MySync root of config "0" when none is set, and its result reaches
	 * onActivityResult under request code 0.
	 */
	private void goSelectTarget() {
		final Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("windowtitle",
				getString(R.string.window_choose_upload_location));
		intent.putExtra("rulesave", getString(R.string.btn_complete));
		intent.setClass(QuickStartActivity.this,
				SelectTargetFolderActivity.class);
		if (ASUSWebstorage.accSetting.photoUploadFolder > 0L) {
			intent.putExtra("currentTargetFolder",
					"" + ASUSWebstorage.accSetting.photoUploadFolder);
		} else {
			intent.putExtra("currentTargetFolder",
					ASUSWebstorage.getApiCfg("0").MySyncFolderId);
			intent.putExtra("currentTargetFolderDisplay",
					getString(R.string.navigate_root_my_syncfolder));
		}
		startActivityForResult(intent, 0);
	}

	/**
	 * Fetches the MySync folder id from the service on a background thread and stores it in the
	 * activity's apicfg; returns 0 on success and -999 otherwise, and onSuccess is called only for
	 * 0.
	 */
	private class GetMySyncFolderIdTask extends AWSBaseAsynTask {

		public GetMySyncFolderIdTask(Context context, ApiConfig apicfg) {
			super(context, apicfg);

		}

		@Override
		protected Integer doInBackground(Void... params) {
			String MySyncFolderId = null;
			int code = -999;
			try {
				// A RemoteException leaves the id null, so the code stays -999.
				MySyncFolderId = ASUSWebstorage.awsInterface.getMySyncFolderId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			if (MySyncFolderId != null && MySyncFolderId.trim().length() > 0) {
				QuickStartActivity.this.apicfg.MySyncFolderId = MySyncFolderId;
				code = 0;
			}

			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				onSuccess();
			}
		}

	}
}
