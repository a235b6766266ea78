/*
 * Creates one folder through InfoRelayApi and keeps the server status of the last attempt for
 * getStatus.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.util.Log;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.CreateFolderRequest;
import net.obmevia.aws.api.entity.CreateFolderResponse;
import net.obmevia.aws.api.status.APIStatus;

/**
 * Creates a cloud folder.
 */
public class CreateFolderModel {
    private static final String TAG = "CreateFolderModel";
    private ApiConfig apicfg;
    /**
     * Reads UNKNOW_ERR until create has run.
     */
    private int status = APIStatus.UNKNOW_ERR;

    public CreateFolderModel(Context ctx, ApiConfig apicfg) {
        this.apicfg = apicfg;
    }

    /**
     * @return the new folder id, or -99999 when it could not be created (see getStatus)
     */
    public long create(long parentId, String name, String attr) {
        long rtn = -99999;
        try {
            InfoRelayApi ir = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
            // A null attr is sent as an empty string.
            CreateFolderResponse response = ir.createFolder(new CreateFolderRequest(apicfg.userid, apicfg.getToken(), String.valueOf(parentId), name, attr == null ? "" : attr));
            // A null response counts as UNKNOW_ERR. Every path through create sets status, so
            // getStatus always reflects the latest call.
            status = (response == null) ? APIStatus.UNKNOW_ERR : response.getStatus();
            if (status == 0) {
                // Any failure here, such as an id that is not a number, is caught below; it sets
                // UNKNOW_ERR and returns -99999.
                rtn = Long.parseLong(response.getId());
            }
        } catch (Exception e) {
            status = APIStatus.UNKNOW_ERR;
            Log.e(TAG, "create " + name + ": " + e.getMessage());
        }
        return rtn;
    }

    public int getStatus() {
        return status;
    }
}
