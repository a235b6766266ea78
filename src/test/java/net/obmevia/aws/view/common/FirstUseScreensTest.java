/*
 * Reaches first-use screens by starting them with Intents or by constructing them over an open
 * screen. The first test steps through the intro pages to the login switch, taps the EULA's four
 * outside links, builds an exit confirmation over the login switch and lets CloseActivity finish
 * after a short wait. The second test builds the tour popup over the browse screen and walks from
 * its Sharing page to closing it. It then calls the settings tutorial handler, checks that the
 * OOBE flag becomes 1, and taps each attribute-menu item and Home.
 */
package net.obmevia.aws.view.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.view.navigate.BrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirstUseScreensTest {

    static final String USER = "iris@example.com", PWD = "Irispass12";

    /** Nothing in the app opens these screens (showIntroduction needs isFirstTimeToAp, which nothing sets): Intents to them. */
    private static Activity open(Class<?> c) {
        AppHost.current.startActivity(new Intent(AppHost.current, c));
        return AppHost.follow();
    }

    private static View find(View v, String text) {
        // contentEquals compares the CharSequence by content, so styled text still matches; the
        // search is depth-first, the first match wins, and null means no match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The loop condition tests instanceof first, so a view that is not a ViewGroup runs zero
        // iterations and is never cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void introEulaExitAndClose() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        AppHost.launch();
        open(Intro1Activity.class);
        assertTrue(AppHost.tap("Next") instanceof Intro2Activity);
        assertTrue(AppHost.tap("Next") instanceof Intro3Activity);
        assertTrue(AppHost.screen(AppHost.current), AppHost.tap("Start") instanceof LoginSwitchActivity);

        Activity switchScreen = AppHost.current;
        open(EulaActivity.class);
        // outside is cleared so only the four taps below are counted; index 3 is the last link
        // tapped, the service privacy policy.
        AppHost.outside.clear();
        for (String t : new String[] {"Vendor terms of use", "Vendor privacy policy", "Service terms of use", "Service privacy policy"}) AppHost.tap(t);
        assertEquals(4, AppHost.outside.size());
        assertEquals("https://service.filecloud.example/privacy/", AppHost.outside.get(3).getDataString());
        assertEquals(Intent.ACTION_VIEW, AppHost.outside.get(3).getAction());

        // ExitConfirm is used nowhere: made over the login switch
        new ExitConfirm(switchScreen);
        // confirm presses the dialog's positive button; the login switch it was built over must
        // then finish.
        AccountJobs.confirm();
        assertTrue(switchScreen.isFinishing());

        Activity close = open(CloseActivity.class);
        // The main looper is advanced 100 ms so that work CloseActivity posted can run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(close.isFinishing());
    }

    @Test
    public void tourHomeAndAttributeMenu() throws Exception {
        AccountJobs.fresh(USER + " " + PWD);
        BrowseActivity browse = (BrowseActivity) AppHost.logInToMySync(USER, PWD);
        // BrowseActivity never assigns its tourWindow: the tour is made over it as its field's type allows
        TourWindow tour = new TourWindow(browse, browse.getLayoutInflater());
        assertTrue(tour.mPopupWindow.isShowing());
        // Tapping Sharing replaces the popup's content, so the content view is read again after
        // the click.
        find(tour.mPopupWindow.getContentView(), "Sharing").performClick();
        View share = tour.mPopupWindow.getContentView();
        assertNotNull(find(share, "2. Choose Share."));
        find(share, "Sharing (tap to hide)").performClick();
        // Hiding the tour shows a dialog, and it must be confirmed before the popup closes.
        AccountJobs.confirm();
        assertFalse(tour.mPopupWindow.isShowing());
        assertEquals(0, OOBEFlagHelper.getOOBEFlag(browse));

        // the tutorial entry is hidden by initSpaceSetting: its handler is called
        SettingActivity settings = AccountJobs.openSettings();
        // Calling the handler directly must set the OOBE flag to 1 and open a new browse screen,
        // as checked below.
        settings.toturialSetting(null);
        Activity after = AppHost.follow();
        assertEquals(1, OOBEFlagHelper.getOOBEFlag(after));
        assertTrue(AppHost.screen(after), after instanceof BrowseActivity && after != browse);

        Activity attr = open(AttributeActivity.class);
        for (int s : new int[] {R.string.home_recent_changes, R.string.home_recent_uploads, R.string.home_all_shares,
                R.string.home_collaboration, R.string.home_saved_search}) {
            // AppHost.current is reset before each tap so every item is tapped on the menu itself,
            // not on the screen the previous tap opened.
            AppHost.current = attr;
            Activity shown = AppHost.tap(attr.getString(s));
            // The opened screen's text must contain the item's label in brackets, and the screen
            // must differ from the menu.
            assertTrue(AppHost.screen(shown), shown != attr && AppHost.screen(shown).contains("[" + attr.getString(s) + "]"));
        }
        AppHost.current = attr;
        assertTrue(AppHost.tap("Home") instanceof BrowseActivity);
    }
}
