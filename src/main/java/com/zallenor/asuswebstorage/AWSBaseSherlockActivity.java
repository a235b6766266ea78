/*
 * Base screen for most of the app's activities. It wraps each subclass layout in a shared frame
 * that also holds a wait message, builds a sliding side menu with a search box, and routes
 * action-bar items and side-menu buttons either to navigation tasks or to subclass hooks.
 * Lifecycle callbacks record whether the whole app went to the background, so onResume can demand
 * the password screen, and onActivityResult acts on that screen's outcome. Navigation handlers
 * first call goToNextPageFunction, which hides the content and starts a spinner; afterResumeAct
 * reverses this when the screen comes back.
 */
package com.zallenor.asuswebstorage;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.IntentUtil;
import com.brireria.webstorage.util.TextUtil;
import com.zallenor.homebox.R;
import com.cytedor.trade.TradeService;
import com.slidingmenu.lib.SlidingMenu;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoMarkedTask;
import net.obmevia.aws.ansytask.GoMyBackupTask;
import net.obmevia.aws.ansytask.GoMyCollectionTask;
import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoShareCollectionTask;
import net.obmevia.aws.ansytask.MenuSearchTask;
import net.obmevia.aws.ansytask.SetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;
import net.obmevia.aws.view.common.SettingActivity;
import net.obmevia.aws.view.message.activity.MessageInfoListActivity;
import net.obmevia.aws.view.navigate.AWSMainFragment;
import net.obmevia.aws.view.navigate.AnimationLayout;
import net.obmevia.aws.view.navigate.DownloadQueueActivity;
import net.obmevia.aws.view.navigate.DownloadQueueAdapter;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;
import net.obmevia.aws.view.navigate.SlideMenuFragment;
import net.obmevia.aws.view.navigate.UploadQueueActivity;
import net.obmevia.aws.view.navigate.UploadQueueAdapter;
import net.obmevia.aws.view.navigate.action.GoCircleAction;
import net.obmevia.aws.view.search.ResultStarTagActivity;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CustomSettingActivity2;
import net.obmevia.aws.vo.AclVo;

/**
 * Subclasses implement setMenuResource and setOrgMenuResource, which run in onCreate before any
 * menu is built; onCreateOptionsMenu inflates whatever menuResource holds when it is called.
 */
public abstract class AWSBaseSherlockActivity extends AWSSlideActivity implements AWSConst, AnimationLayout.Listener {
  
  private static final int SLIDE_MENU_NORMAL = 0;
  private static final int SLIDE_MENU_ADVENCED = 1;
  /**
   * Menu inflated by onCreateOptionsMenu, where 0 or -1 means no menu; multi-select mode replaces
   * it until chmodeNonMultiSelectMode restores it.
   */
  protected int  menuResource; //for SherlockActivity
  /**
   * Menu to return to when multi-select mode ends; chmodeNonMultiSelectMode copies it back into
   * menuResource.
   */
  protected int  orgMenuRes;
  protected boolean isMultiMode;
  protected boolean isFromNotifi;
  private boolean isFromSplash;
  /**
   * Set in onStop when the app has moved to the background; onResume reads it to decide whether to
   * ask for the password, then resets it.
   */
  private boolean preIsBackground = false;
  public SlideMenuFragment fragment;
  private AWSMainFragment mainFragment;
  protected AWSMainFragment slideMenuFragment;
  protected FsInfoArrayAdapter ba;
  private int fragmentLayoutRes;
  protected AnimationLayout mLayout;
  /**
   * Either SLIDE_MENU_NORMAL or SLIDE_MENU_ADVENCED; it picks the search path in dosearchFunction
   * and the layout that showAdvancedSeahchFunction switches to next.
   */
  private int slideType;
  private EditText searchContent;
  public String ownerId;
  protected String privilege;
  protected String nonmemberprivilege;
  protected ApiConfig apicfg;
  protected CheckPrivilege browseCp;
  protected View emptyMsgView;
  protected FsInfo moveInfo;
  /**
   * Id of the view shown when a list is empty, or -1 for none; setBehindSlideMenu resets it to -1,
   * so a subclass must set it after super.onCreate returns.
   */
  private int emptyViewResource;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    System.gc();
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    isFromNotifi = getIntent().getBooleanExtra("from_notifi", false);
    setTheme(R.style.AppTheme);
    setMenuResource();
    setOrgMenuResource();
    isMultiMode = false;
    emptyMsgView = null;
    // These assignments must come before setBehindSlideMenu below, because that call builds the
    // side-menu fragment from fragmentLayoutRes.
    fragmentLayoutRes = R.layout.ref_menu_2;
    slideType = SLIDE_MENU_NORMAL;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setSupportProgress(10000);
    // The spinner stays hidden until goToNextPageFunction turns it on.
    setSupportProgressBarIndeterminateVisibility(false);
    setBehindSlideMenu();
    isFromSplash = false;
    // A failed extra lookup falls back to false, the same as a missing extra.
    try {
      isFromSplash = getIntent().getBooleanExtra("from_splash", false);
    } catch (Exception e) {
      isFromSplash = false;
    }
  }

  protected abstract void setMenuResource();

  protected abstract void setOrgMenuResource();

  @Override
  protected void onResume() {
    super.onResume();
    // A clear request left by an earlier notification launch wipes the background flag, so this
    // resume does not prompt again on that ground.
    if (ASUSWebstorage.clearBackgroundState) {
      preIsBackground = false;
      ASUSWebstorage.clearBackgroundState = false;
    }
    // The password screen opens only when a password is required and the app either came back from
    // the background or was opened from a notification; otherwise the content is restored at once.
    // For a notification launch, clearBackgroundState is raised so the resume after the password
    // screen starts from a clean flag.
    if (AsusUtil.isNeedPassword(this) && (preIsBackground || isFromNotifi)) {
      IntentUtil.goPasswordViewForResult(this);
      if (isFromNotifi) {
        ASUSWebstorage.clearBackgroundState = true;
      }
    } else {
      afterResumeAct();
    }
    // Reset in both branches, so a later resume that follows no trip to the background does not
    // prompt.
    preIsBackground = false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    setSupportProgressBarIndeterminateVisibility(false);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // If the flag is still set from an earlier stop, this stop clears it instead of checking
    // again; otherwise it records whether the whole app, not just this screen, is now in the
    // background.
    if (preIsBackground) {
      preIsBackground = false;
    } else {
      boolean nowIsBackGround = AppUtil.isApplicationBroughtToBackground(this);
      Log.i("nowIsBackGround-", "" + nowIsBackGround);
      preIsBackground = nowIsBackGround;
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    System.gc();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // result of the password screen
    if (requestCode == 9999) {
      // Result 1 restores the content as a normal resume would; result 2 closes the screen if it
      // is the settings screen and otherwise goes home; results 4 and 5 only drop the notification
      // flag. Every handled result clears isFromNotifi, so a later resume does not prompt just
      // because of the notification launch.
      if (resultCode == 1) {
        afterResumeAct();
        isFromNotifi = false;
      } else if (resultCode == 2) {
        isFromNotifi = false;
        if (this instanceof SettingActivity) {
          finish();
        } else {
          IntentUtil.goHome(this);
        }
      } else if (resultCode == 4 || resultCode == 5) {
        isFromNotifi = false;
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // An open menu is closed, its offsets are recomputed for the new screen size, and it is
    // reopened 300 ms later so it slides out at the new width.
    boolean show = false;
    SlidingMenu sm = getSlidingMenu();
    if (sm.isMenuShowing()) {
      show = true;
      sm.toggle();
    }
    setSlideMenu(sm);

    if (show) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          getSlidingMenu().showMenu();
        }
      }, 300);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean rtn = false;
    // A value of 0 or -1 means the subclass has no menu, so false is returned and nothing is
    // shown; an exception during inflation also leaves the result false.
    if (menuResource == -1 || menuResource == 0) {
      return rtn;
    }

    try {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(menuResource, menu);
      rtn = super.onCreateOptionsMenu(menu);
    } catch (Exception e) {
    }
    return rtn;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The superclass result is returned whichever branch handles the item; all_select is
    // dispatched here and does not pass through actionMenuItem.
    boolean rtn = super.onOptionsItemSelected(item);
    int compareId = item.getItemId();
    if (compareId == R.id.all_select) {
      allSelectCase();
    } else {
      actionMenuItem(compareId);
    }
    return rtn;
  }

  protected void setBehindSlideMenu() {
    setBehindContentView(R.layout.ref_slide_menu2);
    searchContent = (EditText) findViewById(R.id.menu_search_edit);
    // Soft keyboards send the editor action with a null event, while hardware keys send both a
    // down and an up event; reacting to null or ACTION_DOWN runs the search once per press.
    // Returning true consumes the action.
    searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
          dosearchFunction(null);
        return true;
      }
    });
    fragment = SlideMenuFragment.newInstance(fragmentLayoutRes, (EditText) findViewById(R.id.menu_search_edit));
    FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
    // Using replace rather than add means a repeat call still leaves only one menu fragment in the
    // frame.
    t.replace(R.id.slide_menu_frame, fragment);
    t.commit();
    SlidingMenu sm = getSlidingMenu();
    emptyViewResource = -1;
    setSlideMenu(sm);
  }

  public View getEmptyMsgView() {
    // A value of -1 means there is no empty view; otherwise a view cached in emptyMsgView wins
    // over a lookup by id, and onCreate sets that cache to null.
    if (getEmptyViewResource() != -1) {
      return emptyMsgView == null ? findViewById(getEmptyViewResource()) : emptyMsgView;
    }
    return null;
  }

  protected void directShare(final ApiConfig apicfg, AclVo avo, final FsInfo fi) {
    final FsInfo actFolder = fi;
    AsynTaskListener listener = new AsynTaskListener() {
      @Override
      public void taskSuccess(Object tag, Object result) {
        SetAclResponse response = (SetAclResponse) result;
        // The server's group-aware flag, parsed as an integer, is stored in the offline file list.
        // Then the share settings screen opens with the entry id, a folder flag, a backup flag and
        // the size.
        OfflineFileListHelper.updateOfflineItem(AWSBaseSherlockActivity.this, actFolder.id, Integer.parseInt(response.getIsGroupaAware()), 1);
        Intent it = new Intent(AWSBaseSherlockActivity.this, CustomSettingActivity2.class);
        Bundle b = new Bundle();
        b.putString("entryId", actFolder.id);
        if (actFolder.entryType == FsInfo.EntryType.Folder) {
          b.putBoolean("isFolder", true);
        } else {
          b.putBoolean("isFolder", false);
        }
        if (actFolder.isbackup.equals("1")) {
          b.putBoolean("isBackup", true);
        } else {
          b.putBoolean("isBackup", false);
        }
        b.putLong("fiSize", actFolder.fsize);
        // CLEAR_TOP reuses a settings screen already in the task and closes the screens above it.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtras(b);
        startActivity(it);
      }

      @Override
      public void taskFail(Object tag) {
        // Both failure callbacks show the same server error dialog.
        showCommonNoServerDialog();
      }

      @Override
      public void taskOtherProblem(Object tag, Object result) {
        showCommonNoServerDialog();
      }
    };
    new SetAclTask(this, apicfg, avo, 4, 0, null, listener).execute(null, (Void[]) null);
  }

  protected void showCommonNoServerDialog() {
    PublicShareDialog dialog = new PublicShareDialog(this);
    dialog.showDialog(getString(R.string.dialog_error),
        getString(R.string.dialog_na_server_fail), null, null, null);
  }

  /**
   * These hooks do nothing in the base class; subclasses override the ones their menus use.
   */
  protected void createFolderFunction() {
    return;
  }

  protected void multiSelectFunction() {
    return;
  }

  protected void allSelectCase() {
    return;
  }

  protected void createCollaborationFunction() {
    return;
  }

  protected void actionMenuItem(int itemId) {
    if (itemId == R.id.menu_settings) {
      ASUSWebstorage.goSetting(this);
    } else if (itemId == R.id.menu_upload_queue) {
      ASUSWebstorage.goUploadQueue(this);
    } else if (itemId == R.id.menu_download_queue) {
      ASUSWebstorage.goDownloadQueue(this);
    } else if (itemId == android.R.id.home) {
      // Home in multi-select mode leaves that mode. Otherwise it opens the side menu when the
      // home-as-up flag is off, and finishes the screen when the flag is on, which is how onCreate
      // sets it.
      if (isMultiMode) {
        chmodeNonMultiSelectMode();
      } else {
        if ((getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != ActionBar.DISPLAY_HOME_AS_UP) {
          getSlidingMenu().showMenu();
        } else {
          backFunction(findViewById(itemId));
        }
      }
    } else if (itemId == R.id.menu_create_folder) {
      createFolderFunction();
    } else if (itemId == R.id.menu_muti_select) {
      // The icon, the mode flag and the menu resource change together. invalidateOptionsMenu makes
      // onCreateOptionsMenu inflate the multi-select menu, and chmodeNonMultiSelectMode reverses
      // all three changes.
      getSupportActionBar().setIcon(R.drawable.cancel_select);
      isMultiMode = true;
      menuResource = R.menu.folder_browse_multi_menu;
      invalidateOptionsMenu();
      multiSelectFunction();
    } else if (itemId == R.id.all_select) {
      allSelectCase();
    } else if (itemId == R.id.menu_create_collaboration) {
      createCollaborationFunction();
    }
  }

  protected void setListAdapter(ListView listView, FsInfoArrayAdapter adapter, View emptyView, boolean useSearch) {
    if (emptyView != null) {
      // The first visibility is taken from the adapter's list at the moment of binding.
      if (adapter.list.isEmpty()) {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
      } else {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
      }
      // The list view keeps the empty view, so that it shows again whenever the adapter's data changes.
      listView.setEmptyView(emptyView);
    } else {
      // When the caller passes no empty view, the screen's shared empty message is hidden so it
      // cannot cover the list.
      if (getEmptyMsgView() != null)
        getEmptyMsgView().setVisibility(View.GONE);
    }
    listView.setAdapter(adapter);
    // Pan mode shifts the window to keep the focused field above the keyboard instead of resizing
    // the list.
    if (useSearch)
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
  }

  protected void setListAdapter(ListView listView, DownloadQueueAdapter adapter, View emptyView) {
    // Unlike the FsInfoArrayAdapter version, this one does not register the empty view with the
    // list. Visibility therefore reflects the count only at binding, and later changes to the
    // queue do not switch it.
    if (emptyView != null) {
      if (adapter.getCount() == 0) {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
      } else {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
      }
    } else {
      if (getEmptyMsgView() != null)
        getEmptyMsgView().setVisibility(View.GONE);
    }
    listView.setAdapter(adapter);
  }

  protected void setListAdapter(ListView listView, UploadQueueAdapter adapter, View emptyView) {
    // Same one-time visibility rule as the download queue version, applied to the upload queue
    // adapter.
    if (emptyView != null) {
      if (adapter.getCount() == 0) {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
      } else {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
      }
    } else {
      if (getEmptyMsgView() != null)
        getEmptyMsgView().setVisibility(View.GONE);
    }
    listView.setAdapter(adapter);
  }

  protected void setListAdapter(ListView listView, BaseAdapter adapter, View emptyView) {
    // General form for any adapter, with the same one-time visibility choice.
    if (emptyView != null) {
      if (adapter.getCount() == 0) {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
      } else {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
      }
    } else {
      if (getEmptyMsgView() != null)
        getEmptyMsgView().setVisibility(View.GONE);
    }
    listView.setAdapter(adapter);
  }

  protected void setSlideMenu(SlidingMenu sm) {
    // customize the SlidingMenu
    sm.setShadowWidthRes(R.dimen.shadow_width);
    sm.setShadowDrawable(R.drawable.shadow);

    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The menu layout is measured without constraints to get its natural width, which decides how
    // much of the content stays visible beside the open menu.
    View v = inflater.inflate(R.layout.ref_menu_2, null);
    v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int width = v.getMeasuredWidth();

    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    final Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.action_slide);
    int logoWidth = logo.getWidth();
    // Only the width is needed, so the bitmap is recycled right away.
    logo.recycle();

    // Large and extra-large screens, and phones in landscape, give the menu its natural width when
    // it fits. For example, a 1280 px display and a 400 px menu give an offset of 1280 - 400 - 20
    // = 860, which leaves 420 px for the menu. If the menu is wider than the display, or on a
    // portrait phone, only the logo width plus 10 or 20 px of content stays visible.
    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
        (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
      if (width > display.getWidth()) {
        sm.setBehindOffset(logoWidth + 10);
      } else {
        sm.setBehindOffset(display.getWidth() - width - 20);
      }
    } else {
      if (display.getWidth() > display.getHeight()) {
        if (width > display.getWidth()) {
          sm.setBehindOffset(logoWidth + 20);
        } else {
          sm.setBehindOffset(display.getWidth() - width - 20);
        }
      } else {
        sm.setBehindOffset(logoWidth + 10);
      }
    }

    sm.setFadeDegree(0.35f);
    // Full-screen touch mode lets a swipe anywhere on the content open the menu.
    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
  }

  public void dosearchFunction(View v) {
    if (slideType == SLIDE_MENU_NORMAL) {
      Search search = new Search();
      // The query is read before the field is cleared. ownerId and privilege come from the
      // subclass and are passed to the search task as they are.
      search.setName(searchContent.getText().toString());
      new MenuSearchTask(this, ASUSWebstorage.getApiCfg("0"), search.toString(), ownerId, privilege).execute(new Void[] { null });
      searchContent.setText("");
    } else if (slideType == SLIDE_MENU_ADVENCED) {
      fragment.doAdvSearchAction();
    }
  }

  public void showAdvancedSeahchFunction(View v) {
    if (v.getId() == R.id.menu_adv_search_btn) {
      // Each press swaps the side-menu fragment between the plain and advanced layouts with
      // opposite slide animations, flips the button background, and records the new slideType,
      // which dosearchFunction then follows.
      if (slideType == SLIDE_MENU_NORMAL) {
        this.fragmentLayoutRes = R.layout.ref_menu_adv_search;
        fragment = SlideMenuFragment.newInstance(fragmentLayoutRes, (EditText) findViewById(R.id.menu_search_edit));
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
        t.replace(R.id.slide_menu_frame, fragment);
        t.commit();
        ((Button) v).setBackgroundResource(R.drawable.navigation_collapse);
        slideType = SLIDE_MENU_ADVENCED;
      } else if (slideType == SLIDE_MENU_ADVENCED) {
        this.fragmentLayoutRes = R.layout.ref_menu_2;
        fragment = SlideMenuFragment.newInstance(fragmentLayoutRes, (EditText) findViewById(R.id.menu_search_edit));
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom);
        t.replace(R.id.slide_menu_frame, fragment);
        t.commit();
        ((Button) v).setBackgroundResource(R.drawable.navigation_expand);
        slideType = SLIDE_MENU_NORMAL;
      }
    }
  }

  public int getEmptyViewResource() {
    return emptyViewResource;
  }

  public void setEmptyViewResource(int emptyViewResource) {
    this.emptyViewResource = emptyViewResource;
  }

  protected void chmodeNonMultiSelectMode() {
    // Reverses the changes made when multi-select starts: the mode flag, the menu resource (taken
    // from orgMenuRes) and the icon; invalidateOptionsMenu then rebuilds the menu.
    isMultiMode = false;
    menuResource = orgMenuRes;
    getSupportActionBar().setIcon(R.drawable.action_slide);
    invalidateOptionsMenu();
  }

  protected void changeEmptyView(int imgRes, int visibility, int emptyTvRes1, String emptyMsg1, int emptyTvRes2, String emptyMsg2) {
    // Nothing happens when there is no empty view, and the ids passed in must name views inside
    // it. The second text view is hidden when emptyMsg2 has no characters; otherwise it is shown
    // with that text.
    View emptyView = getEmptyMsgView();
    if (emptyView != null) {
      getEmptyMsgView().findViewById(imgRes).setVisibility(visibility);
      TextView emptyTxt1 = (TextView) getEmptyMsgView().findViewById(emptyTvRes1);
      emptyTxt1.setText(emptyMsg1);
      TextView emptyTxt2 = (TextView) getEmptyMsgView().findViewById(emptyTvRes2);
      if (emptyMsg2.equals("") || emptyMsg2.length() == 0) {
        emptyTxt2.setVisibility(View.GONE);
      } else {
        emptyTxt2.setVisibility(View.VISIBLE);
        emptyTxt2.setText(emptyMsg2);
      }
    }
  }

  protected void switchMenuSpaceDisplay() {
    // A setting of 0 hides the button and any other value shows it; buttons missing from the
    // current menu layout are skipped.
    if (ASUSWebstorage.getLocalSetting() != null) {
      Button mBackupBt = (Button) findViewById(R.id.mBackupBt);
      Button mCollectionBt = (Button) findViewById(R.id.mCollectionBt);
      if (mBackupBt != null) {
        if (ASUSWebstorage.getLocalSetting().showmybackup == 0) {
          mBackupBt.setVisibility(View.GONE);
        } else {
          mBackupBt.setVisibility(View.VISIBLE);
        }
      }
      if (mCollectionBt != null) {
        if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
          mCollectionBt.setVisibility(View.GONE);
        } else {
          mCollectionBt.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  public void mSyncBtFunction(View v) {
    // goToNextPageFunction closes the menu and shows the wait text before the task runs; most
    // handlers below use the same order.
    goToNextPageFunction();
    new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true, false).execute(null, (Void[]) null);
  }

  public void mBackupBtFunction(View v) {
    goToNextPageFunction();
    new GoMyBackupTask(this, ASUSWebstorage.getApiCfg("0"), true, false).execute(null, (Void[]) null);
  }

  public void mCollectionBtFunction(View v) {
    goToNextPageFunction();
    new GoMyCollectionTask(this, ASUSWebstorage.getApiCfg("0"), true, false).execute(null, (Void[]) null);
  }

  public void tagBtFunction(View v) {
    // Skipped on the results screen itself, so pressing it there does nothing, not even close the
    // menu.
    if (!(this instanceof ResultStarTagActivity)) {
      goToNextPageFunction();
      new GoMarkedTask(this, ASUSWebstorage.getApiCfg("0"), false, false).execute(null, (Void[]) null);
    }
  }

  public void recentChangedBtFunction(View v) {
    // There is no goToNextPageFunction call here, so the menu and the content stay as they are
    // while the task runs; the all-shares handler below behaves the same way.
    new GoRecentChangesTask(this, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
  }

  public void shareCollectionBtFunction(View v) {
    goToNextPageFunction();
    // The first-use flag is cleared both in memory and in the database before the task starts, and
    // localSetting is reloaded from its getter.
    ASUSWebstorage.isFirstTimeToUse = false;
    OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
    ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
    new GoShareCollectionTask(this, ASUSWebstorage.getApiCfg("0"), true, false).execute(null, (Void[]) null);
  }

  public void allSharesBtFunction(View v) {
    new GoAllSharesTask(this, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
  }

  public void shareCollaborationBtFunction(View v) {
    goToNextPageFunction();
    // The static flag is set before the collaboration screen starts.
    ASUSWebstorage.isCollaborationBrowse = true;
    startActivity(new Intent().setClass(this, CollaborationBrowseActivity.class));
  }

  public void goUploadListBtFunction(View v) {
    if (!(this instanceof UploadQueueActivity)) {
      goToNextPageFunction();
      ASUSWebstorage.goUploadQueue(this);
    }
  }

  public void goDownloadListBtFunction(View v) {
    if (!(this instanceof DownloadQueueActivity)) {
      goToNextPageFunction();
      ASUSWebstorage.goDownloadQueue(this);
    }
  }

  public void goSettingBtFunction(View v) {
    goToNextPageFunction();
    ASUSWebstorage.goSetting(this);
  }

  public void circleBtFunction(View v) {
    goToNextPageFunction();
    new GoCircleAction(this).gotoCircle(false);
  }

  public void backFunction(View v) {
    finish();
  }

  public void testingBtFunction(View v) {
    Log.e("xxx", apicfg.chameleonDB);
  }

  public void goAppsBtFunction(View v) {
    goToNextPageFunction();
    // The recommended-apps page opens through TradeService, with a bundle carrying the title,
    // loading message, channel, locale and country.
    String title = getString(R.string.navigation_recommended_apps);
    String channel = "Asus";
    Bundle params = new Bundle();
    params.putString("locale", "zh-tw");
    params.putString("LoadingTitle", title);
    params.putString("LoadingMessage", getString(R.string.dialog_loading));
    params.putString("Channel", channel);
    params.putString("country", "tw");
    TradeService.execute("ASUS/Storage", null, params);
  }

  public void goEbookBtFunction(View v) {
    // The private preference file records whether the user accepted the dialog. Only the confirm
    // button stores true, so cancelling brings the dialog back next time.
    final SharedPreferences sp = getSharedPreferences("aws", MODE_PRIVATE);
    boolean show = sp.getBoolean("has_show_ebook_dialog", false);
    if (show) {
      goEbook();
    } else {
      // The dialog body is a plain TextView that is filled in after the dialog is created: first
      // message one, then a tappable link span, and then its links are made focusable.
      final TextView tv = new TextView(AWSBaseSherlockActivity.this);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      tv.setPadding(10, 10, 10, 10);
      final Dialog d = ADialog.showDialog(AWSBaseSherlockActivity.this, getResources().getString(R.string.dialog_launch_ebooks_title),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              goEbook();
              sp.edit().putBoolean("has_show_ebook_dialog", true).commit();
            }
          }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }, tv);

      SpannableString link = TextUtil.makeLinkSpan(getString(R.string.dialog_launch_ebooks_message2), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The link closes the dialog before opening the browser; if no app can handle the view
          // intent, the error is only logged.
          d.dismiss();
          try {
            Intent myIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://blog.example/2014/12/23/free_read/"));
            startActivity(myIntent);
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
          }
        }
      });
      tv.setText(getString(R.string.dialog_launch_ebooks_message1));
      tv.append(link);
      TextUtil.makeLinksFocusable(tv);
    }
  }

  protected void goEbook() {
    String packageName = "muchmartsasus.v15";
    final PackageManager manager = getPackageManager();
    try {
      // getLaunchIntentForPackage returns null when the package is not installed, and throwing
      // NameNotFoundException sends that case to the same store fallback.
      Intent i = manager.getLaunchIntentForPackage(packageName);
      if (i == null) {
        throw new PackageManager.NameNotFoundException();
      }
      i.addCategory(Intent.CATEGORY_LAUNCHER);
      startActivity(i);
    } catch (PackageManager.NameNotFoundException e) {
      try {
        // The market scheme opens the store app; if no app handles it, the web address is tried
        // instead.
        googlePlayAction("market://details?id=" + packageName);
      } catch (ActivityNotFoundException ex) {
        ex.printStackTrace();
        googlePlayAction("https://market.android.com/details?id=" + packageName);
      }
    }
  }

  protected void googlePlayAction(String path) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(path));
    startActivity(intent);
  }

  public void msgCenterBtFunction(View v) {
    // Opening the message center from itself is skipped.
    if (!(this instanceof MessageInfoListActivity)) {
      Intent it = new Intent(this, MessageInfoListActivity.class);
      startActivity(it);
    }
  }

  public void menuTagSwitchAction(View v) {
    // Each of the three header buttons toggles its own block: a visible block is hidden with the
    // closed icon, and a gone block is shown with the open icon. A block that is INVISIBLE is left
    // unchanged.
    if (v.getId() == R.id.menu_attr_tag_btn) {
      if (findViewById(R.id.menu_attr_block).getVisibility() == View.VISIBLE) {
        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_menuclose, 0);
        findViewById(R.id.menu_attr_block).setVisibility(View.GONE);
      } else if (findViewById(R.id.menu_attr_block).getVisibility() == View.GONE) {
        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_menuopen, 0);
        findViewById(R.id.menu_attr_block).setVisibility(View.VISIBLE);
      }
    } else if (v.getId() == R.id.menu_share_tag_btn) {
      if (findViewById(R.id.menu_share_block).getVisibility() == View.VISIBLE) {
        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_menuclose, 0);
        findViewById(R.id.menu_share_block).setVisibility(View.GONE);
      } else if (findViewById(R.id.menu_share_block).getVisibility() == View.GONE) {
        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_menuopen, 0);
        findViewById(R.id.menu_share_block).setVisibility(View.VISIBLE);
      }
    } else if (v.getId() == R.id.menu_tag_tag_btn) {
      if (findViewById(R.id.menu_tag_block).getVisibility() == View.VISIBLE) {
        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_menuclose, 0);
        findViewById(R.id.menu_tag_block).setVisibility(View.GONE);
      } else if (findViewById(R.id.menu_tag_block).getVisibility() == View.GONE) {
        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_menuopen, 0);
        findViewById(R.id.menu_tag_block).setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onSidebarOpened() {
  }

  @Override
  public void onSidebarClosed() {
  }

  @Override
  public boolean onContentTouchedWhenOpening() {
    return false;
  }

  protected void goToNextPageFunction() {
    // The menu closes, the main block hides, and the wait text and spinner appear; afterResumeAct
    // reverses the two visibility changes. Both ids come from base_layout, so setContentView must
    // have run before this.
    toggle();
    findViewById(R.id.base_layout_main_block).setVisibility(View.GONE);
    findViewById(R.id.base_layout_wait_txt).setVisibility(View.VISIBLE);
    setSupportProgress(10000);
    setSupportProgressBarIndeterminateVisibility(true);
  }

  @Override
  public void setContentView(int id) {
    // The base layout is always the root, and the requested layout is inflated into its main block
    // to fill it. As a result, base_layout_main_block and base_layout_wait_txt exist on every
    // subclass screen.
    super.setContentView(R.layout.base_layout);
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout ll = (LinearLayout) findViewById(R.id.base_layout_main_block);
    View mainView = inflater.inflate(id, null);
    mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    ll.addView(mainView);
  }

  private void afterResumeAct() {
    // This only logs whether the screen was relaunched from history; nothing else depends on it.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {
      Log.e("AWSBaseSherlock", "from history");
    } else {
      Log.e("AWSBaseSherlock", "not history");
    }
    // Without account settings the screen closes. Otherwise the content is shown and the wait text
    // is hidden, with null checks for screens whose layout lacks those views.
    if (ASUSWebstorage.accSetting == null) {
      Log.e("AWSBaseSherlockActivity", "accSetting null");
      finish();
    } else {
      if (findViewById(R.id.base_layout_main_block) != null) {
        findViewById(R.id.base_layout_main_block).setVisibility(View.VISIBLE);
      }
      if (findViewById(R.id.base_layout_wait_txt) != null) {
        findViewById(R.id.base_layout_wait_txt).setVisibility(View.GONE);
      }
    }
  }

  public void clearFolderCache(String folderId) {
    // A folder entry holding only its id is enough to build the browse request. It uses page 1 and
    // the account's current page size and sort order before removeBtoCache is called on it.
    FsInfo fi = new FsInfo();
    fi.id = folderId;
    fi.entryType = FsInfo.EntryType.Folder;
    BrowseToObject btotarget = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
    btotarget.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
    btotarget.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
    btotarget.removeBtoCache();
  }

  public void hideKeyBoard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // Hiding the keyboard needs a window token, so nothing happens when no view has focus;
    // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly.
    if (getCurrentFocus() != null)
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
}
