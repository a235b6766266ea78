/*
 * Uses a config from ApiHelperJobTest.login and the user's sync folder id. Bytes go up through
 * UploadModel from a temporary file and come back through DownloadModel from a direct-download
 * URL; the two copies are compared. The first test also checks the stored display name and that a
 * second upload under the same name is refused. The second test uploads with a token replaced by
 * "stale".
 */
package net.obmevia.aws.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.helper.ApiHelperJobTest;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.GetMySyncFolderHelper;
import net.obmevia.aws.sqlite.entity.UploadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UploadModel (init, then RestClient's direct upload) and DownloadModel with the URL DownloadService builds. */
@RunWith(RobolectricTestRunner.class)
public class UploadModelTest {

    /**
     * The nanoTime suffix gives each call its own cache file. The result is UploadModel.upload's
     * return: the cloud file id on success, or -9999 when nothing was sent, as the first test
     * expects.
     */
    private static long upload(ApiConfig cfg, long folder, String name, byte[] data) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File f = new File(ctx.getCacheDir(), "up-" + System.nanoTime());
        Files.write(f.toPath(), data);
        UploadItem ui = new UploadItem(cfg.userid, f.getPath(), name, data.length, 3, folder, null);
        return new UploadModel(ctx, cfg).upload(ui, true);
    }

    private static byte[] download(ApiConfig cfg, long fileId) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl-" + System.nanoTime());
        String url = "https://" + cfg.getWebRelay() + "/webrelay/directdownload/" + cfg.getToken() + "/?dis=" + ApiCookies.sid
                + "&fi=" + fileId + "&pv=0";
        // The file is saved as "got" in a fresh directory named with nanoTime. Any status other
        // than Success fails the test before the bytes are read.
        assertEquals(DownloadModel.DownloadStatus.Success, new DownloadModel(".awsdltmp", dir.getPath(), 0, 0).download(1, url, "got", -1, false, 0));
        return Files.readAllBytes(new File(dir, "got").toPath());
    }

    @Test
    public void uploadedBytesComeBackAndADuplicateNameIsNotUploaded() throws Exception {
        ApiConfig cfg = ApiHelperJobTest.login(ApiHelperJobTest.PWD);
        long sync = Long.parseLong(((GetMySyncFolderResponse) new GetMySyncFolderHelper().process(cfg)).getId());
        byte[] data = new byte[70000];
        // Byte i is (i * 31 + i / 256) cut to 8 bits: i = 1 gives 31, and i = 256 gives 7937,
        // which becomes 1. Misplaced blocks therefore change the content, and 70000 bytes span
        // many 256-byte steps.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 + i / 256);

        // The ampersand, angle brackets, spaces and two non-ASCII characters make the upload and
        // the entry lookup carry the name through whatever encoding they use.
        String name = "R&D <1> \u5831\u544a.bin";
        long id = upload(cfg, sync, name, data);
        assertTrue(id > 0);
        assertArrayEquals(data, download(cfg, id));
        // The display name must come back exactly as uploaded.
        assertEquals(name, ((GetEntryInfoResponse) new GetEntryInfoHelper(false, id).process(cfg)).getDisplay());

        // Same name, other bytes: the init call answers 214 and nothing is sent (-9999); the stored file is unchanged.
        assertEquals(-9999L, upload(cfg, sync, name, "other".getBytes("UTF-8")));
        // Downloading the original id again must still give the first data.
        assertArrayEquals(data, download(cfg, id));
    }

    @Test
    public void aStaleTokenIsRenewedBeforeTheUpload() throws Exception {
        ApiConfig cfg = ApiHelperJobTest.login(ApiHelperJobTest.PWD);
        long sync = Long.parseLong(((GetMySyncFolderResponse) new GetMySyncFolderHelper().process(cfg)).getId());
        // Only the token is spoiled. An id above 0 therefore shows UploadModel got a working token
        // before sending.
        cfg.setToken("stale");
        long id = upload(cfg, sync, "late.txt", "late".getBytes("UTF-8"));
        assertTrue(id > 0);
        assertArrayEquals("late".getBytes("UTF-8"), download(cfg, id));
    }
}
