/*
 * Uploads a queued local file to cloud storage and reports the outcome through overridable hooks.
 * upload checks that the file exists and fits the configured size limit, writing a failure status
 * to the upload queue otherwise, then calls the four-argument uploadFile. That method first runs
 * needUpload, which hashes the file with SHA-512 and registers it with an init-binary-upload call,
 * so duplicate names and content already in the cloud stop before any bytes are sent; otherwise
 * the content goes through RestClient. The current item is shared through the ui field, which each
 * upload path reassigns. On home-box devices a TestHomePrinter log file records each step.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.entity.InitBinaryUploadResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.DirectUploadHelper;
import net.obmevia.aws.api.helper.InitBinaryUploadHelper;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.model.http.RestClient;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.action.TestHomePrinter;

/**.
 * 上傳處理
 */
public class UploadModel {
    private static final String TAG = "UploadMoedl";
    /**
     * Read chunk for checksum hashing: 1024 × 1024 = 1,048,576 bytes.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;
    private ApiConfig apicfg;
    /**
     * Item currently being processed; each upload path sets it first and passes it to the hooks.
     */
    private UploadItem ui;
    private Context ctx;
    private String uid;
    private SharedPreferences mPrefs;
    /**
     * Null unless running on a home box, so every log call checks it first.
     */
    private TestHomePrinter printer;
    /***
     * uploadmodel
     * @param ctx 執行Content
     * @param apicfg apiconfig
     */
    public UploadModel(Context ctx, ApiConfig apicfg) {
        // Mode 0 opens the preferences privately to this app.
        this.mPrefs = ctx.getSharedPreferences("AWSPrefs", 0);
        this.apicfg = apicfg;
        this.ctx = ctx;
        if(Res.isHomeBox(ASUSWebstorage.applicationContext)) {
            // Names the log file after the construction time under the home upload log path.
            this.printer = new TestHomePrinter(ASUSWebstorage.HOME_UPLOAD_LOG_PATH
                    + "//" + AWSFunction.getLogFileNameByTime(
                            System.currentTimeMillis()) + ".txt");
        }
    }

    /**
     * 上傳程序
     * @param uitem UploadItem
     * @param isAutoRename 是否自動重新命名
     * @return file id
     * @throws APIException e
     */
    public long upload(UploadItem uitem, boolean isAutoRename)
            throws APIException {
        // -999 is the failure result returned when nothing is uploaded.
        long rtnFileId = -999;
        this.ui = uitem;
        File uf = new File(this.ui.path);
        if(uf.exists()) {
            // maxFileSize is in megabytes: with 100 the limit is 100 × 1024 × 1024 = 104,857,600
            // bytes. Home boxes skip the limit.
            if(uf.length() > (this.apicfg.maxFileSize * 1024L * 1024L)
                    && !Res.isHomeBox(this.ctx)) {
                // 上傳檔案超過大小
                UploadQueueHelper.updateItemStatus(
                        ASUSWebstorage.applicationContext,
                        this.ui.idx,
                            221,
                        this.ui.uploadFileName,
                        -999);
            } else {
                rtnFileId = this.uploadFile(this.apicfg, this.ui,
                    ASUSWebstorage.applicationContext, isAutoRename);
            }
        } else {
            // 上傳檔案不存在
            UploadQueueHelper.updateItemStatus(
                    ASUSWebstorage.applicationContext, this.ui.idx,
                        219,
                    this.ui.uploadFileName, -999);
        }
        return rtnFileId;
    }
/**
 * uploadFile.
 * @param uitem UploadItem
 * @return FILE ITEM
 */
    private long uploadFile(UploadItem uitem) {
        // Direct upload with up to three attempts: a non-zero response status cancels and returns
        // at once, and so does an APIException, while other exceptions or a null response move on
        // to the next attempt; the loop ends as soon as a positive file id is set.
        this.ui = uitem;
        File uploadFile = new File(this.ui.path);
        DirectUploadHelper helper = new
            DirectUploadHelper(this.ui.uploadFolder + "", uploadFile);
        DirectUploadResponse response = null;
        long rtnFileId = -999;

        for (int nRetry = 0; nRetry < 3; nRetry++) {
            try {
                response = (DirectUploadResponse) helper.process(this.apicfg);
                if (response != null) {
                    if (response.getStatus() != 0) {
                        this.ui.status = response.getStatus();
                        this.cancelUploadFile(this.ui);
                        return rtnFileId;
                    } else {
                        rtnFileId = Long.valueOf(response.getFileId());
                        this.ui.uploadFileId = rtnFileId;
                        this.ui.uploadFileName = response.getRawFileName();
                        this.ui.status = response.getStatus();
                        this.successUploadFile(ui);
                        // The local source is removed only when the item asks for deletion after
                        // upload and the path is a regular file; delete failures are ignored.
                        if (this.ui.delAfterUpload == 1) {
                            File delFile = new File(this.ui.path);
                            if (delFile.exists() && delFile.isFile()) {
                                try {
                                    delFile.delete();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                } // @if (response != null)
            } catch (APIException e) {
                if (ASUSWebstorage.DEBUG) {
                    Log.d(TAG, e.toString());
                }
                return rtnFileId;
            } catch (Exception e) {
                if (ASUSWebstorage.DEBUG) {
                    Log.d(TAG, e.toString());
                }

            }
            if (rtnFileId > 0) {
                break;
            }
        }

        return rtnFileId;
    }

    /**
     * 開始檔案上傳， 包含註冊檔名、註冊上傳session以及上傳過程.
     * @param apicfg apiconfig
     * @param uitem UploadItem
     * @param context context
     * @param isAutoRename 是否自動重新命名
     * @return file id
     * @throws APIException e
     */
    private long uploadFile(ApiConfig apicfg, UploadItem uitem,
        Context context, boolean isAutoRename) throws APIException {
        // The printer logs the path and display size before any server call.
        this.ui = uitem;
        if(this.printer != null) {
            this.printer.insertLog("Upload File: "
                    + uitem.path + "\nUpload Size: "
                        + AWSFunction.getSizeDisp(new File(uitem.path).length()));
        }
        DirectUploadResponse response = null;
        long rtnFileId = -999;
        // needUpload returns a server status, 214 for a duplicate name, -777 when the content
        // already exists in the cloud, or 999 when the file cannot be read or the init call
        // returns nothing.
        int status = this.needUpload(apicfg, this.ui);
        Log.e("UploadModel", "init status: " +  status);
        // The duplicate and dedup cases both return -9999, which differs from the -999 failure
        // value, and neither calls a hook.
        if(status == 214) {
            // File name duplicate
            if(this.printer != null) {
                this.printer.insertLog("Upload Status: File name duplicate.");
            }
            rtnFileId = -9999L;
            return rtnFileId;
        } else {
            if(status == -777) {
                Log.e("UploadModel", "duduped!!!");
                if (this.printer != null) {
                    this.printer.insertLog("Upload Status: Deduped");
                }
                rtnFileId = -9999L;
                return rtnFileId;
            } else {
                // Status 2 triggers a token refresh before uploading; any other status, including
                // errors such as 999, still falls through to the upload attempt.
                if(status == 2) {
                    // Token invalid
                    LoginHandler.requestToken(apicfg);
                }

                // A null response leaves the result at -999 and calls neither hook.
                response = (DirectUploadResponse) RestClient
                        .UploadArtifact(apicfg, this.ui, context,
                                isAutoRename, this.printer);
                if (response != null) {
                    // On status 0 the item takes the server's file id and raw file name before
                    // successUploadFile runs, so overriding hooks see the final values.
                    if (response.getStatus() == 0) {
                        rtnFileId = Long.valueOf(response.getFileId());
                        this.ui.uploadFileId = rtnFileId;
                        this.ui.uploadFileName = response.getRawFileName();
                        this.ui.status = response.getStatus();
                        successUploadFile(ui);
                        if (this.ui.delAfterUpload == 1) {
                            File delFile = new File(this.ui.path);
                            if (delFile.exists() && delFile.isFile()) {
                                try {
                                    delFile.delete();
                                } catch (Exception ex) {
                                    Log.e("UploadMoedl::uploadFile",
                                            ex.getMessage());
                                }
                            }
                        }
                        if (this.printer != null) {
                            this.printer.insertLog("Upload Status: Success");
                        }
                    } else {
                        Log.d("UploadMoedl::uploadFile", "Response status: "
                                +  response.getStatus());
                        // The non-zero status is copied onto the item before cancelUploadFile
                        // runs.
                        if (this.ui != null && response.getStatus() != 0) {
                            this.ui.status = response.getStatus();
                            this.cancelUploadFile(ui);
                        }
                        if (this.printer != null) {
                            this.printer.insertLog("Upload Status: "
                                    + response.getStatus());
                        }
                    }
                }
            }
        }

        return rtnFileId;
    }

    /**
     * 開始檔案上傳， 包含註冊檔名、註冊上傳session以及上傳過程.
     * @param apicfg apiconfig
     * @param context context
     * @param uitem UploadItem
     * @return file id
     */
    private long streamUploadFile(Context context,
            ApiConfig apicfg, UploadItem uitem) {
        // Chunked upload through BinaryUploadTaskModel. Status 214 is handled like success for the
        // hook and the optional deletion, but returns -9999 instead of a file id; every other
        // non-zero status cancels the item and returns -999.
        this.ui = uitem;
        long rtnFileId = -999;
        BinaryUploadTaskModel binaryUpload
            = new BinaryUploadTaskModel(context, apicfg, uitem);
        int processStatus = binaryUpload.doBinaryUploadProcess();
        if (processStatus != 0 && processStatus != 214) {
            this.ui.status = processStatus;
            this.cancelUploadFile(this.ui);
        } else {
            if (processStatus == 0) {
                rtnFileId = binaryUpload.getFileId();
            } else {
                rtnFileId = -9999L;
            }
            this.ui.status = processStatus;
            successUploadFile(ui);
            if (this.ui.delAfterUpload == 1) {
                File delFile = new File(this.ui.path);
                if (delFile.exists() && delFile.isFile()) {
                    try {
                        delFile.delete();
                    } catch (Exception ex) {
                        Log.e("UploadMoedl::uploadFile", ex.getMessage());
                    }
                }
            }
        }

        return rtnFileId;
    }

    /**
     * 執行上傳檔案前准備動作.
     * @param apicfg apiconfig
     * @param ui UploadItem
     * @return needUpload
     */
    private int needUpload(final ApiConfig apicfg, final UploadItem ui) {
        // 999 is returned if the checksum cannot be computed, including when the file is missing:
        // the existence check only rewrites the message, and opening the stream then throws an
        // IOException.
        int status  = 999;
        final StringBuilder msg = new StringBuilder();
        msg.append("Uploading file from ").append(ui.uploadFileId)
            .append(" to folder (").append(ui.uploadFolder).append(")...");
        File file = new File(ui.path);
        if (!file.exists()) {
            msg.delete(0, msg.length());
            msg.append("Uploading file (").append(ui.uploadFileId)
                .append(") is not existed!");
            status = 999;
        }
        FileInputStream fileStream = null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        DigestInputStream digestStream = null;
        String fileChecksum = null;
        try {
            fileStream = new FileInputStream(file);
            digestStream = new DigestInputStream(fileStream, md);
            byte[] buffer      = new byte[BUFFER_SIZE];
            long readTotalLength = 0;
            int readLength = 0;
            // The loop only drives the bytes through the digest stream; the byte count is used
            // just for the log line.
            while ((readLength = digestStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                readTotalLength += readLength;
            }
            Log.d(TAG, "Read Length:" + readTotalLength);
            final byte[] dig = md.digest();
            // The hex SHA-512 digest goes to the init call together with the folder, name,
            // attributes and size.
            fileChecksum = ByteUtils.getHexString(dig);
        } catch (final IOException e) {
            msg.delete(0, msg.length());
            msg.append("Calculating file checksum error:")
                    .append(e.getMessage());
            Log.e(TAG, msg.toString(), e);
            return status;
        } finally {
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
                if (digestStream != null) {
                    digestStream.close();
                }
            } catch (IOException ex) {

            }
        }

        msg.delete(0, msg.length());
        try {
            Long fileId = null;
            Log.d(TAG, "Initial Binary Uploading...");
            InitBinaryUploadHelper ibuHelper
                = new InitBinaryUploadHelper(this.apicfg.getToken(),
                    ui.uploadFolder, ui.uploadFileName, ui.attr, ui.size,
                        fileChecksum);
            InitBinaryUploadResponse ibuResponse
                = (InitBinaryUploadResponse) ibuHelper.process(this.apicfg);
            // A null response counts as status 999.
            status = (ibuResponse == null) ? 999 : ibuResponse.getStatus();
            if (status != 0) {
                msg.append("InitBinaryUpload fail, status:").append(status);
                return status;
            } else {
                // A positive id returns -777; a null or non-positive id returns 0, meaning the
                // upload should go ahead.
                fileId = ibuResponse.getFileId();
                // an existing cloud file id means the content was deduplicated
                if (fileId != null && fileId > 0L) {
                    return -777;
                } else {
                    return status;
                }
            }
        } catch (final APIException e) {
            String errMsg = e.getMessage();
            // An APIException supplies its own status, but one whose message is exactly
            // "InitBinaryUploadHelper214" is mapped to 214, the duplicate-name code.
            status  = e.status;
            if("InitBinaryUploadHelper214".equals(errMsg)) {
                status = 214;
            }
            return status;
        }
    }

    /**
     * Empty hooks; subclasses override them to report progress and to react to success or
     * cancellation of the current item.
     */
    protected void reportProgress(UploadItem uploadItem, int percentCompleted) {
    }
    protected void successUploadFile(UploadItem uploadItem) {
    }
    protected void cancelUploadFile(UploadItem uploadItem) {
    }

    /**
     * Does nothing when there is no printer, so callers can log without checking the device type.
     */
    public void setLogToPrinter(String msg) {
        if(this.printer != null) {
            this.printer.insertLog(msg);
        }
    }
}
