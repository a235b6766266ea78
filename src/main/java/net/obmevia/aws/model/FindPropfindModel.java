package net.obmevia.aws.model;

import android.content.Context;
import android.util.Log;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.PropfindRequest;
import net.obmevia.aws.api.entity.PropfindResponse;

/**
 * Looks up an entry by name under a parent folder.
 */
public class FindPropfindModel {
    private static final String TAG = "FindPropfindModel";
    private ApiConfig apicfg;

    public FindPropfindModel(Context ctx, ApiConfig apicfg) {
        this.apicfg = apicfg;
    }

    /**
     * @param type "system.folder" or "system.file"
     * @return the entry id, or null when there is no such entry or the call fails
     */
    public String propfind(String parentId, String name, String type) {
        String rtn = null;
        try {
            InfoRelayApi ir = new InfoRelayApi(apicfg.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", apicfg.isPrivate);
            PropfindResponse response = ir.propfind(new PropfindRequest(apicfg.userid, apicfg.getToken(), parentId, name, type));
            if (response != null && response.getStatus() == 0 && type.equals(response.getType())) {
                rtn = response.getId();
            }
        } catch (Exception e) {
            Log.e(TAG, "propfind " + name + ": " + e.getMessage());
        }
        return rtn;
    }
}
