/*
 * Uploads one queued file in three steps on the calling thread. It hashes the local file,
 * registers the file with InitBinaryUploadHelper, and sends the bytes with RestClient only if the
 * server returns no existing file id. Once the process reports 0, the id of the resulting cloud
 * file is kept for getFileId.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.util.Log;

import com.zallenor.utils.ByteUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.entity.InitBinaryUploadResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.InitBinaryUploadHelper;
import net.obmevia.aws.api.status.APIStatus;
import net.obmevia.aws.model.http.RestClient;
import net.obmevia.aws.sqlite.entity.UploadItem;

/**
 * Uploads one queued file: registers name, size and SHA-512 checksum (InitBinaryUpload), then
 * sends the content unless the server already holds it.
 */
public class BinaryUploadTaskModel {
    private static final String TAG = "BinaryUploadTaskModel";
    private final Context ctx;
    private final ApiConfig apicfg;
    private final UploadItem ui;
    /**
     * Stays -999 until doBinaryUploadProcess succeeds, so read getFileId only after a 0 result.
     */
    private long fileId = -999;

    public BinaryUploadTaskModel(Context ctx, ApiConfig apicfg, UploadItem ui) {
        this.ctx = ctx;
        this.apicfg = apicfg;
        this.ui = ui;
    }

    /**
     * @return 0 when the file is in the cloud (getFileId gives its id), 214 when the name is
     *         taken, 999 when the file cannot be read or the server gives no answer, otherwise the
     *         server status
     */
    public int doBinaryUploadProcess() {
        String checksum;
        try {
            // Hashing runs first, so an unreadable file fails before any network request is made.
            checksum = sha512Hex();
        } catch (Exception e) {
            Log.e(TAG, "checksum of " + ui.path + ": " + e.getMessage());
            return APIStatus.UNKNOW_ERR;
        }
        try {
            InitBinaryUploadResponse init = (InitBinaryUploadResponse) new InitBinaryUploadHelper(apicfg.getToken(),
                    ui.uploadFolder, ui.uploadFileName, ui.attr, ui.size, checksum).process(apicfg);
            if (init == null) {
                return APIStatus.UNKNOW_ERR;
            }
            // A non-zero init status is returned unchanged, and no content is sent.
            if (init.getStatus() != 0) {
                return init.getStatus();
            }
            // A positive file id from init means the server already holds this content, so the
            // upload is skipped and that id is used.
            if (init.getFileId() != null && init.getFileId() > 0L) {
                fileId = init.getFileId();
                return 0;
            }
            DirectUploadResponse response = RestClient.UploadArtifact(apicfg, ui, ctx, false, null);
            if (response == null) {
                return APIStatus.UNKNOW_ERR;
            }
            // fileId is set only on success; on a non-zero status it keeps its previous value.
            if (response.getStatus() == 0) {
                fileId = Long.valueOf(response.getFileId());
            }
            return response.getStatus();
        } catch (APIException e) {
            // The name-taken case arrives as an exception message and is mapped to 214; any other
            // API error returns its own status.
            return "InitBinaryUploadHelper214".equals(e.getMessage()) ? 214 : e.status;
        }
    }

    public long getFileId() {
        return fileId;
    }

    private String sha512Hex() throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        InputStream in = new FileInputStream(ui.path);
        try {
            // The file is streamed through a 1 MiB buffer, so memory use stays fixed whatever the
            // file size. An error on close is ignored.
            byte[] buffer = new byte[1024 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return ByteUtils.getHexString(md.digest());
    }
}
