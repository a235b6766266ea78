/*
 * Covers collaboration folders from both sides. collFolderSettings starts a server with three
 * accounts and signs the owner in. It creates the folder from the collaboration screen's menu and
 * returns the sharing settings screen reached from the dialog that follows. addMember types a name
 * there and submits it. The first test checks the server's answers for an unknown and a known
 * member, then signs in as the member and opens the folder from the collaboration list and from
 * the circle view. The second test adds two members and checks the folder is still listed for the
 * first.
 */
package net.obmevia.aws.view.sharefrom.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSSlideActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.view.navigate.BrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: collaboration; the owner makes a collaboration folder and adds a member, who then browses it. */
@RunWith(RobolectricTestRunner.class)
public class CollaborationJobTest {

    /**
     * Fills the member box and calls addMemberFunction with a null view instead of clicking a
     * button. The caller reads the toast after follow().
     */
    private static void addMember(CustomSettingActivity2 cs, String member) {
        ((EditText) cs.findViewById(R.id.share_member_edit)).setText(member);
        cs.addMemberFunction(null);
        AppHost.follow();
    }

    /**
     * The owner signs in, makes a collaboration folder from the collaboration folders screen's menu and opens its
     * sharing settings from the dialog that follows.
     */
    private static CustomSettingActivity2 collFolderSettings(String folder) throws Exception {
        // Each string gives an account's name and password separated by a space, matching the
        // signIn calls that follow.
        AppHost.server("owner secret1", "other secret2", "third secret3");
        AppHost.signIn("owner", "secret1");
        ((AWSSlideActivity) AppHost.current).toggle();
        // Opens the slide menu first, then taps its Collaboration folders entry.
        Activity coll = AppHost.tap("Collaboration folders");
        // Building the screen's real options menu into a RoboMenu shows that the create item is
        // listed before it is fired.
        RoboMenu menu = new RoboMenu(coll);
        ((AWSBaseSherlockActivity) coll).onCreateOptionsMenu(new MenuWrapper(menu));
        assertNotNull("the screen's menu offers it", menu.findItem(R.id.menu_create_collaboration));
        AppHost.menu(coll, R.id.menu_create_collaboration);
        // Exactly BrowseActivity, not a subclass, must be current while the name dialog is up. On
        // failure the message names the screen.
        assertTrue(AppHost.screen(AppHost.current), AppHost.current.getClass() == BrowseActivity.class);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText(folder);
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow();
        // The dialog shown after creation leads to the sharing settings, which the cast below
        // expects to be CustomSettingActivity2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.s_dialog_new_coll_go_share_setting).performClick();
        AppHost.follow();
        return (CustomSettingActivity2) AppHost.current;
    }

    @Test
    public void theOwnerAddsAMemberWhoThenOpensTheCollaborationFolder() throws Exception {
        CustomSettingActivity2 cs = collFolderSettings("Team");
        // The entryId extra is the new folder's id. Plan is made inside it so that the member has
        // an entry to find.
        AppHost.folder(cs.getIntent().getStringExtra("entryId"), "Plan");

        addMember(cs, "nobody");
        // An unknown name must give the text for status 218, showing that the server answered.
        assertEquals("the server's refusal, not 'no server'", cs.getString(R.string.cloud_status_218), AppHost.toast());

        addMember(cs, "other");
        // A known account gives the text for status 0.
        assertEquals(cs.getString(R.string.cloud_status_0), AppHost.toast());

        ((AWSBaseSherlockActivity) AppHost.signIn("other", "secret2")).shareCollaborationBtFunction(null);
        AppHost.follow();
        assertTrue(AppHost.current instanceof CollaborationBrowseActivity);
        AppHost.click((ListView) AppHost.current.findViewById(R.id.s_browse_list), "Team");
        // For the member, Team opens in CollaborationEditByOthersBrowseActivity.
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof CollaborationEditByOthersBrowseActivity);
        assertEquals("Plan", AppHost.entry((ListView) AppHost.current.findViewById(R.id.s_browse_list), "Plan").display);

        ((AWSBaseSherlockActivity) AppHost.current).circleBtFunction(null);
        AppHost.follow();
        // The circle view carries the isCircle extra, and opening Team from it gives the
        // home_circle_sub title.
        assertTrue(AppHost.current.getIntent().getBooleanExtra("isCircle", false));
        AppHost.click((ListView) AppHost.current.findViewById(R.id.s_browse_list), "Team");
        assertEquals(AppHost.current.getString(R.string.home_circle_sub), ((BrowseActivity) AppHost.current).getSupportActionBar().getTitle());
    }

    /** A member added after another keeps the first one in the folder. */
    @Test
    public void aSecondMemberKeepsTheFirst() throws Exception {
        CustomSettingActivity2 cs = collFolderSettings("Crew");
        addMember(cs, "other");
        addMember(cs, "third");
        ((AWSBaseSherlockActivity) AppHost.signIn("other", "secret2")).shareCollaborationBtFunction(null);
        AppHost.follow();
        // This row lookup is the only check that the first member still sees Crew after the second
        // was added.
        AppHost.row((ListView) AppHost.current.findViewById(R.id.s_browse_list), "Crew");
    }
}
