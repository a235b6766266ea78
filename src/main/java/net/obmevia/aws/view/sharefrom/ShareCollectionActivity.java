/*
 * Shows the user's saved shares as a list and lets them open, download, rename or remove an entry,
 * or add a new one by typing a share code. Each load runs through refreshData, which builds a
 * first-page share-collection request and starts a BrowseToTask. That task's callbacks either fill
 * the list (successBrowseDisplay), show an empty list (failBrowseDisplay), or renew the token and
 * reload (renewToken). A typed share code is sorted by its character set, converted if needed, and
 * resolved by GetShortToLongSharecodeTask before SharedBrowseActivity is opened. A static context
 * field is shared with the dialogs and tasks, and it is set again in onCreate and each time
 * switchSpaceDisplay runs.
 */
package net.obmevia.aws.view.sharefrom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.sharecode.NewShortenURL;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.homebox.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.FolderRemoveTask;
import net.obmevia.aws.ansytask.GetShortToLongSharecodeTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.RequestTokenTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.ShareCollection;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.AccInfo;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.utility.ShareCodeTransfer;
import net.obmevia.utility.SimpleAES;

public class ShareCollectionActivity extends AWSBaseSherlockActivity {
    private static final String TAG = ShareCollectionActivity.class.getSimpleName();
    private final boolean TESTFLAG = false;
    /**
     * Static, so dialogs and tasks can reach it after creation. onCreate sets it and
     * switchSpaceDisplay sets it again on every resume, so it points at the instance most recently
     * shown.
     */
    static Context ctx = null;
    private ListView listView = null;
    private FolderBrowseHandler fbHandler = null;
    /**
     * At most one browse runs from here at a time, because refreshData cancels any running task
     * before it starts a new one.
     */
    private BrowseToTask browseToTask = null;
    private BrowseToObject bto = null;
    private BrowseVo bv = null;
    /**
     * Its refreshAdapterData hook is overridden in onCreate, so a finished rename reloads this
     * list.
     */
    private InputFileNameDialog inputFileNameDialog;

    private QuickAction mQuickAction = null;
    private ImageView searchBt, newBt, refreshBt, uploadBt, addShareBt;
    /**
     * These are built in onCreate before initActionIcon runs, because initActionIcon adds them to
     * the QuickAction and would otherwise add nulls.
     */
    ActionItem searchItem = null, addShareItem = null;

    SharedPreferences mPrefs;

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // A browse still running would later call successBrowseDisplay or failBrowseDisplay on a
        // destroyed activity, so it is cancelled here.
        if (browseToTask != null && !browseToTask.isCancelled()) {
            browseToTask.cancel(true);
        }
        // ctx is cleared only when it still points at this instance, so a newer instance that has
        // already taken over keeps its context.
        if (ctx == this) {
            ctx = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ctx = this;

        setContentView(R.layout.s_browse);

        // Title
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        // Empty view
        setEmptyViewResource(R.id.s_browse_empty_msg_block);
        // The list's empty view shows a single "no item found" line, and the second text line is
        // blanked.
        View emptyView = getEmptyMsgView();
        ((TextView) emptyView.findViewById(R.id.s_browse_empty_txt1))
                .setText(R.string.saved_share_common_no_item_found);
        ((TextView) emptyView.findViewById(R.id.s_browse_empty_txt2)).setText("");

        // The All Shares button is hidden only when the account's package reports
        // enableCreatePublicShare as 0 and the layout contains the button. A missing setting
        // leaves the button visible.
        if (ASUSWebstorage.accSetting != null && ASUSWebstorage.accSetting.packageFeatureList != null && ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare == 0 && findViewById(R.id.allSharesBt) != null) {
           findViewById(R.id.allSharesBt).setVisibility(View.GONE);
        }

        // QuickAction add item
        Drawable searchImg = getResources().getDrawable( R.drawable.action_search );
        // Each action item reuses a view id as its action id, so the QuickAction listener can
        // dispatch on R.id.searchBt and R.id.getShareBt.
        searchItem = new ActionItem(R.id.searchBt, searchImg);
        Drawable addShareImg = getResources().getDrawable(R.drawable.icon_sharecord );
        addShareItem = new ActionItem(R.id.getShareBt, addShareImg);

        // Area "0" holds the config of the signed-in user. Later calls on this screen pass it, or
        // fetch it again by the same key.
        apicfg = ASUSWebstorage.getApiCfg("0");

        // If the config, user id, token or either service interface is missing, the user is sent
        // to the splash screen.
        if(apicfg==null || apicfg.userid==null || apicfg.userid.trim().length()==0 || apicfg.getToken()==null || ASUSWebstorage.awsInterface==null || ASUSWebstorage.downloadInterface==null){
            ASUSWebstorage.goSplash(ctx);
        }

        listView = (ListView) findViewById(R.id.s_browse_list);
        getSupportActionBar().setTitle(R.string.saved_share);

        // Initial List
        initList();

        initActionIcon();

        inputFileNameDialog = new InputFileNameDialog()
        {
            @Override
            protected void refreshAdapterData()
            {
                ShareCollectionActivity.this.refreshData();
            }

        };

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The list is reloaded on every resume, not only after creation. Renames, removals or
        // additions made on other screens therefore show when the user comes back.
        refreshData();

        switchSpaceDisplay();

    }

    private void refreshData()
    {

        if(browseToTask!=null && !browseToTask.isCancelled()){
            browseToTask.cancel(true);
        }

        // A share-collection request for page 1 with the configured page size. Because the page is
        // 1, successBrowseDisplay always builds a fresh adapter for this result.
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
                BrowseToObject.BrowseType.ShareCollection);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                ASUSWebstorage.fbPageSize);
        // Sort field and direction come from the area-0 user's account settings, so the list
        // follows the same order the user chose for browsing.
        bto.setSort(
                BrowseToObject.SortBy.getType(ASUSWebstorage.getAccSetting( ASUSWebstorage.getApiCfg("0").userid ).browseSort),
                BrowseToObject.SortDirection.getType(ASUSWebstorage.getAccSetting( ASUSWebstorage.getApiCfg("0").userid ).browseSortByDesc));

        // Only the result callbacks are overridden, and progress updates are ignored. An auth
        // failure does not show an error, but goes into a token renewal and a reload.
        browseToTask = new BrowseToTask(ctx, bto, null) {

            @Override
            protected void onProgressUpdate(Integer... values) {

            }

            @Override
            protected void onSuccessRtn(BrowseVo _bv) {
                super.onSuccessRtn(_bv);
                successBrowseDisplay(_bv);
            }

            @Override
            protected void onFailRtn(BrowseVo _bv) {
                super.onFailRtn(_bv);
                failBrowseDisplay(_bv);
            }

            @Override
            protected void onFailAuth() {
                renewToken();
            }

        };

        browseToTask.execute(null, (Void[]) null);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    private void initActionIcon()
    {
        // This runs both from onCreate and after each successful browse. Each call builds a new
        // QuickAction, which replaces the old one together with its listener.
        findViewById(R.id.nonMultiSelectFunction).setVisibility(View.VISIBLE);
        searchBt = (ImageView) findViewById(R.id.searchBt);
        newBt = (ImageView) findViewById(R.id.newBt);
        uploadBt = (ImageView) findViewById(R.id.uploadBt);
        addShareBt = (ImageView) findViewById(R.id.addShareBt);
        searchBt.setVisibility(View.VISIBLE);
        newBt.setVisibility(View.GONE);
        uploadBt.setVisibility(View.GONE);
        addShareBt.setVisibility(View.VISIBLE);
        // The visible button is hidden, but the QuickAction item with the same id still calls
        // addShareFunction.
        findViewById(R.id.getShareBt).setVisibility(View.GONE); // its getSharedFunction is BrowseActivity's
        // QuickAction
        mQuickAction = new QuickAction(ctx);
        mQuickAction.addActionItem(searchItem);
        mQuickAction.addActionItem(addShareItem);
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                // The fetched item is not used; dispatch relies only on actionId.
                quickAction.getActionItem(pos);

                if (actionId == R.id.searchBt) {
                    searchData(null);

                } else if (actionId == R.id.getShareBt) {

                    addShareFunction(null);

                }
            }
        });
        // The QuickAction button exists only in some layouts. When it is present, the search
        // button is hidden unless the screen is extra-large, because search is then reached
        // through the QuickAction.
        if (findViewById(R.id.quickactionBt) != null) {
            findViewById(R.id.quickactionBt).setVisibility(View.VISIBLE);
            // Search button stays visible only on extra-large screens
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)!=Configuration.SCREENLAYOUT_SIZE_XLARGE)
            {
                searchBt.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {

            // Back is handled here by finishing the activity, and false is returned instead of
            // passing the key to super.
            case KeyEvent.KEYCODE_BACK:

                backFunction(null);
                result = false;
                break;

            default:
                result = super.onKeyDown(keyCode, event);// let the system handle
                // all other key events
                break;
        }

        return result;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        boolean result = false;

        switch (keyCode) {

            // A long press on Back is consumed with false and never reaches super, so it does
            // nothing on this screen.
            case KeyEvent.KEYCODE_BACK:

                result = false;
                break;

            default:
                result = super.onKeyLongPress(keyCode, event);// let the system handle
                // all other key events
                break;
        }

        return result;

    }

    private void initList()
    {

        listView = (ListView) findViewById(R.id.s_browse_list);

        listView.setBackgroundColor(Color.WHITE);

        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Taps are ignored until a browse has produced an adapter with a list.
                if (ba != null && ba.list != null) {

                    FsInfo fi = ba.list.get(position);

                    // Placeholder rows of type NUll, Separate and Process are not openable. Any
                    // other row opens SharedBrowseActivity with the row's raw display string under
                    // "ckey".
                    if (fi.entryType != FsInfo.EntryType.NUll && fi.entryType != FsInfo.EntryType.Separate
                            && fi.entryType != FsInfo.EntryType.Process) {
                       Intent intent=new Intent();
                       intent.setClass(ctx, SharedBrowseActivity.class);
                       intent.putExtra("ckey", ba.list.get(position).display);
                       startActivity(intent);

    				}

                }

            }

        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id)
            {

                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                showShareCollectionContextMenu(position);

                return true;
            }
        });
    }

    @Override
    public void backFunction(View v) {
        finish();
    }

    private void renewToken()
    {
        // A new token is requested with the current config. On success the activity keeps the
        // renewed config and reloads, so the failed browse is retried once with fresh credentials.
        new RequestTokenTask(ctx, apicfg) {

            @Override
            protected void loginFail() {
                super.loginFail();
            }

            @Override
            protected void renewTokenSuccess(ApiConfig _apicfg) {
                super.renewTokenSuccess(_apicfg);
                ShareCollectionActivity.this.apicfg = _apicfg;
                refreshData(null);

            }

        }.execute(null, (Void[]) null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 with RESULT_OK and a data intent is handled. All other results are
        // left to super.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK
                && data != null) {

            byte[] accinfo = data.getByteArrayExtra("AccountInfo");

            // A payload of length 0 or 1 counts as no account info, so it leads to logout and the
            // freeze message.
            if (ASUSWebstorage.loginByMyCloud && accinfo != null && accinfo.length > 1) {
                renewAccountInfo(accinfo);
            } else {
                // If the admin freeze it
                LoginHandler.doLogout(ctx);

                // The dialog's OK button does nothing, and the splash screen is started right
                // after show().
                new AlertDialog.Builder(ctx)
                        .setTitle(R.string.dialog_login_fail_empty_title)
                        .setMessage(R.string.dialog_login_fail_freeze)
                        .setIcon(1)
                        .setPositiveButton(R.string.app_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                    }
                                }).show();
                ASUSWebstorage.goSplash(ctx);
            }

        }

    }

    private void renewAccountInfo(byte[] accinfo) {
        // The byte payload is decoded to a string and then parsed into an ApiConfig for the
        // returned account.
        String userAcc = SimpleAES.decodeFromBytes(accinfo);

        ApiConfig apicfg = AreaApiConfig.getFromString(userAcc);

        if (ASUSWebstorage.DEBUG) {
            Log.d("userAcc", "userid=" + (apicfg != null ? apicfg.userid : null));
        }

        // remove different account
        AccInfo accinf = AccInfoHelper.getAccInfo(ASUSWebstorage.applicationContext);
        // Stored account info is removed when its uid differs from the new user id, compared
        // trimmed and case-insensitive, or when the stored uid is blank. For example, a stored
        // "User1 " and a new "user1" count as the same account and are kept.
        if ((accinf != null && accinf.uid != null
                && accinf.uid.trim().length() > 0 && !accinf.uid.trim()
                .toLowerCase().equals(apicfg.userid.trim().toLowerCase()))
                || (accinf != null && accinf.uid != null && accinf.uid.trim()
                .length() == 0))
            AccInfoHelper.removeAccInfo(ASUSWebstorage.applicationContext);

        // insert account info
        accinf = AccInfoHelper.getAccInfo(ASUSWebstorage.applicationContext);
        AccInfo accInf = new AccInfo(apicfg.userid, apicfg.hashedPwd,
                apicfg.ServiceGateway, apicfg.orgPwd);
        if (accinf == null || accinf.uid == null)
            AccInfoHelper.insertAccInfo(ASUSWebstorage.applicationContext, accInf);

        // save um api config
        ASUSWebstorage.saveApiCfg("0", apicfg);

        refreshData(null);

    }

    protected void showShareCollectionContextMenu(final int position)
    {

        // ba must already hold a list, because this is only reached from a long click on a shown
        // row.
        FsInfo fi = ba.list.get(position);

        String[] itemArray = getResources().getStringArray( R.array.share_collection_long_click);
        TypedArray itemIconArray = getResources().obtainTypedArray( R.array.share_collection_long_click_icon);
        List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();

        // Each menu row's id is its index in the label array. A missing icon entry gives a
        // resource id of -1.
        for (int i = 0; i < itemArray.length; i++) {
            IconContextMenuItem _item = new IconContextMenuItem(getResources(),
                    itemArray[i], itemIconArray.getResourceId(i, -1), i);
            itemList.add(_item);

        }

        IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(ctx, R.layout.s_menu_item,
                itemList);

        String display = fi.display;
        // ShareCollection parses the stored display string, and its getDisplay result is used as
        // the dialog title instead of the raw string.
        ShareCollection sc = new ShareCollection(display);
        AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle( sc.getDisplay() ).setAdapter( tmpAdapter,
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // `which` is the tapped row's position, so the cases follow the resource
                        // array order: 0 opens or downloads, 1 renames, 2 asks to remove. Other
                        // positions do nothing.
                        switch (which) {
                            case 0: {

                                shareDownloadProcess(ctx, apicfg, (BrowseAdapter)ba, position );
                            }
                            break;

                            case 1: {
                                inputFileNameDialog.showSavedSharedRenameDialog(ctx, apicfg, (BrowseAdapter) ba, position);
                            }
                            break;

                            case 2: {

                                showRemoveDialog(ctx, apicfg, (BrowseAdapter)ba,
                                        position);
                            }
                            break;
                        }

                    }

                }).create();

        dialog.show();

    }


    /**
     * Opens a single file in FolderActivity with entryType 0. Nothing happens when the area-0
     * config lacks enableDownloadAndOpen == 1, and a toast is shown when there is no network.
     */
    private void downloadFile(final Context ctx, final ApiConfig apicfg,
                              final int area, final long entryId, final String entryDisplay) {

        ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");
        if (_apicfg != null && _apicfg.enableDownloadAndOpen == 1) {
            if(ASUSWebstorage.haveInternet()){
                Intent intent = new Intent();
                intent.putExtra("savedisplay", entryDisplay);
                intent.putExtra("fi.entryType", 0);//File
                intent.putExtra("fi.id", entryId);
                intent.putExtra("fi.area", area);

                intent.setClass(ctx, FolderActivity.class);
                startActivity(intent);
            } else {
                AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Same flow as downloadFile, but sends entryType 1 so FolderActivity treats the entry as a
     * folder.
     */
    private void folderDownloadProcess(final Context ctx, final ApiConfig apicfg,
                                       final int area, final long entryId, String entryDisplay) {


        ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");
        if (_apicfg != null && _apicfg.enableDownloadAndOpen == 1) {
            if(ASUSWebstorage.haveInternet()){

                Intent intent = new Intent();
                intent.putExtra("savedisplay", entryDisplay);
                intent.putExtra("fi.id", entryId);
                intent.putExtra("fi.entryType", 1);//Folder
                intent.putExtra("fi.area", area);

                intent.setClass(ctx, FolderActivity.class);
                startActivity(intent);

                } else {
                AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
        }

    }

    private void showRemoveDialog(final Context ctx, final ApiConfig apicfg,
                                  final BrowseAdapter ba, final int position) {

        // The confirmation message fills the parsed display name into the format string, so the
        // raw stored string is never shown.
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.long_click_delete)
                .setMessage(
                        String.format(
                                ctx.getString( R.string.dialog_delete_confirm), (new ShareCollection( ba.list.get(position).display ) .getDisplay()) ) )
                .setNegativeButton(ctx.getResources().getText( R.string.app_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        })
                .setPositiveButton(ctx.getResources().getText(R.string.app_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // The adapter and position go to FolderRemoveTask along with the
                                // entry id, so the task has the row it is removing.
                                new FolderRemoveTask(ctx, apicfg,
                                        ba.getItem(position).id, ba, position)
                                        .execute(null, (Void[]) null);

                            }
                        }).create().show();

    }

    public void showQuickAction(View v) {
        // The menu shown is whichever QuickAction the latest initActionIcon call built.
        mQuickAction.show(v);
    }

    private void successBrowseDisplay(BrowseVo _bv) {

        // The action icons are rebuilt on each successful load, which also resets their
        // visibility.
        initActionIcon();
        bv = _bv;

        getSupportActionBar().setTitle(R.string.saved_share);

        // A result is treated as a first page when a Browse or ShareCollection result has page 1,
        // or a Search result has offset 0. In that case a new adapter replaces the old one. Any
        // later page swaps the list into the existing adapter. For example, page 1 rebuilds, while
        // page 2 only calls notifyDataSetChanged.
        if (((_bv.getBrowseType() == BrowseToObject.BrowseType.Browse || _bv
                .getBrowseType() == BrowseToObject.BrowseType.ShareCollection) && _bv
                .getBrowsePage() == 1)
                || (_bv.getBrowseType() == BrowseToObject.BrowseType.Search && _bv
                .getSearchOffset() == 0)) {

            ba = new BrowseAdapter(ctx,
                    R.layout.s_browse_item, _bv.getFsInfos(), apicfg, false, false);
            setListAdapter(listView, ba,
                    getEmptyMsgView());

        } else {

            // This branch needs an earlier first-page result to have created ba.
            ba.list = _bv.getFsInfos();
            ba.notifyDataSetChanged();

        }

    }

    private void failBrowseDisplay(BrowseVo _bv) {

        // Only share-collection failures clear the list. An empty adapter is set so the "no item
        // found" view appears instead of stale rows.
        if (_bv.getBrowseType() == BrowseToObject.BrowseType.ShareCollection) {
            setListAdapter(
                    listView,
                    new BrowseAdapter(ctx, R.layout.s_browse_item,
                            new LinkedList<FsInfo>(), apicfg, false, false),
                    getEmptyMsgView());
        }

    }

    private void shareDownloadProcess(final Context ctx,
                                      final ApiConfig apicfg, BrowseAdapter ba, final int position) {

        // The network is checked here, before the stored display string is parsed.
        if(ASUSWebstorage.haveInternet()){

            Intent intent = new Intent();
            FsInfo fi = ba.list.get(position);
            // Area, entry id, entry type and name all come from parsing the row's display string,
            // not from other FsInfo fields.
            ShareCollection shareCollection = new ShareCollection(fi.display);
            final int area = shareCollection.getArea();
            final long entryId = shareCollection.getEntryId();
            final FsInfo.EntryType entryType = shareCollection.getEntryType();
            final String entryDisplay = shareCollection.getDisplay();

            // Only Folder and File entries are acted on, and any other parsed type is ignored. The
            // config is fetched by the entry's own area, while the helpers check the area-0
            // config.
            if (entryType == FsInfo.EntryType.Folder) {
                ApiConfig apiConfig = ASUSWebstorage.getApiCfg(String.valueOf(area));
                folderDownloadProcess(ctx, apiConfig, area, entryId, entryDisplay);
            } else if (entryType == FsInfo.EntryType.File) {
                ApiConfig apiConfig = ASUSWebstorage.getApiCfg(String.valueOf(area));
                downloadFile(ctx, apiConfig, area, entryId, entryDisplay);
            }

        } else {
            AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }

    }

    private void switchSpaceDisplay() {
        // Without local settings, both buttons keep their layout visibility. Each button is also
        // optional in the layout. A flag of 0 hides a button, and any other value shows it.
        if (ASUSWebstorage.getLocalSetting() != null) {
            Button mBackupBt = (Button) findViewById(R.id.mBackupBt);
            Button mCollectionBt = (Button) findViewById(R.id.mCollectionBt);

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

        // ctx is set back to this instance on every resume, so shared callers use the activity
        // that is now in front.
        ctx = ShareCollectionActivity.this;

    }

    public void addShareFunction(View v) {
        // The share-code box is offered only with a network connection, because the code must be
        // resolved on the server.
        if(ASUSWebstorage.haveInternet()){
            popAddShareBox();
        } else {
            AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }

    private void popAddShareBox() {
        AlertDialog.Builder adbBuilder = new AlertDialog.Builder(ctx);
        adbBuilder.setTitle(R.string.enter_share_code_popup_title);

        adbBuilder.setMessage(R.string.enter_share_code_popup_phrase);

        final EditText editName = new EditText(ctx);
        editName.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Characters are capitalised as typed, which matches the uppercase-letter share-code form.
        editName.setInputType( InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        editName.setSingleLine(true);
        editName.setHint(R.string.enter_share_code_input);

        adbBuilder.setNegativeButton( ctx.getResources().getText(R.string.dialog_upload_cancel_butt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Dismiss
                    }
                });
        adbBuilder.setPositiveButton(ctx.getResources().getText(R.string.Btn_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Surrounding spaces are trimmed. An empty entry matches neither pattern,
                        // because both need at least one character, so it shows the invalid-code
                        // toast.
                        String shareCode12 = editName.getEditableText().toString().trim();

                        // Input made only of digits, '*' and '#' is converted with sb12ToSb65
                        // before lookup. Input whose uppercase form uses only the second pattern's
                        // characters is sent as uppercase. Anything else, including mixed input
                        // such as "12A", is rejected.
                        if (shareCode12.matches("^[0-9\\*#]+$"))
                        {

                            ShareCodeTransfer sct = new ShareCodeTransfer();
                            inputShortSharecodeAction( sct.sb12ToSb65(shareCode12) );

                        }
                        else if ( shareCode12.toUpperCase().matches("^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$") )

                        {
                            inputShortSharecodeAction( shareCode12.toUpperCase() );

                        }
                        else
                        {
                            AWSToast.makeText( ctx.getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        adbBuilder.setView(editName);

        AlertDialog dialog = adbBuilder.create();
        dialog.show();
    }

    private void inputShortSharecodeAction( String shortSharecode )
    {

        // The listener's callbacks run once the short code has been resolved. On success, result
        // must be a list with a ToNormalFormResponse at index 0 and a GetInfoBySharecodeResponse
        // at index 1.
        AsynTaskListener listener = new AsynTaskListener() {

            @Override
            public void taskSuccess(Object tag, Object result) {

                ArrayList<ApiResponse> response = (ArrayList<ApiResponse>) result;

                String fId = (( GetInfoBySharecodeResponse ) response.get(1)).getEntryId();
                String area = (( ToNormalFormResponse ) response.get(0)).getServiceArea();
                String fType = (( GetInfoBySharecodeResponse ) response.get(1)).getEntryType();

                Intent intent = new Intent();
                // The entry id, service area and entry type are parsed as longs and encoded into
                // one share code for SharedBrowseActivity. Any non-numeric value makes parseLong
                // throw.
                intent.putExtra("inputShareCode", NewShortenURL.shortenURLenc(Long.parseLong(fId),Long.parseLong(area),Long.parseLong(fType)));
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed from the callback even if it runs
                // outside an activity task.
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                intent.setClass( ctx, SharedBrowseActivity.class);
                startActivity(intent);
            }

            @Override
            public void taskFail(Object tag) {


                AWSToast.makeText( ctx.getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();

            }

            @Override
            public void taskOtherProblem(Object tag, Object result) {

                // Here result is taken as the raw code string and sorted again by the same two
                // patterns. A matching code opens SharedBrowseActivity directly without server
                // details, and a code matching neither is silently dropped.
                if( ( ( String ) result ).matches("^[0-9\\*#]+$") ) {
                    ShareCodeTransfer sct = new ShareCodeTransfer();
                    String sbl65ShareCode = sct.sb12ToSb65( ( String ) result );
                    Intent intent = new Intent();
                    intent.putExtra("inputShareCode", sbl65ShareCode);
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    intent.setClass( ctx, SharedBrowseActivity.class);
                    startActivity(intent);

                } else if ( ( ( String ) result ).toUpperCase().matches("^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$") ) {
                    Intent intent = new Intent();
                    intent.putExtra("inputShareCode", ( ( String ) result ).toUpperCase() );
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    intent.setClass( ctx, SharedBrowseActivity.class);
                    startActivity(intent);

                }

            }
        };


        // The activity itself is passed as the task's context, together with the area-0 config
        // held by this screen.
        GetShortToLongSharecodeTask gsltslTask = new GetShortToLongSharecodeTask(this, apicfg, shortSharecode, listener, true);
        gsltslTask.execute(null, (Void[]) null);

    }

    /**
     * View-taking overload for layout click handlers and for the token and account renewals, which
     * pass null.
     */
    public void refreshData(View v)
    {
        refreshData();
    }

    /**
     * Left empty because initActionIcon hides the new and upload buttons on this screen.
     */
    public void createNewFunction(View v) {
    }

    public void uploadFunction(View mView) {
    }

    @Override
    public void allSharesBtFunction(View mView) {
        // Each navigation button starts a task with the current area-0 config. The task handles
        // moving to the target list.
        GoAllSharesTask goAllSharesTask = new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true);
        goAllSharesTask.execute(null, (Void[]) null);

    }

    public void saveSearchBtFunction(View mView) {
        GoSavedSearchTask goSavedSearchTask = new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true);
        goSavedSearchTask.execute(null, (Void[]) null);
    }

    @Override
    public void recentChangedBtFunction(View mView) {
        GoRecentChangesTask grcTask = new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true);
        grcTask.execute(null, (Void[]) null);

    }

    public void recentUploadBtFunction(View mView) {
        GoRecentUploadFilesTask grcuTask = new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true);
        grcuTask.execute(null, (Void[]) null);

    }

    public void searchData(View v) {

        ASUSWebstorage.goSearch(ctx);
    }

    /**
     * The user is already on the saved-shares screen, so its button only reloads the list.
     */
    @Override
    public void shareCollectionBtFunction(View mView) {
        refreshData();
    }

    @Override
    protected void setMenuResource() {
        menuResource = R.menu.search_menu;
    }

    /**
     * The base class handles the item first, and then this screen adds refresh and share-code
     * entry for its own menu ids.
     */
    @Override
    protected void actionMenuItem(int itemId) {
        super.actionMenuItem(itemId);
        if (itemId == R.id.menu_refresh) {
            refreshData();
        } else if (itemId == R.id.menu_input_sharecode) {
            addShareFunction(null);
        }
    }

    @Override
    protected void setOrgMenuResource() {
        // The same search menu is used for both menu resources.
        orgMenuRes = R.menu.search_menu;

    }
}
