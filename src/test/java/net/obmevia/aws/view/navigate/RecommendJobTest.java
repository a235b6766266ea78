package net.obmevia.aws.view.navigate;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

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
        ASUSWebstorage.addressinfo = null;
        AccountJobs.typeLogin(USER, PWD, "sg01.asuswebstorage.com:" + AppHost.server.getHttpsPort());
        if (AppHost.current instanceof GuideActivity) AppHost.tap("Continue");
        return slide();
    }

    static View slide() {
        ((AWSSlideActivity) AppHost.current).toggle();
        AppHost.follow();
        return AppHost.current.findViewById(R.id.recommendLayout);
    }

    @Test
    public void ebooksFromTheRecommendPanel() throws Exception {
        View panel = menu();
        assertEquals(View.VISIBLE, panel.getVisibility());
        int out = AppHost.outside.size();
        AppHost.tap("E-books");
        AccountJobs.confirm();
        Intent store = AppHost.outside.get(out);
        assertEquals("market://details?id=muchmartsasus.v15", store.getDataString());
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
