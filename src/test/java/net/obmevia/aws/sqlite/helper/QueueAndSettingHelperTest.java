/*
 * Drives the static upload and download queue helpers and the account helpers through the
 * application context for user "ann". The tests insert items, including duplicates, and pick the
 * top pending item. They also update statuses, read status counts, resume failures and delete
 * finished rows. One test checks how the upload list adapter trims old rows on insert. The last
 * test reads the password back from the account row, both through a config rebuilt at start and by
 * decrypting the stored value.
 */
package net.obmevia.aws.sqlite.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.List;

import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.sqlite.entity.AccInfo;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.entity.UploadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The queue and account rules the upload/download jobs and the start rest on. */
@RunWith(RobolectricTestRunner.class)
public class QueueAndSettingHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Queues an item named after the path without its first character ("/a" becomes "a"), with
     * size 10 and folder 5. It returns the last row of the user's list, so it relies on that list
     * putting the newest row last.
     */
    private UploadItem queue(String path) {
        UploadQueueHelper.insertUploadItem(ctx, new UploadItem("ann", path, path.substring(1), 10, 3, 5, null));
        List<UploadItem> all = UploadQueueHelper.getAllUploadQueueItem(ctx, "ann");
        return all.get(all.size() - 1);
    }

    @Test
    public void uploadQueueTakesPendingInOrderAndCountsStatuses() {
        UploadItem a = queue("/a"), b = queue("/b");
        // The count stays 2, so an item with a path already queued is not added a second time.
        queue("/a");
        assertEquals(2, UploadQueueHelper.getUploadItemCount(ctx, "ann"));
        assertEquals(a.idx, UploadQueueHelper.getTopUploadQueueItem(ctx, "ann", false).idx);

        // a becomes status 0 with cloud id 77, and b becomes 214 with cloud id -999. That leaves
        // no pending item, and the counts read {1, 1, 0}.
        UploadQueueHelper.updateItemStatus(ctx, a.idx, 0, "a", 77);
        UploadQueueHelper.updateItemStatus(ctx, b.idx, 214, "b", -999);
        assertNull(UploadQueueHelper.getTopUploadQueueItem(ctx, "ann", false));
        assertArrayEquals(new int[] {1, 1, 0}, UploadQueueHelper.getAllStatusCnt(ctx, "ann"));
        assertEquals("a", UploadQueueHelper.getUploadQueueItemByCloudFileId(ctx, 77).uploadFileName);

        // b's 214 counts as a failure, so resuming makes b the top pending item again.
        UploadQueueHelper.resumeAllFailItems(ctx, "ann");
        assertEquals(b.idx, UploadQueueHelper.getTopUploadQueueItem(ctx, "ann", false).idx);
        UploadQueueHelper.changeAllItemStatus(ctx, "ann", -2);
        // a still fills the first slot after the change to -2, so changeAllItemStatus leaves the
        // finished row alone and moves only b.
        assertArrayEquals(new int[] {1, 0, 1}, UploadQueueHelper.getAllStatusCnt(ctx, "ann"));
        UploadQueueHelper.deleteAllUploadedUploadItem(ctx, "ann");
        assertEquals(b.idx, UploadQueueHelper.getAllUploadQueueItem(ctx, "ann").get(0).idx);
    }

    @Test
    public void uploadQueueTrimsOldFinishedRowsButKeepsPendingOnes() {
        UploadQueueListAdapter q = new UploadQueueListAdapter(ctx).open();
        // In the fresh database these rows get idx 1 to 250 in order, which the idx lookups below
        // rely on.
        for (int i = 1; i <= 250; i++) q.insertUpload("ann", "/f" + i, "f" + i, 1, 3, 5, null, 0, 0);
        q.changeAllItemStatus("ann", 0);
        // Row 1 gets -1 while the other 249 rows stay at 0.
        q.changeItemStatus(1, -1, "f1", -999);
        assertEquals(250, q.getUploadTotalCnt("ann"));
        // last is 251, so the cutoff is 51. Rows 2 to 50, 49 of them, are finished and dropped,
        // leaving 202. Row 1 stays because its status is -1, row 50 (last - 201) is gone and row
        // 51 remains.
        long last = q.insertUpload("ann", "/f251", "f251", 1, 3, 5, null, 0, 0);
        q.close();
        // rows below last - 200 that finished are dropped; the pending row 1 stays
        assertEquals(251 - 49, UploadQueueHelper.getUploadItemCount(ctx, "ann"));
        assertEquals("f1", UploadQueueHelper.getUploadQueueItem(ctx, 1).uploadFileName);
        assertNull(UploadQueueHelper.getUploadQueueItem(ctx, last - 201));
        assertEquals("f51", UploadQueueHelper.getUploadQueueItem(ctx, last - 200).uploadFileName);
    }

    @Test
    public void downloadQueueTakesPendingInOrderAndResumesFailures() {
        // The test reads a.idx and b.idx after insertion, so it relies on insertDownloadItem
        // filling them in on the objects passed.
        DownloadItem a = new DownloadItem("ann", 0, 11, "/sd", "a", 5, 0), b = new DownloadItem("ann", 0, 12, "/sd", "b", 5, 0);
        DownloadQueueHelper.insertDownloadItem(ctx, a);
        DownloadQueueHelper.insertDownloadItem(ctx, b);
        // Same user and file id 11 as a, and the list stays at two items.
        DownloadQueueHelper.insertDownloadItem(ctx, new DownloadItem("ann", 0, 11, "/sd", "a", 5, 0));
        assertEquals(2, DownloadQueueHelper.getAllDownloadQueueItem(ctx, "ann").size());
        assertEquals(a.idx, DownloadQueueHelper.getTopDownloadQueueItem(ctx, "ann").idx);

        // a is renamed "a(1)" and set to 0, and b gets 999. No item is left pending, and the
        // counts read {1, 1, 0}.
        DownloadQueueHelper.updateItemSavedFileName(ctx, a.idx, "a(1)", 0);
        DownloadQueueHelper.updateItemStatus(ctx, b.idx, 999);
        assertNull(DownloadQueueHelper.getTopDownloadQueueItem(ctx, "ann"));
        assertArrayEquals(new int[] {1, 1, 0}, DownloadQueueHelper.getAllStatusCnt(ctx, "ann"));
        assertEquals("a(1)", DownloadQueueHelper.getDownloadQueueItemByFileId(ctx, "ann", 11).filename);

        // b's 999 counts as a failure, so it becomes the top item again; deleting successes then
        // removes only a.
        DownloadQueueHelper.resumeAllFailItems(ctx, "ann");
        assertEquals(b.idx, DownloadQueueHelper.getTopDownloadQueueItem(ctx, "ann").idx);
        DownloadQueueHelper.deleteAllSuccessDownloadItem(ctx, "ann");
        assertEquals(1, DownloadQueueHelper.getAllDownloadQueueItem(ctx, "ann").size());
    }

    /**
     * Removing key "0" from apicfgmap makes getApiCfg("0") build the config again from the stored
     * account row.
     */
    private String savedOrgPwd() {
        AreaApiConfig.apicfgmap.remove("0");
        return ASUSWebstorage.getApiCfg("0").orgPwd;
    }

    @Test
    public void accountPasswordIsKeptEncryptedAndDecryptedAtStart() {
        AESEncryptor aes = new AESEncryptor(ctx);
        // The stored orgPwd is the AESEncryptor form of "Secret12". The rebuilt config holds the
        // plain text.
        AccInfoHelper.insertAccInfo(ctx, new AccInfo("ann", "hash", "h:1/sg/", "Secret12"));
        assertEquals("Secret12", savedOrgPwd());
        assertEquals("Secret12", aes.decryption(AccInfoHelper.getAccInfo(ctx).orgPwd).decryptText);

        AccInfoHelper.updateAccEncryptPwd(ctx, "ann", "Plain99"); // a row an older version kept in plain text
        // After updateAccEncryptPwd both readings give "Plain99": the config rebuilt at start and
        // the decrypted stored value.
        assertEquals("Plain99", savedOrgPwd());
        assertEquals("Plain99", aes.decryption(AccInfoHelper.getAccInfo(ctx).orgPwd).decryptText);
    }
}
