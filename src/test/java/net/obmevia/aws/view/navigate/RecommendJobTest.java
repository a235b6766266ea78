/*
 * Drives the signed-in browse screen through its slide menu and checks the recommend panel. menu()
 * resets the account, clears the static address info, logs in on the sg01 gateway and passes any
 * guide screen; slide() then opens the menu and returns the panel view. One test follows the
 * panel's Apps entry into a trade web page and back, then its E-books entry to a store intent
 * whose notice appears once. The other sets a US default locale and expects the panel gone.
 */
package net.obmevia.aws.view.navigate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cytedor.trade.TradeActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSSlideActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.util.Locale;

import net.obmevia.aws.view.common.AccountJobs;
import net.obmevia.aws.view.common.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A user in Taiwan (language zh-TW) signed in on the Taiwan gateway sg01 (a host name the hosts file points here): the
 * slide menu asks omniutils.asuswebstorage.com (port 443) for the country and shows the recommend panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class RecommendJobTest {
    static final String USER = "tai@example.com", PWD = "Taipass12";

    static View menu() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        // The field is static, so it is cleared before each login rather than left over from
        // whatever ran earlier.
        ASUSWebstorage.addressinfo = null;
        // The gateway keeps the sg01 host name but takes the local server's HTTPS port, so the
        // login reaches the test server.
        AccountJobs.typeLogin(USER, PWD, "sg01.asuswebstorage.com:" + AppHost.server.getHttpsPort());
        // A login can land on the guide screen first; tapping Continue moves on to the slide
        // activity that slide() casts.
        if (AppHost.current instanceof GuideActivity) AppHost.tap("Continue");
        return slide();
    }

    static View slide() {
        ((AWSSlideActivity) AppHost.current).toggle();
        AppHost.follow();
        return AppHost.current.findViewById(R.id.recommendLayout);
    }

    @Test
    public void appsAndEbooksFromTheRecommendPanel() throws Exception {
        View panel = menu();
        assertEquals(View.VISIBLE, panel.getVisibility());
        Activity browse = AppHost.current;
        Activity trade = AppHost.tap("Apps");
        assertTrue(AppHost.screen(trade), trade instanceof TradeActivity);
        // The web view is reached as the first child of the first child of the content frame, so
        // any change to the trade screen's nesting breaks this cast chain.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) trade.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Decoded first so the spaces in the expected text match however the loaded address
        // encodes them.
        assertTrue(Uri.decode(shadowOf(page).getLastLoadedUrl()).contains("Nothing on offer"));
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Browse is paused and later resumed by hand around the back press, acting out the
        // system's return; current is then pointed back at browse.
        in.callActivityOnPause(browse);
        trade.onBackPressed(); // the user leaves the page; the system brings the list back
        assertTrue(trade.isFinishing());
        in.callActivityOnResume(browse);
        AppHost.current = browse;
        assertEquals(View.VISIBLE, browse.findViewById(R.id.base_layout_main_block).getVisibility());

        // The size taken before E-books lets get(out) pick this tap's intent, and the final check
        // expects exactly two more, one per tap.
        int out = AppHost.outside.size();
        slide();
        AppHost.tap("E-books");
        AccountJobs.confirm();
        Intent store = AppHost.outside.get(out);
        assertEquals("market://details?id=muchmartsasus.v15", store.getDataString());
        // Clearing the recorded dialogs makes the null check mean that no new notice appeared on
        // the second tap.
        ShadowAlertDialog.reset();
        AppHost.tap("E-books");
        assertNull("the notice is shown once", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(out + 2, AppHost.outside.size());
    }

    @Test
    public void outsideTaiwanThePanelStaysHidden() throws Exception {
        Locale.setDefault(Locale.US); // where the country look-up places this machine
        assertEquals(View.GONE, menu().getVisibility());
    }
}
