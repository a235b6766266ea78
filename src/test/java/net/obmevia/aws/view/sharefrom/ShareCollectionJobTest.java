package net.obmevia.aws.view.sharefrom;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.brireria.sharecode.NewShortenURL;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.helper.GetShareCodeHelper;
import net.obmevia.aws.handler.entity.FsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the other account adds the owner's share codes to its share collection (typed, and in the keypad form), browses
 * the shared folder, and finds the codes listed when the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCollectionJobTest {

    @Test
    public void codesAddedOpenTheSharedFolderAndAreListedAfterARestartButAWrongOneAddsNothing() throws Exception {
        String id = AppHost.ownerShares();
        String trip = AppHost.folder(ASUSWebstorage.getApiCfg("0").MySyncFolderId, "Trip");
        new GetShareCodeHelper("1", trip, true).process(ASUSWebstorage.getApiCfg("0"));
        ShareCollectionActivity sc = AppHost.otherOpensCollection();
        AppHost.addCode(sc, NewShortenURL.shortenURLenc(Long.parseLong(id), 0, 1).toLowerCase());
        AppHost.assertBrowsesHoliday();
        AppHost.current = sc;
        AppHost.addCode(sc, BigInteger.valueOf(Long.parseLong(trip) * 10000 + 1).toString(12).replace('a', '*').replace('b', '#'));
        AppHost.current = sc;
        AppHost.addCode(sc, "GYGYGYGY");

        AppHost.launch(); // the app started again, with the saved login
        ((AWSBaseSherlockActivity) AppHost.current).shareCollectionBtFunction(null);
        ListAdapter rows = ((ListView) AppHost.follow().findViewById(R.id.s_browse_list)).getAdapter();
        List<String> saved = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) saved.add(((FsInfo) rows.getItem(i)).display);
        assertEquals("[Holiday:0:" + id + ":1, Trip:0:" + trip + ":1]", saved.toString());
    }
}
