package net.obmevia.aws.handler;

import android.content.Context;

import net.obmevia.aws.ansytask.GetShareCodeTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

/**
 * The early kind of sharing: the entry gets a share code (a public link), which is shown to the
 * user. The entry, and the list row when there is one, is then marked public.
 */
public class ShareEarlyTypeFunctionHandler {
    private Context ctx;
    private ApiConfig apicfg;
    private FsInfoArrayAdapter ba;

    public ShareEarlyTypeFunctionHandler(Context ctx, ApiConfig apicfg) {
        this(ctx, apicfg, null);
    }

    public ShareEarlyTypeFunctionHandler(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba) {
        this.ctx = ctx;
        this.apicfg = apicfg;
        this.ba = ba;
    }

    public void goShareFunction(int position) {
        goShareFunction(ba.list.get(position));
    }

    public void goShareFunction(final FsInfo fi) {
        String isFolder = (fi.entryType == FsInfo.EntryType.Folder) ? "1" : "0";
        new GetShareCodeTask(ctx, apicfg, isFolder, fi.id) {
            @Override
            protected void isSharing() {
                super.isSharing();
                fi.ispublic = "1";
                if (ba != null) {
                    ba.notifyDataSetChanged();
                }
            }
        }.execute(null, (Void[]) null);
    }
}
