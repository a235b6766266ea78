/*
 * Collects a name from the user in a one-line dialog and then runs the matching cloud action:
 * creating a folder, renaming a file, folder or saved share, or queueing an upload. Every public
 * entry goes through showNameDialog, which trims the input and checks it with
 * ASUSWebstorage.chkName before calling a NameListener. Server work is wrapped in a CloudTask,
 * which runs it on a background thread behind a progress dialog the user cannot cancel, and calls
 * done() on the UI thread only when the status is 0. The protected hooks are called only from
 * those success paths, so a subclass never hears of a failed call.
 */
package net.obmevia.aws.model;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import android.view.AWSToast;
import android.widget.EditText;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RenameEntryRequest;
import net.obmevia.aws.api.status.APIStatus;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.ShareCollection;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.view.navigate.BrowseAdapter;

/**
 * Asks for a name (new folder, rename, name of a file to upload), refuses names that
 * ASUSWebstorage.chkName refuses, and then does the work. The screens override the hooks to follow
 * up: refreshAdapterData (reload the listing), processFinish (a file was renamed),
 * folderRenameFinish, folderCreateFinish and newCollCreateFinish.
 */
public class InputFileNameDialog {
    private static final String TAG = "InputFileNameDialog";

    /**
     * Empty by default; called after a folder is created without browsing into it, after a
     * saved-share rename, and after an upload is queued.
     */
    protected void refreshAdapterData() {
    }

    protected void processFinish() {
    }

    protected void folderRenameFinish() {
    }

    /**
     * Receives the id that CreateFolderModel.create returned for the new folder; called only when
     * browseNewFolder is true.
     */
    protected void folderCreateFinish(long createFolderId) {
    }

    /**
     * Called after folderCreateFinish or refreshAdapterData, with the same folder id, and only for
     * collaboration folders.
     */
    protected void newCollCreateFinish(long createFolderId) {
    }

    /**
     * @param browseNewFolder true: go into the new folder (folderCreateFinish); false: reload
     *                        the listing (refreshAdapterData)
     */
    public void showCreateCloudFolderDialog(Context ctx, ApiConfig apicfg, BrowseAdapter ba, String parentId, String attr,
            boolean browseNewFolder) {
        // Delegates with an empty default name, so the field starts blank.
        showCreateCloudFolderDialog(ctx, apicfg, ba, parentId, attr, browseNewFolder, "");
    }

    public void showCreateCloudFolderDialog(Context ctx, ApiConfig apicfg, BrowseAdapter ba, String parentId, String attr,
            boolean browseNewFolder, String defaultName) {
        // The last argument, false, marks a plain folder, so newCollCreateFinish is not called.
        showCreateDialog(ctx, apicfg, parentId, attr, browseNewFolder, defaultName, false);
    }

    /**
     * As showCreateCloudFolderDialog; newCollCreateFinish then follows, so the screen can set up
     * the sharing of the new collaboration folder.
     */
    public void showCreateCollFolderDialog(Context ctx, ApiConfig apicfg, BrowseAdapter ba, String parentId, String attr,
            boolean browseNewFolder) {
        // Passes true so that done() also calls newCollCreateFinish; no default name is offered on
        // this path.
        showCreateDialog(ctx, apicfg, parentId, attr, browseNewFolder, "", true);
    }

    public void showCloudFileRenameDialog(final Context ctx, final ApiConfig apicfg, final BrowseAdapter ba, int position,
            final BrowseToObject bto) {
        // The row object is captured once, and done() changes this same FsInfo, so the list shows
        // the new name without a reload.
        final FsInfo fi = ba.list.get(position);
        showNameDialog(ctx, fi.display, fi.display, new NameListener() {
            @Override
            public void onName(final String name) {
                new CloudTask(ctx) {
                    @Override
                    protected int work() throws Exception {
                        // false tells the rename call that the entry is a file.
                        return rename(apicfg, fi.id, false, name);
                    }

                    @Override
                    protected void done() {
                        fi.display = name;
                        // The icon is worked out again from the new name because the extension,
                        // and with it the file kind, may have changed.
                        fi.icon = fi.getBrowseRawIcon(name, fi.entryType);
                        ba.notifyDataSetChanged();
                        // bto may be null; when it is given, its cached data is dropped after the
                        // rename.
                        if (bto != null) {
                            bto.removeBtoCache();
                        }
                        processFinish();
                    }
                }.execute();
            }
        });
    }

    public void showCloudFolderRenameDialog(final Context ctx, final ApiConfig apicfg, final BrowseAdapter ba, int position) {
        final FsInfo fi = ba.list.get(position);
        showNameDialog(ctx, fi.display, fi.display, new NameListener() {
            @Override
            public void onName(final String name) {
                new CloudTask(ctx) {
                    @Override
                    protected int work() throws Exception {
                        // true marks the entry as a folder for the rename call.
                        return rename(apicfg, fi.id, true, name);
                    }

                    @Override
                    protected void done() {
                        fi.display = name;
                        ba.notifyDataSetChanged();
                        folderRenameFinish();
                    }
                }.execute();
            }
        });
    }

    /**
     * Renames a saved share code: only the name part of its "name:area:entryId:entryType" key
     * changes.
     */
    public void showSavedSharedRenameDialog(final Context ctx, final ApiConfig apicfg, BrowseAdapter ba, int position) {
        final FsInfo fi = ba.list.get(position);
        // sc is parsed once from the stored string and reused in work(), so toString rebuilds the
        // key with only the new display name.
        final ShareCollection sc = new ShareCollection(fi.display);
        showNameDialog(ctx, sc.getDisplay(), sc.getDisplay(), new NameListener() {
            @Override
            public void onName(final String name) {
                new CloudTask(ctx) {
                    @Override
                    protected int work() throws Exception {
                        sc.setDisplay(name);
                        // Any entry that is not a File is sent as a folder rename.
                        return rename(apicfg, fi.id, fi.entryType != FsInfo.EntryType.File, sc.toString());
                    }

                    @Override
                    protected void done() {
                        // The listing is reloaded instead of patching fi, so the row shows the
                        // rebuilt key that the server now holds.
                        refreshAdapterData();
                    }
                }.execute();
            }
        });
    }

    /**
     * Lets the user name a captured or picked file, then puts it in the upload queue.
     */
    public void showRenameToUploadDialog(final Context ctx, final UploadItem ui) {
        // The title is the upload button text, and the field starts with the name already in the
        // item.
        showNameDialog(ctx, ctx.getString(R.string.menu_upload_bttn), ui.uploadFileName, new NameListener() {
            @Override
            public void onName(String name) {
                // The caller's own UploadItem is changed before queueing, so it also carries the
                // new name.
                ui.uploadFileName = name;
                try {
                    // These remote calls run on the UI thread, not in a CloudTask; if either
                    // throws RemoteException, the success notice and refresh are skipped and the
                    // cannot-upload notice is shown.
                    ASUSWebstorage.awsInterface.addUploadItem(ui);
                    ASUSWebstorage.awsInterface.startUpload(true);
                    AWSToast.makeText(ctx.getApplicationContext(), R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
                    refreshAdapterData();
                } catch (RemoteException e) {
                    Log.e(TAG, "queue upload: " + e.getMessage());
                    AWSToast.makeText(ctx.getApplicationContext(), R.string.capture_confirm_canot_upload, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showCreateDialog(final Context ctx, final ApiConfig apicfg, final String parentId, final String attr,
            final boolean browseNewFolder, String defaultName, final boolean isCollaboration) {
        showNameDialog(ctx, ctx.getString(R.string.dialog_create_new_title), defaultName, new NameListener() {
            @Override
            public void onName(final String name) {
                new CloudTask(ctx) {
                    // Set on the background thread in work() and read in done(); AsyncTask makes
                    // the background result visible to onPostExecute.
                    private long folderId;

                    @Override
                    protected int work() {
                        CreateFolderModel model = new CreateFolderModel(ctx, apicfg);
                        // parentId must be a decimal number; a NumberFormatException is caught by
                        // doInBackground and reported as UNKNOW_ERR.
                        folderId = model.create(Long.parseLong(parentId), name, attr);
                        // The model's status decides, in onPostExecute, whether done() runs at
                        // all.
                        return model.getStatus();
                    }

                    @Override
                    protected void done() {
                        // Browsing into the folder and reloading the listing exclude each other;
                        // the collaboration hook below runs in addition to either one.
                        if (browseNewFolder) {
                            folderCreateFinish(folderId);
                        } else {
                            refreshAdapterData();
                        }
                        if (isCollaboration) {
                            newCollCreateFinish(folderId);
                        }
                    }
                }.execute();
            }
        });
    }

    /**
     * Runs on the CloudTask background thread, and its exceptions reach doInBackground; a null
     * response becomes UNKNOW_ERR, so a missing reply is reported as an error and never passes as
     * success.
     */
    private int rename(ApiConfig apicfg, String entryId, boolean isFolder, String newName) throws Exception {
        InfoRelayApi ir = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
        ApiResponse response = ir.renameEntry(new RenameEntryRequest(apicfg.userid, apicfg.getToken(), entryId, isFolder, newName));
        return (response == null) ? APIStatus.UNKNOW_ERR : response.getStatus();
    }

    private interface NameListener {
        void onName(String name);
    }

    /**
     * The text is preselected so typing replaces it; the title and the starting name can differ,
     * as they do for uploads.
     */
    private void showNameDialog(final Context ctx, String title, String name, final NameListener listener) {
        final EditText input = new EditText(ctx);
        input.setSingleLine(true);
        // A null name is shown as an empty field.
        input.setText(name == null ? "" : name);
        input.selectAll();
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(R.string.app_cancel, null)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leading and trailing spaces are removed before the check, so the
                        // listener receives the trimmed name.
                        String newName = input.getText().toString().trim();
                        int chk = ASUSWebstorage.chkName(newName);
                        // chkName result 1 gives the illegal-name notice and 2 the too-long
                        // notice; any other value is accepted. A rejected name still closes the
                        // dialog without calling the listener, so the user has to open it again.
                        if (chk == 1) {
                            AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_name_illegal, Toast.LENGTH_LONG).show();
                        } else if (chk == 2) {
                            AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_name_too_long, Toast.LENGTH_LONG).show();
                        } else {
                            listener.onName(newName);
                        }
                    }
                }).show();
    }

    /**
     * Runs one server call off the UI thread behind a progress dialog; status 0 leads to done(),
     * any other status is shown to the user.
     */
    private abstract static class CloudTask extends AsyncTask<Void, Void, Integer> {
        private final Context ctx;
        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread.
         */
        private ProgressDialog dialog;

        CloudTask(Context ctx) {
            this.ctx = ctx;
        }

        protected abstract int work() throws Exception;

        protected abstract void done();

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the user waits until the server
            // call ends.
            dialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Any exception from work(), including runtime ones, becomes UNKNOW_ERR, so
                // onPostExecute always receives a status.
                return work();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return APIStatus.UNKNOW_ERR;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            try {
                // Exceptions from dismiss are ignored so that the status below is still handled.
                dialog.dismiss();
            } catch (Exception e) {
            }
            // Only 0 counts as success. For example, UNKNOW_ERR from a caught exception is turned
            // into a message by getProcessStatus, and done() is skipped.
            if (status == 0) {
                done();
            } else {
                AWSToast.makeText(ctx.getApplicationContext(), ASUSWebstorage.getProcessStatus(ctx, status), Toast.LENGTH_LONG).show();
            }
        }
    }
}
