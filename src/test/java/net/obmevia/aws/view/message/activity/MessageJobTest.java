/*
 * Drives a two-user case against the test server: the app's user signs in, then Lee logs in
 * through the app's api classes directly, uploads a file and grants the user an ACL on it.
 * notice() fires the single fifteen-minute alarm the login scheduled and reads back the message
 * notification, so each call both checks the alarm and re-runs the unread-message check. The test
 * calls it before the share, after the share, and after the message list was opened, which must
 * clear the unread notice.
 */
package net.obmevia.aws.view.message.activity;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.entity.SetAclRequest;
import net.obmevia.aws.api.helper.GetMySyncFolderHelper;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.helper.RequestTokenHelper;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.vo.AclVo;
import net.obmevia.utility.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The message centre and the alarm's notice: an entry another user shares with the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {
    static final String LEE = "lee@example.com", LEE_PWD = "lee12345";

    /** Lee, signed in through the app's own api, shares a new file with the app's user. */
    private static void leeSharesAFile() throws Exception {
        ApiConfig lee = new ApiConfig();
        lee.isPrivate = cfg().isPrivate;
        lee.ServiceGateway = AppHost.gateway() + "/sg/";
        lee.userid = LEE;
        lee.hashedPwd = MD5.encode(LEE_PWD);
        // Acquiring the token gives back the config that carries the token and relay addresses the
        // later calls use, so the sync-folder lookup and upload must come after it.
        lee = LoginHandler.genApiConfigByAquireToken((RequestTokenResponse) new RequestTokenHelper().process(lee), lee);
        String sync = ((GetMySyncFolderResponse) new GetMySyncFolderHelper().process(lee)).getId();
        String id = put(lee, sync, "memo.txt", "see this".getBytes());
        ArrayList<Acl> acl = new ArrayList<>();
        // Granting USER "rw" is the share that the message centre and the notice then report.
        acl.add(new Acl(USER, "rw"));
        new InfoRelayApi(lee.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", lee.isPrivate)
                .setAcl(new SetAclRequest(lee.userid, lee.getToken(), new AclVo(false, id, false, false, false, null, null, false, acl, 0), 0, 0, null));
    }

    /** The notice that the alarm the login scheduled posts when the system fires it (null for none). */
    private static Notification notice() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing notifications first means a non-null result can only come from this firing, so
        // a notice left from an earlier call cannot pass the later assertNull.
        nm.cancelAll();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // The size check makes the helper fail if the login scheduled no alarm or more than one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.peekNextScheduledAlarm().interval);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        follow();
        return shadowOf(nm).getNotification(Res.drawable.noti_bar_message_icon);
    }

    @Test
    public void sharedEntryIsListedAndTheNoticeCountsItUntilTheListIsOpened() throws Exception {
        AppHost.server(USER + " " + PWD, LEE + " " + LEE_PWD);
        AppHost.start(USER, PWD);
        // Called before any share, this shows the alarm's check posts nothing while the message
        // list is empty.
        assertNull("no notice while there is no message", notice());
        leeSharesAFile();

        Notification n = notice();
        assertEquals("You have 1 unread messages.", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageInfoListActivity.class.getName(), open.getComponent().getClassName());

        ((AWSBaseSherlockActivity) AppHost.current).msgCenterBtFunction(null);
        follow();
        assertTrue(AppHost.current instanceof MessageInfoListActivity);
        ListView lv = (ListView) AppHost.current.findViewById(R.id.s_browse_list);
        assertEquals(1, lv.getCount());
        assertEquals("memo.txt", ((TextView) lv.getChildAt(0).findViewById(R.id.toptext)).getText().toString());
        assertEquals(LEE, ((TextView) lv.getChildAt(0).findViewById(R.id.bottom_subtitle)).getText().toString());
        assertNull("read once the list was opened", notice());
    }
}
