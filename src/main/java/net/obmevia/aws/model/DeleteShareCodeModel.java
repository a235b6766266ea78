/*
 * Asks the user to confirm cancelling the share of one row, then sends the cancel request from a
 * background task while a progress dialog shows. On success the task clears the row's public flag
 * and removes the row from the adapter's list. On failure a toast shows the status text.
 */
package net.obmevia.aws.model;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeleteShareCodeRequest;
import net.obmevia.aws.api.status.APIStatus;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.BrowseAdapter;

/**
 * Cancels the share (share code) of a row of the "all shares" listing after the user confirms;
 * the row then leaves the listing.
 */
public class DeleteShareCodeModel {
    private static final String TAG = "DeleteShareCodeModel";

    public DeleteShareCodeModel(final Context ctx, final ApiConfig apicfg, final BrowseAdapter ba, int position) {
        // The row is captured as an object, so the later removal finds it even if list positions
        // have shifted while the dialog was open.
        final FsInfo fi = ba.list.get(position);
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.cancel_share)
                .setMessage(fi.display)
                .setNegativeButton(R.string.app_cancel, null)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteTask(ctx, apicfg, ba, fi).execute();
                    }
                }).show();
    }

    private static class DeleteTask extends AsyncTask<Void, Void, Integer> {
        private final Context ctx;
        private final ApiConfig apicfg;
        private final BrowseAdapter ba;
        private final FsInfo fi;
        private ProgressDialog dialog;

        DeleteTask(Context ctx, ApiConfig apicfg, BrowseAdapter ba, FsInfo fi) {
            this.ctx = ctx;
            this.apicfg = apicfg;
            this.ba = ba;
            this.fi = fi;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and cannot be cancelled, so the user waits until the
            // request ends.
            dialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                InfoRelayApi ir = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
                ApiResponse response = ir.deleteShareCode(new DeleteShareCodeRequest(apicfg.userid, apicfg.getToken(), fi.id,
                        fi.entryType == FsInfo.EntryType.Folder));
                // A thrown error and a null response both give UNKNOW_ERR, so onPostExecute always
                // receives a status.
                return (response == null) ? APIStatus.UNKNOW_ERR : response.getStatus();
            } catch (Exception e) {
                Log.e(TAG, "cancel share " + fi.id + ": " + e.getMessage());
                return APIStatus.UNKNOW_ERR;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Any exception from dismissing is ignored, so the result below is still handled.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            if (status == 0) {
                fi.ispublic = "0";
                // FsInfo does not override equals, so only this exact row object leaves the list.
                ba.list.remove(fi);
                ba.notifyDataSetChanged();
            } else {
                // The toast uses the application context, and its text is looked up from the
                // status code.
                AWSToast.makeText(ctx.getApplicationContext(), ASUSWebstorage.getProcessStatus(ctx, status), Toast.LENGTH_LONG).show();
            }
        }
    }
}
