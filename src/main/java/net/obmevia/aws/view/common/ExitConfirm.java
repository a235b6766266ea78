/*
 * Building an ExitConfirm shows an exit dialog at once, so the caller does not need to keep the
 * object. Cancel simply dismisses the dialog. OK calls ASUSWebstorage.exitAp with the stored
 * context.
 */
package net.obmevia.aws.view.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

public class ExitConfirm {

    Context ctx;

    /**
     * Showing an AlertDialog needs a context with a window, such as an Activity.
     */
    public ExitConfirm(Context ctx) {
        this.ctx = ctx;
        showExitDialog();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Exit?");

        // The listener is empty because pressing an AlertDialog button already dismisses the
        // dialog.
        builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ASUSWebstorage.exitAp(ctx);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
