/*
 * Takes files shared to the app through a single or multiple send intent, resolves each shared URI
 * to a local File, and queues them for upload to a remote folder the user picks. onCreate loads
 * the API config and calls initQuickUpload, which records installed content-provider authorities,
 * picks a default target folder from account settings, fills filePathList and auxFile through
 * getInputData, then calls okClick to open the folder picker. The picker's answer arrives in
 * onActivityResult, which saves it as the recent upload folder, inserts one queue item per
 * readable file and asks the background upload service to start. When the API config must be
 * fetched again, the splash screen opens instead and the intent is not read.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;
import net.obmevia.utility.AndroidContentFileUtils;

public class QuickUploadToSelectActivity extends Activity {
    private static final String TAG = "QuickUploadToSelectActivity";

    /**
     * filePathList keeps each path string as resolved, possibly still carrying a file: prefix,
     * while auxFile keeps the matching File; getInputData appends to both together, and only
     * auxFile is read later by okClick and onActivityResult.
     */
    private ArrayList<String> filePathList = new ArrayList<String>();
    private ArrayList<File> auxFile = new ArrayList<File>();

    private ProgressDialog mProgressDialog;
    private Handler mProgressHandler;

    SharedPreferences mPrefs;
    private Button saveBt;

    private static final long ROOT_ID = 0;
    /**
     * Stays -999 until initQuickUpload reads the account settings; selectUploadFolder treats any
     * value not above zero as meaning the sync folder root.
     */
    private long uploadFolderId = -999;
    private String uploadFolderName;
    private ApiConfig apicfg;
    private Context ctx;

    /**
     * Filled by initQuickUpload and checked in getInputData to decide whether gallery URIs are
     * rewritten to the other gallery authority.
     */
    private ArrayList<String> providers = new ArrayList<String>();
    private String postDisp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        apicfg = ASUSWebstorage.getApiCfg("0");
        initQuickUpload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On a connectivity change with no connected network, builds an error dialog whose OK button
     * dismisses the progress dialog, swallowing any exception such as a null dialog, and then
     * closes the activity.
     */
    public class MearBroadcastRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The decision below rests on the network info extra, and a missing extra counts
                // as disconnected.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni == null || !ni.isConnected()) {
                    new AlertDialog.Builder(QuickUploadToSelectActivity.this)
                            .setTitle(Res.string.dialog_na_server)
                            .setMessage(Res.string.dialog_svr_err).setIcon(1)
                            .setPositiveButton(Res.string.app_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int arg1) {
                                            try {
                                                mProgressDialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            QuickUploadToSelectActivity.this.finish();
                                        }
                                    }
                            );
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initQuickUpload() {
        // GET_PROVIDERS is needed for pack.providers to be filled; packages without providers
        // leave it null, hence the check.
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(
                PackageManager.GET_PROVIDERS);
        for (PackageInfo pack : packs) {
            if (pack.providers != null) {
                for (ProviderInfo provider : pack.providers) {
                    Log.d(TAG,
                            "provider: " + provider.authority);
                    providers.add(provider.authority);
                }
            }
        }
        // A config that needs refreshing sends the user to the splash screen, and nothing from the
        // intent is parsed or queued.
        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
            ASUSWebstorage.goSplash(ctx);
        } else {
            ASUSWebstorage.getAccSetting(apicfg.userid);
            uploadFolderId = ASUSWebstorage.accSetting.recentUploadFolder; //遵從上次用戶選擇的上傳地址，否則用特殊的上傳地址
            // A negative recent folder means no earlier choice, so the quick upload folder and its
            // name are used as the default.
            if (uploadFolderId < 0) {
                uploadFolderId = ASUSWebstorage.accSetting.quickUploadFolder;
                uploadFolderName = ASUSWebstorage.accSetting.quickUploadFolderName;
            } else {
                uploadFolderName = ASUSWebstorage.accSetting.recentUploadFolderName;
            }
            // getInputData must run before okClick, because okClick opens the picker only when
            // auxFile holds at least one file; if nothing resolves, no picker appears.
            getInputData(getIntent());
            okClick(null);
        }
    }

    /**
     * With no token, tries a background login and shows saveBt on success, or an error dialog
     * whose button closes the activity; with a token it just shows saveBt, so saveBt must already
     * be assigned.
     */
    private void checkToken() {
        if (apicfg.getToken() == null) {
            try {
                LoginHandler.AAAStatus as = LoginHandler.doBackgroundLogin(this);
                switch (as) {
                    case OK:
                        saveBt.setVisibility(View.VISIBLE);
                        break;
                    default:
                        new AlertDialog.Builder(this)
                                .setTitle(Res.string.dialog_error)
                                .setMessage(Res.string.dialog_login_fail_empty_title)
                                .setPositiveButton(Res.string.app_close,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int arg1) {
                                                QuickUploadToSelectActivity.this.finish();
                                            }
                                        }
                                ).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            saveBt.setVisibility(View.VISIBLE);
        }
    }

    private void getInputData(final Intent inputIntent) {
        String action = inputIntent.getAction();
        // ACTION_SEND_MULTIPLE reads a list of stream URIs, and ACTION_SEND below reads one; any
        // other action adds nothing.
        if (inputIntent != null && Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> imageUris = inputIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            Uri uri;
            for (int i = 0; i < imageUris.size(); i++) {
                uri = imageUris.get(i);
                String filePath = null;
                // Content URIs are sorted by prefix: media-store URIs get a projection queried
                // further down, gallery provider URIs are copied into a local file, and the rest
                // go through AndroidContentFileUtils.getPath.
                if (uri != null && uri.getScheme().equals("content")) {

                    String[] proj = null;
                    // All four media prefixes use the same DATA and DISPLAY_NAME columns, so they
                    // differ only in which URIs they admit.
                    if (uri.toString().startsWith("content://media/external/images/media/")) {
                        proj = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                    } else if (uri.toString().startsWith("content://media/external/video/media/")) {
                        proj = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                    } else if (uri.toString().startsWith("content://media/external/audio/media/")) {
                        proj = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                    } else if (uri.toString().startsWith("content://media/external/file/")) {
                        proj = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                    } else if (uri.toString().startsWith("content://com.android.gallery3d.provider")) {
                        // The intent's own data URI takes priority, and the current list item is
                        // the fallback.
                        Uri selectedImage = inputIntent.getData();
                        if (selectedImage == null) {
                            selectedImage = uri;
                        }
                        String[] filePathColumn = {MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME};
                        ContentResolver cr = getContentResolver();
                        Cursor cursor = cr.query(selectedImage, filePathColumn, null, null, null);
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Use the Google gallery provider when it is installed
                        if (providers.contains("com.google.android.gallery3d.provider")
                                && selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
                            selectedImage = Uri.parse(selectedImage.toString().
                                    replace("com.android.gallery3d", "com.google.android.gallery3d"));
                        }
                        if (selectedImage != null) {
                            // The local copy is named from the URI's hash code, e.g. hash 12345
                            // gives 12345.jpg, so sharing the same URI again overwrites the
                            // earlier copy.
                            File theImage = getBitmap(selectedImage.hashCode() + ".jpg", selectedImage);
                            if (theImage != null) {
                                filePath = theImage.getAbsolutePath();
                            }
                        }
                    } else if (uri.toString().startsWith("content://downloads/all_downloads/")) {
                        filePath = AndroidContentFileUtils.getPath(this, uri);
                        Log.i("201409", "ok");
                    } else if (uri.toString().startsWith("content://com.android.providers.downloads.documents/document/")) {
                        filePath = AndroidContentFileUtils.getPath(this, uri);
                    } else if (uri.toString().startsWith("content://com.android.shell/bugreports/")) {
                        // Bug-report URIs are refused with a toast and the activity closes;
                        // filePath stays null, so this item is not added.
                        Toast.makeText(this, Res.string.access_file_permission_denied, Toast.LENGTH_LONG).show();
                        this.finish();
                    } else {
                        filePath = AndroidContentFileUtils.getPath(this, uri);
                    }

                    if (proj != null) {
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String dataPath = cursor.getString(0);
                            String displayName = cursor.getString(1);
                            if (ASUSWebstorage.DEBUG) {
                                Log.d("Data", dataPath);
                                Log.d("Display name", displayName);
                            }
                            filePath = "file:/" + dataPath;
                        }
                    }
                } else if (uri != null && uri.getScheme().equals("file")) {
                    filePath = uri.toString();
                } else if (uri != null) {
                    // A non-null URI with any scheme other than content or file ends the whole
                    // loop; files already collected stay in the lists.
                    return;
                }
                // A null list entry closes the activity.
                if (uri == null) {
                    this.finish();
                    return;
                }
                if (filePath != null) {
                    // Candidates are tried in turn until one exists: decoded, then decoded with
                    // spaces turned back into '+' (decoding turns "a+b.jpg" into "a b.jpg", and
                    // this step restores it), then undecoded with either prefix replaced; the last
                    // candidate is kept even if it does not exist.
                    File selectedFile = new File(decode(filePath).replace("file://", "/"));
                    if (selectedFile != null && !selectedFile.exists())
                        selectedFile = new File(decode(filePath).replace("file://", "/").replace(" ", "+"));
                    if (selectedFile != null && !selectedFile.exists())
                        selectedFile = new File(filePath.replace("file://", "/"));
                    if (selectedFile != null && !selectedFile.exists())
                        selectedFile = new File(filePath.replace("file:/", "/"));
                    // A file-scheme path inside the app's own data directory is skipped silently
                    // here, and the remaining items are still processed.
                    if ("file".equals(uri.getScheme()) && isInAppDataDir(selectedFile)) {
                        continue;
                    }
                    String path = selectedFile.getAbsolutePath();
                    filePathList.add(filePath);
                    auxFile.add(selectedFile);
                }
            }
        } else if (inputIntent != null && Intent.ACTION_SEND.equals(action)) {
            // Single send reads one stream URI and, unlike the list branch, ends in a toast and
            // finish whenever no path resolves.
            Uri uri = (Uri) inputIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            String filePath = null;
            if (uri != null && uri.getScheme().equals("content")) {
                String[] proj = null;
                if (uri.toString().startsWith("content://media/external/images/media/")) {
                    proj = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                } else if (uri.toString().startsWith("content://media/external/video/media/")) {
                    proj = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                } else if (uri.toString().startsWith("content://media/external/audio/media/")) {
                    proj = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                } else if (uri.toString().startsWith("content://media/external/file/")) {
                    proj = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                } else if (uri.toString().startsWith("content://com.android.gallery3d.provider")) {
                    Uri selectedImage = inputIntent.getData();
                    if (selectedImage == null) {
                        // Without a data URI the stream extra is read again, which gives the same
                        // URI as uri.
                        selectedImage = inputIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    }
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME};
                    ContentResolver cr = getContentResolver();
                    Cursor cursor = cr.query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Use the Google gallery provider when it is installed
                    if (providers.contains("com.google.android.gallery3d.provider")
                            && selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
                        selectedImage = Uri.parse(selectedImage.toString().
                                replace("com.android.gallery3d", "com.google.android.gallery3d"));
                    }
                    if (selectedImage != null) {
                        File theImage = getBitmap(selectedImage.hashCode() + ".jpg", selectedImage);
                        if (theImage != null) filePath = theImage.getAbsolutePath();
                    }
                } else {
                    // Any other content URI goes through AndroidContentFileUtils.getPath, and a
                    // null result shows the permission-denied toast and closes the activity.
                    filePath = AndroidContentFileUtils.getPath(this, uri);
                    if (filePath == null) {
                        Toast.makeText(this, getString(Res.string.access_file_permission_denied), Toast.LENGTH_LONG).show();
                        this.finish();
                    }
                }

                if (proj != null) {
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String dataPath = cursor.getString(0);
                        String displayName = cursor.getString(1);
                        if (ASUSWebstorage.DEBUG) {
                            Log.d("Data", dataPath);
                            Log.d("Display name", displayName);
                        }
                        filePath = "file:/" + dataPath;
                    }
                }
            } else if (uri != null && uri.getScheme().equals("file")) {
                filePath = uri.toString();
            } else if (uri != null) {
                // A URI with neither content nor file scheme cannot be uploaded; the dialog's OK
                // closes the activity.
                new AlertDialog.Builder(QuickUploadToSelectActivity.this)
                        .setTitle(Res.string.capture_confirm_ng_capture)
                        .setMessage(Res.string.capture_confirm_canot_upload).setIcon(1)
                        .setPositiveButton(Res.string.app_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int arg1) {
                                        QuickUploadToSelectActivity.this.finish();
                                    }
                                }
                        ).show();
            } else {
                this.finish();
            }
            if (filePath != null) {
                try {
                    // The first candidate here is the decoded string as it stands, before the same
                    // prefix-replacing fallbacks the list branch uses.
                    File selectedFile = new File(decode(filePath));
                    if (selectedFile != null && !selectedFile.exists())
                        selectedFile = new File(decode(filePath).replace("file://", "/"));
                    if (selectedFile != null && !selectedFile.exists())
                        selectedFile = new File(decode(filePath).replace("file://", "/").replace(" ", "+"));
                    if (selectedFile != null && !selectedFile.exists())
                        selectedFile = new File(filePath.replace("file://", "/"));
                    if (selectedFile != null && !selectedFile.exists())
                        selectedFile = new File(filePath.replace("file:/", "/"));
                    // Inside the app's data directory the single share is refused with a toast and
                    // finish, rather than skipped silently.
                    if ("file".equals(uri.getScheme()) && isInAppDataDir(selectedFile)) {
                        Toast.makeText(this, getString(Res.string.access_file_permission_denied), Toast.LENGTH_LONG).show();
                        this.finish();
                    } else {
                        String path = selectedFile.getAbsolutePath();
                        filePathList.add(filePath);
                        auxFile.add(selectedFile);
                    }
                } catch (Exception e) {
                    // Any exception while building candidates is reported as file not found and
                    // closes the activity.
                    e.printStackTrace();
                    Toast.makeText(this, getString(Res.string.dialog_file_not_found_message), Toast.LENGTH_LONG).show();
                    this.finish();
                }
            } else {
                Toast.makeText(this, getString(Res.string.dialog_file_not_found_message), Toast.LENGTH_LONG).show();
                this.finish();
            }
        }
    }

    /**
     * Both paths are made canonical so that ".." segments or symlinks cannot hide where a file
     * sits; the added separator keeps "/data/data/appx" from matching a data dir of
     * "/data/data/app". An IOException returns true, so paths that cannot be resolved count as
     * inside and are excluded.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    public static File getFileExtra(Intent i, String name) {
        String path = i.getStringExtra(name);
        // Returns null when the extra is missing, otherwise a File for the given path string.
        return path != null ? new File(path) : null;
    }

    /**
     * Copies the content behind url into a file called name and returns it, or null on any
     * failure, so callers check for null before using the path.
     */
    private File getBitmap(String name, Uri url) {
        File f = null;

        File root = null;

        // With external storage mounted, the copy goes to a folder named after the app under the
        // storage root; otherwise it goes to the app cache dir. Either way the directory is
        // created when missing.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            String sdcardState = ExternalStorageHandler.getSdRoot();
            String mstr = File.separator + ctx.getString(Res.string.app_name) + File.separator;
            root = new File(sdcardState, mstr);
        } else {
            root = this.getCacheDir();
        }

        if (!root.exists()) {
            root.mkdirs();
        }

        f = new File(root, name);
        InputStream is = null;
        OutputStream os = null;
        try {
            // Gallery authorities are read through the content resolver; any other URI is opened
            // with java.net.URL.
            if (url.toString().startsWith("content://com.google.android.gallery3d")
                    || url.toString().startsWith("content://com.android.gallery3d")) {
                is = getContentResolver().openInputStream(url);
            } else {
                is = new URL(url.toString()).openStream();
            }
            int len;
            byte[] buffer = new byte[1024];
            os = new FileOutputStream(f);
            // Copies 1 KB at a time until read returns -1 at end of stream.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            f = null;
        } finally {
            // closeQuietly runs on both streams whether or not the copy failed; a null stream is
            // skipped.
            closeQuietly(is);
            closeQuietly(os);
        }
        return f;
    }

    private static String decode(String s) {
        try {
            // Percent escapes and '+' are decoded, e.g. "a%20b.jpg" becomes "a b.jpg"; a malformed
            // escape such as "100%.jpg" throws, and the input is returned unchanged.
            return URLDecoder.decode(s);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Close errors are printed, not rethrown, so a failed close never hides the result of the
     * copy.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the header logo to the home screen and the search button to search; the current layout
     * must contain both ids.
     */
    private void initHeader() {
        ImageButton goHome_img = (ImageButton) this
                .findViewById(Res.id.Logo);
        goHome_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASUSWebstorage.goHome(QuickUploadToSelectActivity.this);
            }
        });
        ImageButton goSearch_img = (ImageButton) this
                .findViewById(Res.id.GoSearch);
        goSearch_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASUSWebstorage.goSearch(QuickUploadToSelectActivity.this);
            }
        });
    }

    /**
     * Passes the title, the button label and the current target to the folder picker; a stored
     * positive folder ID is sent with its name, and otherwise the sync folder root is sent.
     * Request code 0 must match the check in onActivityResult.
     */
    public void selectUploadFolder(View view) {
        Intent intent = new Intent();
        intent.putExtra("windowtitle", getString(Res.string.window_choose_upload_location));
        intent.putExtra("rulesave", getString(Res.string.menu_upload_bttn));
        intent.setClass(this, SelectTargetFolderActivity.class);
        if (uploadFolderId > 0) {
            intent.putExtra("currentTargetFolder", String.valueOf(uploadFolderId));
            intent.putExtra("currentTargetFolderDisplay", uploadFolderName);
        } else {
            intent.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
            intent.putExtra("currentTargetFolderDisplay", getString(Res.string.navigate_root_my_syncfolder));
        }
        this.startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data for request 0 is handled; a cancelled picker or missing data
        // closes the activity with nothing queued.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            switch (requestCode) {
                case 0:
                    Bundle selectBundle = data.getExtras();
                    if (selectBundle != null) {
                        String checkList = selectBundle.getString("currentTargetFolder");
                        String checkListName = selectBundle.getString("currentTargetFolderDisplay");
                        if (ASUSWebstorage.getAccSetting(apicfg.userid) != null) {
                            // The returned folder ID is parsed as a long, so a null or non-numeric
                            // value throws NumberFormatException; the choice is saved as the next
                            // default.
                            ASUSWebstorage.accSetting.recentUploadFolder = Long.parseLong(checkList);
                            ASUSWebstorage.accSetting.recentUploadFolderName = checkListName;
                            AccSettingHelper.updateRecentUploadSetting(ctx, ASUSWebstorage.accSetting);
                        }
                        boolean success = true;
                        // Each file that exists and can be read becomes one upload item with its
                        // absolute path, name, length, upload type 3 and the chosen folder, and is
                        // inserted into the upload queue.
                        for (int i = 0, ii = auxFile.size(); i < ii; i++) {
                            UploadItem itm = new UploadItem();
                            File item = auxFile.get(i);
                            if (item.exists() && item.canRead()) {
                                itm.path = item.getAbsolutePath();
                                itm.uploadFileName = item.getName();
                                itm.size = item.length();
                                itm.uptype = 3;
                                itm.userid = apicfg.userid;
                                itm.uploadFolder = Long.parseLong(checkList);
                                itm.delAfterUpload = 0;//不刪除
                                UploadQueueHelper.insertUploadItem(this.getApplicationContext(), itm);
                                try {
                                    // When the service interface is not bound yet, binding is
                                    // requested; startUpload runs only if the interface is then
                                    // available.
                                    if (ASUSWebstorage.awsInterface == null)
                                        ((ASUSWebstorage) this.getApplicationContext()).doBindAWSService();
                                    if (ASUSWebstorage.awsInterface != null) {
                                        Log.d("TAG", "start upload");
                                        ASUSWebstorage.awsInterface.startUpload(true);
                                    } else {
                                        Log.d("TAG", "start upload");
                                    }
                                } catch (Exception e) {
                                    success |= false;
                                } finally {
                                    // finish only asks for the activity to close, so the loop goes
                                    // on with the remaining files after this call.
                                    this.finish();
                                }
                            } else {
                                // A missing or unreadable file is logged and clears success, which
                                // suppresses the confirmation toast for the whole batch.
                                success = false;
                                Log.e("QuickUploadToSelect", "" + item.exists());
                                Log.e("QuickUploadToSelect", "" + item.canRead());
                                this.finish();
                            }
                        }
                        // The queued-for-upload toast shows only when every file passed the
                        // existence and readability check.
                        if (success) {
                            AWSToast.makeText(ctx.getApplicationContext(),
                                    Res.string.msg_create_file_add_to_uploadq,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        } else {
            this.finish();
        }
    }

    /**
     * Click listener that forwards to okClick.
     */
    private class OKListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            okClick(v);
        }
    }

    /**
     * Opens the folder picker only when at least one file resolved; v may be null, as in the call
     * from initQuickUpload.
     */
    public void okClick(View v) {
        if (auxFile != null && auxFile.size() > 0) {
            if (ASUSWebstorage.DEBUG)
                Log.d("QuickUploadToSelectActivity", "selectUploadFolder");
            selectUploadFolder(v);
        }
    }

    /**
     * Click listener that closes the activity without queuing anything.
     */
    private class NGListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            QuickUploadToSelectActivity.this.finish();
        }
    }

}
