package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.AWSToast;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.obmevia.aws.ansytask.FileMoveTask;
import net.obmevia.aws.ansytask.GetEntryInfoTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener {

    protected long uploadFolder = 0;
    public BrowseToObject bto;
    public BrowseVo bv;

    protected boolean useSearch;
    private boolean updateOffline = false;
    private OfflineBroadcastRecv offlineBrocastRecv;

    /**
     * Shows the new-collaboration dialog. Both buttons fetch the entry info for accessFolderId.
     * One then opens the collaboration members, the other browses into the folder.
     */
    public void showFirstCollCreateFunction(final long accessFolderId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(Res.layout.s_dialog_new_coll, null);
        builder.setTitle("");
        builder.setView(v);
        builder.setNegativeButton(Res.string.tour_collaboration_builded_msg_btn_skip, null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        View.OnClickListener coll_listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final GetEntryInfoTask gei = new GetEntryInfoTask(BrowseActivity.this, apicfg, accessFolderId);

                AsynTaskListener directGoLst = new AsynTaskListener() {
                    @Override
                    public void taskSuccess(Object tag, Object oj2) {
                        FsInfo fi = (FsInfo) oj2;
                        entryDircetGoCollMember(fi);
                    }

                    @Override
                    public void taskFail(Object tag) {
                        new PublicShareDialog(BrowseActivity.this).showDialog(getString(Res.string.dialog_error), getString(Res.string.dialog_na_server_fail), null, null, null);
                        dialog.dismiss();
                    }

                    @Override
                    public void taskOtherProblem(Object tag, Object errObj) {
                    }
                };

                AsynTaskListener directGoNewFileLst = new AsynTaskListener() {
                    @Override
                    public void taskSuccess(Object tag, Object oj2) {
                        FsInfo fi = (FsInfo) oj2;
                        // Browsing restarts at page 1 of the fetched folder with the account's
                        // saved sort order.
                        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
                        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                        bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                        // Clearing the flag stops a later offline broadcast from refreshing over
                        // the browse started here.
                        updateOffline = false;
                        doBrowseTask(bto);
                    }

                    @Override
                    public void taskFail(Object tag) {
                        new PublicShareDialog(BrowseActivity.this).showDialog(getString(Res.string.dialog_error), getString(Res.string.dialog_na_server_fail), null, null, null);
                        dialog.dismiss();
                    }

                    @Override
                    public void taskOtherProblem(Object tag, Object errObj) {
                    }
                };

                if (v.getId() == Res.id.s_dialog_new_coll_go_share_setting) {
                    // The dialog is closed before the lookup starts. The failure handlers dismiss
                    // it again, which has no further effect.
                    dialog.dismiss();
                    gei.setAsynTaskInterface(directGoLst);
                    gei.execute(null, (Void[]) null);
                } else if (v.getId() == Res.id.s_dialog_new_coll_goto_new_file) {
                    dialog.dismiss();
                    gei.setAsynTaskInterface(directGoNewFileLst);
                    gei.execute(null, (Void[]) null);
                }
            }
        };

        v.findViewById(Res.id.s_dialog_new_coll_go_share_setting).setOnClickListener(coll_listener);
        v.findViewById(Res.id.s_dialog_new_coll_goto_new_file).setOnClickListener(coll_listener);
    }

    @Override
    public void allSelectCase() {
        ((BrowseAdapter) ba).selectAll();
        // Select mode follows whatever state selectAll leaves the adapter in.
        enableSelectMode(((BrowseAdapter) ba).isAllSelect());
    }

    @Override
    protected void setListAdapter(ListView lv, FsInfoArrayAdapter adapter, View empty_view, boolean useSearch) {
        // The useSearch field, not the parameter, decides whether the search bar is kept.
        super.setListAdapter(lv, adapter, empty_view, this.useSearch);
        if (!this.useSearch) {
            ((BrowseAdapter) adapter).removeSearchBar();
        }
    }

    @Override
    protected void setOrgMenuResource() {
        // With no browseCp the full menu is used. The read-only menu is used only when browseCp
        // forbids creating.
        if (browseCp == null) {
            orgMenuRes = Res.menu.folder_browse_menu;
        } else {
            if (!browseCp.canCreate) {
                orgMenuRes = Res.menu.read_only_folder_menu;
            } else {
                orgMenuRes = Res.menu.folder_browse_menu;
            }
        }
    }

    private void moveToReturnFunction(String currentTargetFolder, int currentIsGroup, int resultCode) {
        // This stays true when no branch below sets it.
        boolean moveGroup = true;

        final List<FsInfo> infos = new ArrayList<FsInfo>();
        // Result 899 moves only the single moveInfo entry, not the selection.
        if (resultCode == 899) {
            moveGroup = ((currentIsGroup == 1) ? true : false);
            infos.add(moveInfo);
        } else if (currentTargetFolder.equals(bv.getBrowseFolderId()) && ((BrowseAdapter) ba).hm != null && ((BrowseAdapter) ba).hm.size() > 0) {
            AWSToast.makeText(getApplicationContext(), Res.string.fail_msg, Toast.LENGTH_LONG).show();
        } else if (((BrowseAdapter) ba).hm != null && ((BrowseAdapter) ba).hm.size() > 0) {

            moveGroup = ((currentIsGroup == 1) ? true : false);

            Iterator<Integer> it = ((BrowseAdapter) ba).hm.keySet().iterator();
            while (it.hasNext()) {
                Integer key = it.next();
                FsInfo fi = ((BrowseAdapter) ba).hm.get(key);
                infos.add(fi);
            }
        }

        final boolean moveTo_isGroup = moveGroup;
        new FileMoveTask(this, apicfg, (BrowseAdapter) ba, infos, currentTargetFolder, moveTo_isGroup) {
            @Override
            protected void onFinish() {
                // The parent's cache is cleared before the refresh so the moved items are not
                // shown from stale cached data. moveInfo is reset afterwards so a later 899 result
                // cannot reuse it.
                clearFolderCache(parent);
                super.onFinish();
                AWSToast.makeText(getApplicationContext(), Res.string.popup_msg_move_complete, Toast.LENGTH_LONG).show();
                refreshData();
                moveInfo = null;
            }
        }.execute(null, (Void[]) null);
    }

    private class OfflineBroadcastRecv extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getExtras().getInt("status");
            if (status == 1) {
                if (bto != null && bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges) {
                    // The receiver unregisters itself on the first matching broadcast, so this
                    // refresh runs at most once per registration.
                    if (updateOffline) {
                        unregisterReceiver(offlineBrocastRecv);
                        refreshData();
                    }
                }
            }
        }
    }

    private class MyUploadProgressBroadcastRecv extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long upid = intent.getLongExtra("upid", -999);
            int percent = intent.getIntExtra("percent", 0);

            // Only the start (percent 0 or below) and the completion (100) of an upload trigger a
            // refresh, so intermediate progress broadcasts cause no redraw. A missing upid
            // defaults to -999 and is ignored.
            if (upid > 0 && (percent <= 0 || percent == 100)) {
                UploadItem ui = UploadQueueHelper.getUploadQueueItem(context, upid);
                if (ba != null && bv != null) {
                    // The queue item's folder is compared as a string with the browsed folder id,
                    // so only uploads into the folder on screen redraw the list.
                    if (ui != null && String.valueOf(ui.uploadFolder).equals(bv.getBrowseFolderId())) {
                        ba.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private class MyUploadBroadcastRecv extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // This local shadows the uploadFolder field.
            long uploadFolder = b.getLong("UploadFolder", -999);

            // An UploadFolder of 0 stands for the home root, which is matched by its
            // "system.<packageDisplay>.home.root" id. The -999 default for a missing extra matches
            // neither case.
            if ((uploadFolder > 0 && bv != null && String.valueOf(uploadFolder).equals(bv.getBrowseFolderId())) || (uploadFolder == 0 && bv != null && bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root"))) {
                long rowId = b.getLong("UploadRow", -999);
                long fileId = b.getLong("FileId", -999);
                if (rowId > 0) {

                    // Upload queue entries are listed under their negated row id
                    rowId *= -1;
                    // The first queue entry with a matching id ends the search. If no positive
                    // FileId came with the broadcast, it stays a read-only upload-queue item.
                    FsInfo temp;
                    for (int i = 0; i < ba.list.size(); i++) {
                        temp = ba.list.get(i);
                        if (temp.isUploadQItem && temp.id.equals(String.valueOf(rowId))) {
                            if (fileId > 0) {
                                temp.id = String.valueOf(fileId);
                                temp.isUploadQItem = false;
                                temp.isReadOnly = false;
                                ba.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
