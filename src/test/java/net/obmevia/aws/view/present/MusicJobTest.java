/*
 * Opens the music and video players by tapping rows of MySyncFolder and checks the addresses they
 * are given against relay(). relay() builds a web relay direct-download address from the config's
 * relay host, the token, ApiCookies.sid and a file id. start() puts the files only while clip is
 * still null, so later tests reuse those entry ids; it then refreshes the list and rebuilds urls.
 * playing() maps the player's data source back to one of the urls, and get() fetches an address
 * through the app's HTTP client to show that it serves the file's bytes.
 */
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.view.common.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The music player and the video player, opened by tapping a music or a video entry of MySyncFolder: they play the
 * web relay addresses of the stand-in server's files.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {
    /**
     * songs holds the three mp3 ids in upload order, so urls index 0 to 2 stand for song1 to
     * song3.
     */
    static final ArrayList<String> songs = new ArrayList<>(), urls = new ArrayList<>();
    static String clip;

    /** The address the player was given, or null. */
    static String playing(MediaPlayer mp) {
        // Both sides are compared as DataSource values, the form in which the shadow records the
        // source.
        for (String u : urls) if (DataSource.toDataSource(u).equals(shadowOf(mp).getDataSource())) return u;
        return null;
    }

    static String relay(String id) {
        // The token and sid belong to the current login, so the addresses are rebuilt on each
        // start() rather than kept with the ids.
        return "https://" + cfg().getWebRelay() + "/webrelay/directdownload/" + cfg().getToken() + "/?dis=" + ApiCookies.sid + "&fi=" + id + "&pv=1";
    }

    /** What a device's player fetches from the address. */
    static String get(String url) throws Exception {
        HttpResponse r = ((ASUSWebstorage) ASUSWebstorage.applicationContext).getAndroidHttpClient().execute(new HttpGet(url));
        return EntityUtils.toString(r.getEntity());
    }

    private static void start() throws Exception {
        AppHost.server(USER + " " + PWD);
        AppHost.start(USER, PWD);
        // Every data source reports a 1000 ms duration and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (clip == null) {
            String sync = cfg().MySyncFolderId;
            for (String n : new String[] { "1", "2", "3" }) songs.add(put(sync, "song" + n + ".mp3", ("song " + n).getBytes()));
            // A non-music entry; the list count of 3 below shows the player leaves it out.
            put(sync, "notes.txt", "not music".getBytes());
            clip = put(sync, "clip.mp4", "frames".getBytes());
        }
        // The refresh makes the new entries appear as rows before tapRow looks for them.
        menu(R.id.menu_refresh);
        urls.clear();
        for (String id : songs) urls.add(relay(id));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSongPlaysWithTheFoldersMusicInOrderLoopShuffleAndTheList() throws Exception {
        start();
        MusicActivity m = (MusicActivity) tapRow("song2.mp3");
        assertEquals("MySyncFolder", ((TextView) m.findViewById(R.id.NowPlayFolder)).getText().toString());
        assertEquals("song2.mp3", ((TextView) m.findViewById(R.id.NowPlayFile)).getText().toString());
        assertEquals(urls.get(1), playing(m.mp));
        assertEquals("song 2", get(urls.get(1)));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(m.mp).getState());
        assertEquals(R.drawable.music_stop, icon(m, R.id.play));
        assertEquals(3, m.getListView().getCount());

        m.findViewById(R.id.next).performClick();
        assertEquals("song3.mp3", ((TextView) m.findViewById(R.id.NowPlayFile)).getText().toString());
        // Without loop, next after song3 shows the can't-play toast instead of wrapping; with loop
        // on, next goes from song3 to song1, and pre from song1 back to song3 (urls index 2).
        m.findViewById(R.id.next).performClick();
        assertEquals("This track cannot be played.", ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.loop).performClick();
        assertEquals(R.drawable.music_loop_on, icon(m, R.id.loop));
        m.findViewById(R.id.next).performClick();
        assertEquals("song1.mp3", ((TextView) m.findViewById(R.id.NowPlayFile)).getText().toString());
        m.findViewById(R.id.pre).performClick();
        assertEquals(urls.get(2), playing(m.mp));

        m.findViewById(R.id.random).performClick();
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
        assertEquals(3, m.getListView().getCount());
        m.findViewById(R.id.playlist).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.layer_list).getVisibility());
        // Found by name through the adapter, so the tap hits song2.mp3 wherever it sits after
        // shuffling.
        int row = ((android.widget.ArrayAdapter<String>) m.getListAdapter()).getPosition("song2.mp3");
        m.getListView().performItemClick(null, row, row);
        assertEquals(urls.get(1), playing(m.mp));
        assertEquals(View.VISIBLE, m.findViewById(R.id.layer_now).getVisibility());
    }

    @Test
    public void aVideoPlaysItsRelayAddressAndHandsItOverOnError() throws Exception {
        start();
        VideoPlayerView v = (VideoPlayerView) tapRow("clip.mp4");
        VideoView view = (VideoView) v.findViewById(R.id.video_view);
        assertEquals(relay(clip), shadowOf(view).getVideoURIString());
        assertEquals("frames", get(shadowOf(view).getVideoURIString()));
        shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Intent viewer = shadowOf(v).getNextStartedActivity();
        assertEquals(Uri.parse(relay(clip)), viewer.getData());
        assertEquals("video/*", viewer.getType());
        assertTrue(v.isFinishing());
    }

    private static int icon(MusicActivity m, int id) {
        // Icons are compared by the resource id that the shadow records for the drawable.
        return shadowOf(((android.widget.ImageButton) m.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
