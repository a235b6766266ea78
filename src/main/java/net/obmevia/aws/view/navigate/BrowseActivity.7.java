package net.obmevia.aws.view.navigate;

import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.homebox.R;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseActivity extends AWSBaseSherlockActivity implements
        AWSBaseContextMenuListener {
    protected ListView listView;
    public BrowseToObject bto;
    public BrowseVo bv;
    protected boolean useSearch;
    protected InputFileNameDialog inputFileNameDialog;
    protected long uploadFolder = 0;
    private int nowBrowseType;
    private boolean isSameActivity;

    protected void initCreateFolderBt() {
        ImageButton createFolderBt = (ImageButton) findViewById(R.id.CreateFolderBt);
        if (createFolderBt != null) {
            // The button is hidden when no BrowseVo is set yet, as well as for backup, read-only
            // and non-Browse views.
            if (bv != null && !bv.isBackup()
                    && !bv.isReadOnly()
                    && bv.getBrowseType() == BrowseToObject.BrowseType.Browse)
                createFolderBt.setVisibility(View.VISIBLE);
            else
                createFolderBt.setVisibility(View.GONE);
        }
    }

    public void goDefaultShareFolder(final View v) {
        try {

            // closeTour runs only when a view started the call. Calls made from code pass null and
            // leave the tour open.
            if (v != null)
                closeTour();
            // A RemoteException from the service aborts here, before bto is replaced. The catch
            // below ignores it, so the current view and data stay as they were.
            final String defaultShareFolder = ASUSWebstorage.awsInterface
                    .getDefaultShareFolderId();
            final FsInfo fi = new FsInfo();
            fi.id = defaultShareFolder;
            fi.display = getString(R.string.share_with_friends);
            fi.isbackup = "0";
            fi.isReadOnly = false;
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                    ASUSWebstorage.fbPageSize);
            bto.setSort(
                    BrowseToObject.SortBy
                            .getType(ASUSWebstorage.accSetting.browseSort),
                    BrowseToObject.SortDirection
                            .getType(ASUSWebstorage.accSetting.browseSortByDesc));
            bto.setSortDirection(BrowseToObject.SortDirection
                    .getType(ASUSWebstorage.accSetting.browseSortByDesc));
            refreshData();
        } catch (RemoteException e) {
        }
    }

    @Override
    public void createFolderFunction() {

        // Keep this condition the same as in initCreateFolderBt, so the create action runs only
        // where the button is shown: writable, non-backup, plain Browse views.
        if (bv != null && !bv.isBackup()
                && !bv.isReadOnly()
                && bv.getBrowseType() == BrowseToObject.BrowseType.Browse) {
            uploadFolder = 0;
            // The collection root id is not numeric, so it maps to upload folder 0. Any other
            // folder id must parse as a long, or Long.valueOf throws NumberFormatException and no
            // dialog opens.
            if (bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")) {
                uploadFolder = 0;
            } else {
                uploadFolder = Long.valueOf(bv.getBrowseFolderId());
            }

            inputFileNameDialog.showCreateCloudFolderDialog(this, apicfg,
                    (BrowseAdapter) ba, String.valueOf(uploadFolder), null,
                    false);

        }
    }

    public void createCollFolderFunction() {
        // Does nothing until a sync folder id is known. mSyncBtFunction stores that id on apicfg,
        // so this depends on that call having run first.
        if (apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.length() > 0) {
            uploadFolder = Long.parseLong(apicfg.MySyncFolderId);
            inputFileNameDialog
                    .showCreateCollFolderDialog(this, apicfg,
                            (BrowseAdapter) ba, String.valueOf(uploadFolder),
                            null, false);
        }

    }

    @Override
    public void mSyncBtFunction(final View v) {
        toggle();
        setSupportProgress(Window.PROGRESS_END);
        setSupportProgressBarIndeterminate(true);

        isSameActivity = true;
        // Leaving collaboration mode. shareCollaborationBtFunction sets this flag back to true.
        ASUSWebstorage.isCollaborationBrowse = false;
        try {
            // Only here is a NullPointerException from closeTour caught. It is logged and the
            // switch to the sync folder goes on.
            closeTour();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Clears the first-use flag in memory and through OOBEFlagHelper. Every navigation entry
        // point does the same.
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        try {
            if (ba != null) {
                ba = null;

            }
            // The id is kept on apicfg so createCollFolderFunction can later parse it as the
            // parent folder.
            apicfg.MySyncFolderId = ASUSWebstorage.awsInterface
                    .getMySyncFolderId();

            final FsInfo fi = new FsInfo();
            fi.id = apicfg.MySyncFolderId;
            fi.display = getString(R.string.navigate_root_my_syncfolder);
            fi.isbackup = "0";
            fi.isReadOnly = false;
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                    ASUSWebstorage.fbPageSize);
            bto.setSort(
                    BrowseToObject.SortBy
                            .getType(ASUSWebstorage.accSetting.browseSort),
                    BrowseToObject.SortDirection
                            .getType(ASUSWebstorage.accSetting.browseSortByDesc));
            bto.setSortDirection(BrowseToObject.SortDirection
                    .getType(ASUSWebstorage.accSetting.browseSortByDesc));
            // The empty-view texts are set before refreshData so an empty result shows the
            // sync-folder messages.
            changeEmptyView(
                    R.id.s_browse_empty_img,
                    LinearLayout.VISIBLE,
                    R.id.s_browse_empty_txt1,
                    getString(R.string.common_folder_no_item_found),
                    R.id.s_browse_empty_txt2,
                    getString(R.string.mysyncfolder_common_no_item_found));
            refreshData();
        } catch (RemoteException e) {

        }
    }

    @Override
    public void mBackupBtFunction(final View v) {
        toggle();
        setSupportProgress(Window.PROGRESS_END);
        setSupportProgressBarIndeterminate(true);
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;

        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        final FsInfo fi = new FsInfo();
        fi.id = "system.backup.root";
        fi.display = getString(R.string.navigate_root_my_backups);
        // Unlike the other roots, the backup root is marked as backup ("1") and read-only.
        fi.isbackup = "1";
        fi.isReadOnly = true;
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                ASUSWebstorage.fbPageSize);
        bto.setSort(BrowseToObject.SortBy
                .getType(ASUSWebstorage.accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        bto.setSortDirection(BrowseToObject.SortDirection
                .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, LinearLayout.GONE,
                R.id.s_browse_empty_txt1,
                getString(R.string.backup_folder_null), R.id.s_browse_empty_txt2,
                "");
        refreshData();
    }

    @Override
    public void mCollectionBtFunction(final View v) {
        toggle();
        setSupportProgress(Window.PROGRESS_END);
        setSupportProgressBarIndeterminate(true);
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;

        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        final FsInfo fi = new FsInfo();
        // This is the same id that createFolderFunction maps to upload folder 0.
        fi.id = "system." + apicfg.packageDisplay + ".home.root";
        fi.display = getString(R.string.navigate_root_my_collections);
        fi.isbackup = "0";
        fi.isReadOnly = false;
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                ASUSWebstorage.fbPageSize);
        bto.setSort(BrowseToObject.SortBy
                .getType(ASUSWebstorage.accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        bto.setSortDirection(BrowseToObject.SortDirection
                .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, LinearLayout.VISIBLE,
                R.id.s_browse_empty_txt1,
                getString(R.string.common_folder_no_item_found),
                R.id.s_browse_empty_txt2, "");
        refreshData();
    }

    @Override
    public void tagBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        super.tagBtFunction(v);
    }

    @Override
    public void recentChangedBtFunction(final View v) {
        toggle();
        setSupportProgress(Window.PROGRESS_END);
        setSupportProgressBarIndeterminate(true);
        // menuResource is reset before invalidateOptionsMenu, so the rebuilt options menu uses the
        // reset value.
        menuResource = -1;
        invalidateOptionsMenu();
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        // Recent changes is built from a browse type, not a folder, so there is no FsInfo and the
        // title is set directly.
        this.bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
                BrowseToObject.BrowseType.RecentChanges);
        this.bto.setBrowseName(getString(R.string.home_recent_changes));
        // Paging is off. One fixed page of 20 items is fetched, where folder views use the
        // configured page size.
        bto.setBrowsePaging(false, 1, 20);
        getSupportActionBar().setTitle(this.bto.getBrowseName());
        // Search is turned off only for this view. The folder views above turn it on.
        useSearch = false;
        bto.setSort(
                BrowseToObject.SortBy
                        .getType(ASUSWebstorage.accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, LinearLayout.GONE,
                R.id.s_browse_empty_txt1,
                getString(R.string.recent_changed_empty),
                R.id.s_browse_empty_txt2, "");
        refreshData();
    }

    public void recentUploadBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        this.bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
                BrowseToObject.BrowseType.RecentUpload);
        this.bto.setBrowseName(getString(R.string.home_recent_uploads));
        bto.setBrowsePaging(false, 1, 20);
        getSupportActionBar().setTitle(this.bto.getBrowseName());
        bto.setSort(
                BrowseToObject.SortBy
                        .getType(ASUSWebstorage.accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        refreshData();
    }

    @Override
    public void shareCollaborationBtFunction(final View v) {
        // The flag is set before the new activity starts so that activity sees collaboration mode.
        ASUSWebstorage.isCollaborationBrowse = true;
        startActivity(new Intent().setClass(this,
                CollaborationBrowseActivity.class));

    }

    @Override
    public void allSharesBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        this.bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
                BrowseToObject.BrowseType.AllShares);
        this.bto.setBrowseName(getString(R.string.home_all_shares));
        // All shares fetches a single page of up to 100 items.
        bto.setBrowsePaging(false, 1, 100);
        getSupportActionBar().setTitle(this.bto.getBrowseName());
        bto.setSort(
                BrowseToObject.SortBy
                        .getType(ASUSWebstorage.accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(ASUSWebstorage.accSetting.browseSortByDesc));
        refreshData();
    }

    public void saveSearchBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        new GoSavedSearchTask(this, ASUSWebstorage.getApiCfg("0"), true)
                .execute(null, (Void[]) null);
    }

    public void searchData(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        ASUSWebstorage.goSearch(this);
    }

    public void refreshData(final View v) {
        refreshData();
    }

    public void createNewFunction(final View v) {
        showCreateNewItem();
    }

    public void uploadFunction(final View v) {
        fileUploadFunction();
    }

    @Override
    public void goAppsBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        super.goAppsBtFunction(v);
    }

    @Override
    public void goEbookBtFunction(final View v) {
        closeTour();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        super.goEbookBtFunction(v);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Stops the adapter's image download thread and asks for a GC to free memory under
        // pressure.
        ba.imageDownloader.stopLoadingThread();
        System.gc();
    }

    protected void setFoolProofingView() {
    }

    protected void setInitContentView() {
        setContentView(R.layout.s_browse);
        listView = (ListView) findViewById(R.id.s_browse_list);
        // The All shares button is hidden when the package features disable public shares. Each
        // link in the chain is null-checked, so missing settings leave the button as it is.
        if (ASUSWebstorage.accSetting != null
                && ASUSWebstorage.accSetting.packageFeatureList != null
                && ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare == 0
                && findViewById(R.id.allSharesBt) != null)
            findViewById(R.id.allSharesBt).setVisibility(View.GONE);

        // -514 is the browse type code whose empty view shows the recent-changes message
        if (nowBrowseType == -514) {
            changeEmptyView(R.id.s_browse_empty_img, LinearLayout.GONE,
                    R.id.s_browse_empty_txt1,
                    getString(R.string.recent_changed_empty),
                    R.id.s_browse_empty_txt2, "");
        }
    }

}
