package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;
import java.util.ArrayList;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.MarkTask;
import net.obmevia.aws.ansytask.SetDefaultUploadFolderTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.ShareEarlyTypeFunctionHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.vo.AclVo;
import net.obmevia.aws.vo.BrowseVo;

/**
 * Browse screen for one folder or for a virtual list (all shares, recent changes, recent uploads),
 * and the listener for the context menu actions on its entries.
 */
public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener {

protected InputFileNameDialog inputFileNameDialog;
protected ListView listView;

private boolean updateOffline = false;

private FolderBrowseHandler fbHandler;

public BrowseToObject bto;
public BrowseVo bv;
protected boolean isCircle;

private BrowseToTask browseTask;

private int browseType = -1;
private boolean lBusy = false;

/**
 * Builds the adapter before the first load so the list has its empty view, wires the rename dialog
 * callbacks, then starts a browse only when the handler reports no error. With any error, no
 * browse task runs.
 */
protected void setInitBrowseFolder() {
    ba = new BrowseAdapter(this, Res.layout.s_browse_item, ASUSWebstorage.processList, apicfg, true, isCircle);
    ((BrowseAdapter) ba).setBto(bto);
    setListAdapter(listView, ba, getEmptyMsgView(), true);

    inputFileNameDialog = new InputFileNameDialog() {
        @Override
        protected void refreshAdapterData() {
            BrowseActivity.this.refreshData();
        }

        @Override
        protected void processFinish() {
            BrowseActivity.this.renameFinish();
        }

        @Override
        protected void folderRenameFinish() {
            super.folderRenameFinish();
            if (BrowseActivity.this.bto != null) BrowseActivity.this.bto.removeBtoCache();
        }

        @Override
        protected void newCollCreateFinish(long createFolderId) {
            super.newCollCreateFinish(createFolderId);
            BrowseActivity.this.showFirstCollCreateFunction(createFolderId);
        }
    };

    fbHandler = new FolderBrowseHandler(this, apicfg, ownerId, privilege);
    // Any non-empty errMsg stops the set-up. A code not matched below shows nothing and leaves the
    // screen without a listing.
    if (fbHandler.errMsg.length() > 0) {
        if (fbHandler.errMsg.equals("err.login.fail")) {
            new AlertDialog.Builder(this)
                    .setTitle(Res.string.dialog_login_fail_empty_title)
                    .setMessage(Res.string.dialog_na_server)
                    .setIcon(1)
                    .setPositiveButton(
                            Res.string.app_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).show();
        } else if (fbHandler.errMsg.equals("err.login.reject")) {
            // Logs out before the dialog, and goSplash runs right after show, so the OK button has
            // nothing left to do.
            LoginHandler.doLogout(BrowseActivity.this);
            new AlertDialog.Builder(this)
                    .setTitle(Res.string.dialog_login_fail_empty_title)
                    .setMessage(Res.string.dialog_login_fail_authen)
                    .setIcon(1)
                    .setPositiveButton(Res.string.app_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
            ASUSWebstorage.goSplash(BrowseActivity.this);
        } else if (fbHandler.errMsg.equals("err.connect")) {
            new AlertDialog.Builder(this)
                    .setTitle(Res.string.dialog_login_fail_empty_title)
                    .setMessage(Res.string.dialog_na_server)
                    .setIcon(1)
                    .setPositiveButton(
                            Res.string.app_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).show();
        } else if (fbHandler.errMsg.equals("err.login.freeze")) {
            // Same order as the reject case: log out, show the dialog, then leave for the splash
            // screen.
            LoginHandler.doLogout(this);
            new AlertDialog.Builder(this)
                    .setTitle(Res.string.dialog_login_fail_empty_title)
                    .setMessage(Res.string.dialog_login_fail_freeze)
                    .setIcon(1)
                    .setPositiveButton(
                            Res.string.app_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
            ASUSWebstorage.goSplash(this);
        }
        // TODO other login fail
    } else {
        // browseType starts at -1, which matches none of the three virtual types, so this folder
        // branch is the default.
        if (browseType != BrowseToObject.BrowseType.AllShares.getInt() &&
                browseType != BrowseToObject.BrowseType.RecentChanges.getInt() &&
                browseType != BrowseToObject.BrowseType.RecentUpload.getInt()) {
            String fromwhere = getIntent().getStringExtra("FromWhere");
            if (fromwhere == null) {
            }
            FsInfo fi = new FsInfo();

            if (getIntent().getStringExtra("fi.id") != null) {
                fi.id = getIntent().getStringExtra("fi.id");
                // browseId stays 0 when fi.id is not numeric, so such ids fall through to hiding
                // the up button.
                int browseId = 0;
                try {
                    browseId = Integer.valueOf(fi.id);
                } catch (Exception e) {
                }
                // The home root only changes its empty view; the up button is left as it was.
                if (fi.id.equals("system." + apicfg.packageDisplay + ".home.root")) {
                    changeEmptyView(Res.id.s_browse_empty_img, View.VISIBLE,
                            Res.id.s_browse_empty_txt1, getString(Res.string.common_folder_no_item_found),
                            Res.id.s_browse_empty_txt2, "");
                } else if (!fi.id.equals(apicfg.MySyncFolderId)
                        && !fi.id.startsWith("system.")
                        && (browseId > 0)) {
                    // Up navigation is offered only for plain numeric folders that are not
                    // MySyncFolderId or a system id, and never in circle mode.
                    if (!this.isCircle) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
            if (getIntent().getStringExtra("fi.display") != null)
                fi.display = getIntent().getStringExtra("fi.display");
            if (getIntent().getStringExtra("fi.isbackup") != null) {
                fi.isbackup = getIntent().getStringExtra("fi.isbackup");
                // Backup folders hide the empty image and show a backup-specific message.
                if (fi.isbackup.equals("1")) {
                    changeEmptyView(R.id.s_browse_empty_img, View.GONE,
                            R.id.s_browse_empty_txt1, getString(Res.string.backup_folder_null),
                            R.id.s_browse_empty_txt2, "");
                }
            }
            fi.isReadOnly = getIntent().getBooleanExtra("fi.isReadOnly", false);
            ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
            bto = new BrowseToObject(apiCfg, fi);
            // Folder listings page by the global setting starting at page 1; the virtual lists
            // below use fixed unpaged sizes: 100 for all shares, 20 for the recent lists.
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            // A bad stored sort setting is swallowed, so the listing keeps the BrowseToObject
            // default sort.
            try {
                bto.setSort(
                        BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                        BrowseToObject.SortDirection.getType(
                                ASUSWebstorage.accSetting.browseSortByDesc));
            } catch (Exception ex) {
            }

        } else {
            ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
            BrowseToObject.BrowseType type = BrowseToObject.BrowseType.getType(browseType);
            bto = new BrowseToObject(apiCfg, type);
            if (browseType == BrowseToObject.BrowseType.AllShares.getInt()) {
                bto.setBrowseName(getString(Res.string.home_all_shares));
                bto.setBrowsePaging(false, 1, 100);
            } else {
                if (browseType == BrowseToObject.BrowseType.RecentChanges.getInt()) {
                    bto.setBrowseName(getString(Res.string.home_recent_changes));
                } else {
                    bto.setBrowseName(getString(Res.string.home_recent_uploads));
                }
                bto.setBrowsePaging(false, 1, 20);

            }
            // The circle sub title replaces the list name only when the browsed id equals the
            // circle_folder_id extra.
            if (getIntent().getStringExtra("circle_folder_id") != null &&
                    bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))) {
                getSupportActionBar().setTitle(Res.string.home_circle_sub);
            } else
                getSupportActionBar().setTitle(bto.getBrowseName());
            try {
                bto.setSort(
                        BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                        BrowseToObject.SortDirection.getType(
                                ASUSWebstorage.accSetting.browseSortByDesc));
            } catch (Exception ex) {
            }
        }
        // Cancels the running browse so an older result cannot overwrite this listing.
        if (browseTask != null && !browseTask.isCancelled())
            browseTask.cancel(true);
        updateOffline = false;
        browseTask = new BrowseToTask(this, bto, null, true, ownerId, privilege) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                // Progress 0 rebuilds the title and adapter for this bto and marks the list busy;
                // any other value clears lBusy.
                if (values[0] == 0) {
                    if (getIntent().getStringExtra("circle_folder_id") != null &&
                            BrowseActivity.this.bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))) {
                        getSupportActionBar().setTitle(Res.string.home_circle_sub);
                    } else
                        getSupportActionBar().setTitle(BrowseActivity.this.bto.getBrowseName());
                    ba = new BrowseAdapter(BrowseActivity.this, Res.layout.s_browse_item, ASUSWebstorage.processList, BrowseActivity.this.apicfg, true, BrowseActivity.this.isCircle);
                    ((BrowseAdapter) ba).setBto(BrowseActivity.this.bto);
                    setListAdapter(listView, ba, getEmptyMsgView());
                    lBusy = true;
                } else {
                    lBusy = false;
                }
            }

            @Override
            protected void onSuccessRtn(BrowseVo _bv) {
                super.onSuccessRtn(_bv);
                successBrowseDisplay(_bv, true);
                // Only the initial load calls successByInitCacheBrowse; doBrowseTask does not.
                successByInitCacheBrowse();
            }

            @Override
            protected void onFailRtn(BrowseVo _bv) {
                super.onFailRtn(_bv);
                failBrowseDisplay(_bv);
            }

            @Override
            protected void onFailAuth() {
                // An auth failure renews the token instead of showing the failure display.
                renewToken();
            }
        };
        browseTask.execute(null, (Void[]) null);
    }
}

@Override
public void contextMenuActionPerform(int imgRes, String txtRes, final int position) {
    // A position of -1 leaves fi null, so the versions, delete, share and message branches need a
    // real position.
    FsInfo fi = null;
    if (position != -1)
        fi = ba.list.get(position);
    if (imgRes == Res.drawable.icon_menu_download) {
        folderDownloadProcess(this, apicfg, ((BrowseAdapter) ba), position);
    } else if (imgRes == Res.drawable.icon_menu_versions) {
        Intent versionHistoryIntent = new Intent(this, FileHistoryActivity.class);
        versionHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        versionHistoryIntent.putExtra("fileId", fi.id);
        versionHistoryIntent.putExtra("area", 0);
        versionHistoryIntent.putExtra("fileName", fi.display);
        startActivity(versionHistoryIntent);
    } else if (imgRes == Res.drawable.icon_menu_star || imgRes == Res.drawable.icon_star_off) {
        new MarkTask(this, apicfg, ba, position).execute(null,
                (Void[]) null);
    } else if (imgRes == Res.drawable.icon_menu_sharelink) {
        ShareEarlyTypeFunctionHandler function = new ShareEarlyTypeFunctionHandler(this, apicfg, ba);
        function.goShareFunction(position);
    } else if (imgRes == Res.drawable.icon_menu_default) {
        new SetDefaultUploadFolderTask(this, apicfg, ((BrowseAdapter) ba), position).execute(null,
                (Void[]) null);
    } else if (imgRes == Res.drawable.icon_menu_edit) {
        inputFileNameDialog.showCloudFolderRenameDialog(this, apicfg,
                ((BrowseAdapter) ba), position);
    } else if (imgRes == Res.drawable.icon_menu_del) {
        if (fi.entryType == FsInfo.EntryType.Folder) {
            showFolderRemoveDialog(this, apicfg, ((BrowseAdapter) ba), position);
        } else {
            showRemoveDialog(this, apicfg, ((BrowseAdapter) ba), position);
        }
    } else if (txtRes.equals(getString(Res.string.title_sharing_type_public))) {
        // Public share with no collaborator list.
        AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder,
                fi.id,
                false, false, false,
                null, null,
                false,
                null,
                -999L);
        directShare(apicfg, avo, fi);
    } else if (txtRes.equals(getString(Res.string.title_sharing_type_public_collaboration))) {
        ArrayList<Acl> allUser = new ArrayList<Acl>();
        // The collaboration share lists only the current user, with the default privilege; the
        // numeric limit is passed as it stands.
        allUser.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
        AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder,
                fi.id,
                false, false, false,
                null, null,
                true,
                allUser,
                524288000L);
        directShare(apicfg, avo, fi);
    } else if (imgRes == Res.drawable.icon_menu_message) {
        ((BrowseAdapter) ba).goMsgAction(fi);
    }
}

@Override
protected void setMenuResource() {
    // This menu stays in use until a browse result sets bv, because onCreateOptionsMenu changes
    // menuResource only when bv is non-null.
    menuResource = Res.menu.fake_folder_browse_menu;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    if (bv != null) {
        // Lacking create rights marks bto read-only here, so the check below picks the read-only
        // menu.
        if (bto!= null && !(new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid, bto.getContributor(), bto.getCollOwnerId(), privilege).canCreate)) {
            bto.setReadOnly(true);
        }

        if (bto != null && !bto.isBackup() && !bto.isReadOnly()) {
            if (getResources().getBoolean(
                    Res.bool.isFirstTimeToUse) && ASUSWebstorage.isFirstTimeToUse) {
                menuResource = Res.menu.oobe_folder_browse_menu;
                // Clearing the flag means the first-use menu appears once per process.
                ASUSWebstorage.isFirstTimeToUse = false;
            } else {
                // In multi mode menuResource is left as it already is.
                if (!this.isMultiMode) {
                    menuResource = Res.menu.folder_browse_menu_share_type;
                    // Either the listing's own read-only flag or browseCp without create rights
                    // switches to the read-only menu. orgMenuRes is set too, so that choice is
                    // kept.
                    if (bv.isReadOnly() || (browseCp != null && !browseCp.canCreate)) {
                        menuResource = Res.menu.read_only_folder_menu;
                        orgMenuRes = Res.menu.read_only_folder_menu;
                    }
                }
            }
        } else {
            menuResource = Res.menu.read_only_folder_menu;
        }
    }
    return super.onCreateOptionsMenu(menu);
}

@Override
protected void actionMenuItem(int itemId) {
    // While the adapter is in select mode, any menu item only leaves select mode; the item itself
    // is not run.
    if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
        backFunction(null);
    } else {
        // The base class handles the item first; the branches below add this screen's actions.
        super.actionMenuItem(itemId);
        if (itemId == Res.id.menu_refresh) {
            refreshData();
        } else if (itemId == Res.id.menu_new) {
            showCreateNewItem();
        } else if (itemId == Res.id.menu_upload) {
            final String[] itemArray = getResources().getStringArray(Res.array.upload_action_list_txt);
            final TypedArray itemIconArray = getResources().obtainTypedArray(Res.array.upload_action_list_icon);
            AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this, apicfg);
            // The upload dialog maps only the two upload icons; any other choice does nothing.
            creater.setContextMenuListener(new AWSBaseContextMenuListener() {
                @Override
                public void contextMenuActionPerform(int imgRes, String txtRes,
                                                     int position) {
                    if (imgRes == Res.drawable.icon_menu_upload_files) {
                        fileUploadFunction();
                    } else if (imgRes == Res.drawable.icon_menu_upload_photo) {
                        photoPicker();
                    }
                }
            });
            AlertDialog dialog = creater.getSimpleAlertDialog(getString(Res.string.menu_upload_bttn), itemArray, itemIconArray);
            dialog.show();
        }
    }
}

/**
 * Re-browses the given bto without the initial-load flag and without successByInitCacheBrowse. The
 * progress override is absent too, so the adapter and title are not rebuilt here.
 */
private void doBrowseTask(BrowseToObject bto) {
    // Same cancel rule as the initial load: a pending browse never outlives its replacement.
    if (browseTask != null && !browseTask.isCancelled())
        browseTask.cancel(true);
    browseTask = new BrowseToTask(this, bto, null, ownerId, privilege) {
        @Override
        protected void onSuccessRtn(BrowseVo _bv) {
            super.onSuccessRtn(_bv);
            successBrowseDisplay(_bv, true);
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
    browseTask.execute(null, (Void[]) null);
}
}
