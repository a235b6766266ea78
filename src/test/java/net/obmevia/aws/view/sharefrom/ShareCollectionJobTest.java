package net.obmevia.aws.view.sharefrom;

import com.brireria.sharecode.NewShortenURL;
import com.zallenor.asuswebstorage.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the other account adds the owner's share code to its share collection and browses the shared folder. */
@RunWith(RobolectricTestRunner.class)
public class ShareCollectionJobTest {

    @Test
    public void aCompactCodeTypedInLowerCaseOpensTheSharedFolderOfTheOtherAccount() throws Exception {
        String id = AppHost.ownerShares();
        AppHost.addCode(AppHost.otherOpensCollection(), NewShortenURL.shortenURLenc(Long.parseLong(id), 0, 1).toLowerCase());
        AppHost.assertBrowsesHoliday();
    }
}
