/*
 * Checks which share-code forms the collection's add box accepts. "AB-12" and "GYGYGYGY" each give
 * the invalid-share-code toast, and a code in the keypad form opens the shared Holiday folder.
 */
package net.obmevia.aws.view.sharefrom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share-code forms the add box checks: malformed and unknown codes are refused, the keypad form opens the folder. */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeFormsTest {

    @Test
    public void malformedAndUnknownCodesAreRefusedAndTheKeypadFormOpensTheFolder() throws Exception {
        String id = AppHost.ownerShares();
        ShareCollectionActivity sc = AppHost.otherOpensCollection();

        AppHost.addCode(sc, "AB-12");
        assertEquals(sc.getString(R.string.invalid_share_code), AppHost.toast());
        assertTrue(AppHost.current instanceof ShareCollectionActivity);

        AppHost.addCode(sc, "GYGYGYGY");
        assertEquals(sc.getString(R.string.invalid_share_code), AppHost.toast());
        // After the unknown code the current screen may be finishing, which is why sc is made
        // current again below.
        assertTrue(AppHost.current.isFinishing() || AppHost.current instanceof ShareCollectionActivity);

        AppHost.current = sc;
        // Keypad form: id × 10000 + 1 written in base 12, with a shown as * and b as #. For
        // example, id 5 gives 50001, which is 24b29 in base 12 and so 24#29.
        String keypad = BigInteger.valueOf(Long.parseLong(id) * 10000 + 1).toString(12).replace('a', '*').replace('b', '#');
        AppHost.addCode(sc, keypad);
        AppHost.assertBrowsesHoliday();
    }
}
