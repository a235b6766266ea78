package net.obmevia.aws.view.present;

import static com.zallenor.asuswebstorage.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppHost;
import com.zallenor.homebox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.view.common.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The music player and the video view on files of the stand-in server. Nothing in the app starts them, so they
 * are started with the extras they read, on the web relay addresses of uploaded files.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {
    /** What the device's player fetched from each address. */
    static final Map<String, String> fetched = new HashMap<>();
    static final ArrayList<String> urls = new ArrayList<>();

    /** The address the player was given, or null. */
    static String playing(MediaPlayer mp) {
        for (String u : urls) if (DataSource.toDataSource(u).equals(shadowOf(mp).getDataSource())) return u;
        return null;
    }

    static String relay(String id) {
        return "https://" + cfg().getWebRelay() + "/webrelay/directdownload/" + cfg().getToken() + "/?dis=" + ApiCookies.sid + "&fi=" + id + "&pv=1";
    }

    private static void tracks() throws Exception {
        AppHost.server(USER + " " + PWD);
        AppHost.start(USER, PWD);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            for (String u : urls) {
                if (!DataSource.toDataSource(u).equals(ds)) continue;
                try {
                    HttpResponse r = ((ASUSWebstorage) ASUSWebstorage.applicationContext).getAndroidHttpClient().execute(new HttpGet(u));
                    fetched.put(u, EntityUtils.toString(r.getEntity()));
                } catch (Exception e) {
                    fetched.put(u, e.toString());
                }
            }
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        String sync = cfg().MySyncFolderId;
        urls.clear();
        for (String n : new String[] { "one", "two", "three" }) urls.add(relay(put(sync, n + ".mp3", ("song " + n).getBytes())));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tracksPlayInOrderWithLoopShuffleAndTheList() throws Exception {
        tracks();
        Intent it = new Intent(AppHost.current, MusicActivity.class).putExtra("nowFolder", "MySyncFolder")
                .putStringArrayListExtra("dispArr", new ArrayList<>(java.util.List.of("one.mp3", "two.mp3", "three.mp3")))
                .putStringArrayListExtra("urlArr", urls).putExtra("Position", 1);
        MusicActivity m = Robolectric.buildActivity(MusicActivity.class, it).setup().get();
        follow();
        assertEquals("two.mp3", ((TextView) m.findViewById(R.id.NowPlayFile)).getText().toString());
        assertEquals(urls.get(1), playing(m.mp));
        assertEquals("song two", fetched.get(urls.get(1)));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(m.mp).getState());
        assertEquals(R.drawable.music_stop, icon(m, R.id.play));

        m.findViewById(R.id.next).performClick();
        assertEquals("three.mp3", ((TextView) m.findViewById(R.id.NowPlayFile)).getText().toString());
        m.findViewById(R.id.next).performClick();
        assertEquals("This track cannot be played.", ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.loop).performClick();
        assertEquals(R.drawable.music_loop_on, icon(m, R.id.loop));
        m.findViewById(R.id.next).performClick();
        assertEquals("one.mp3", ((TextView) m.findViewById(R.id.NowPlayFile)).getText().toString());
        m.findViewById(R.id.pre).performClick();
        assertEquals(urls.get(2), playing(m.mp));

        m.findViewById(R.id.random).performClick();
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
        assertEquals(3, m.getListView().getCount());
        m.findViewById(R.id.playlist).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.layer_list).getVisibility());
        int row = ((android.widget.ArrayAdapter<String>) m.getListAdapter()).getPosition("two.mp3");
        m.getListView().performItemClick(null, row, row);
        assertEquals(urls.get(1), playing(m.mp));
        assertEquals(View.VISIBLE, m.findViewById(R.id.layer_now).getVisibility());
    }

    @Test
    public void videoPlaysItsAddressAndHandsOverOnError() throws Exception {
        tracks();
        Intent it = new Intent(AppHost.current, VideoPlayerView.class).putExtra("Video_SD", urls.get(0))
                .putExtra("Video_HD", urls.get(1)).putExtra("downloadPath", urls.get(2));
        VideoPlayerView v = Robolectric.buildActivity(VideoPlayerView.class, it).setup().get();
        VideoView view = (VideoView) v.findViewById(R.id.video_view);
        assertEquals(urls.get(0), shadowOf(view).getVideoURIString());
        v.resolutionswitch(v.findViewById(R.id.resolutionswitch));
        assertEquals(urls.get(1), shadowOf(view).getVideoURIString());
        shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Intent viewer = shadowOf(v).getNextStartedActivity();
        assertEquals(Uri.parse(urls.get(2)), viewer.getData());
        assertEquals("video/*", viewer.getType());
        assertTrue(v.isFinishing());
    }

    private static int icon(MusicActivity m, int id) {
        return shadowOf(((android.widget.ImageButton) m.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
