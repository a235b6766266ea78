package net.obmevia.aws.view.sharefrom.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import net.obmevia.aws.view.navigate.BrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: collaboration; the owner makes a collaboration folder and adds a member, who then browses it. */
@RunWith(RobolectricTestRunner.class)
public class CollaborationJobTest {

    private static void addMember(CustomSettingActivity2 cs, String member) {
        ((EditText) cs.findViewById(R.id.share_member_edit)).setText(member);
        cs.addMemberFunction(null);
        AppHost.follow();
    }

    @Test
    public void theOwnerAddsAMemberWhoThenOpensTheCollaborationFolder() throws Exception {
        AppHost.server("owner secret1", "other secret2");
        BrowseActivity b = (BrowseActivity) AppHost.signIn("owner", "secret1");
        b.createCollFolderFunction();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Team");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.s_dialog_new_coll_go_share_setting).performClick();
        AppHost.follow();
        CustomSettingActivity2 cs = (CustomSettingActivity2) AppHost.current;
        AppHost.folder(cs.getIntent().getStringExtra("entryId"), "Plan");

        addMember(cs, "nobody");
        assertEquals(cs.getString(R.string.dialog_na_server_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        addMember(cs, "other");
        assertEquals(cs.getString(R.string.cloud_status_0), AppHost.toast());

        ((AWSBaseSherlockActivity) AppHost.signIn("other", "secret2")).shareCollaborationBtFunction(null);
        AppHost.follow();
        assertTrue(AppHost.current instanceof CollaborationBrowseActivity);
        AppHost.click((ListView) AppHost.current.findViewById(R.id.s_browse_list), "Team");
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof CollaborationEditByOthersBrowseActivity);
        assertEquals("Plan", AppHost.entry((ListView) AppHost.current.findViewById(R.id.s_browse_list), "Plan").display);

        ((AWSBaseSherlockActivity) AppHost.current).circleBtFunction(null);
        AppHost.follow();
        assertTrue(AppHost.current.getIntent().getBooleanExtra("isCircle", false));
        AppHost.click((ListView) AppHost.current.findViewById(R.id.s_browse_list), "Team");
        assertEquals(AppHost.current.getString(R.string.home_circle_sub), ((BrowseActivity) AppHost.current).getSupportActionBar().getTitle());
    }
}
