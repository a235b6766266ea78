package net.obmevia.aws.view.sharefrom;

import com.brireria.sharecode.NewShortenURL;
import com.zallenor.asuswebstorage.T4Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the other account adds the owner's share code to its share collection and browses the shared folder. */
@RunWith(RobolectricTestRunner.class)
public class ShareCollectionJobTest {

    @Test
    public void aCompactCodeTypedInLowerCaseOpensTheSharedFolderOfTheOtherAccount() throws Exception {
        String id = T4Host.ownerShares();
        T4Host.addCode(T4Host.otherOpensCollection(), NewShortenURL.shortenURLenc(Long.parseLong(id), 0, 1).toLowerCase());
        T4Host.assertBrowsesHoliday();
    }
}
