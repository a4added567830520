/*
 * Tests the video screen on Robolectric's ShadowMediaPlayer: playing a video's episodes one after
 * another, a tapped episode, full screen and back, players released on switch, missing videos and
 * player errors, the surface going and coming back, and reopening from the watch history. media
 * registers two 3-second clips, and every player the app makes is recorded in players in creation
 * order. play opens the screen, waits for its detail request to reach the server, creates the
 * surface and runs past the start delay. Progress saves are checked through the server's store and
 * its request log.
 */
package com.veltetro.djzc.main.teach;

import static com.veltetro.djzc.main.teach.TeachListTest.list;
import static com.veltetro.djzc.main.teach.TeachListTest.row;
import static com.veltetro.djzc.main.teach.TeachListTest.rows;
import static com.veltetro.djzc.main.teach.TeachListTest.settle;
import static com.veltetro.djzc.main.teach.TeachListTest.text;
import static com.veltetro.djzc.main.teach.TeachListTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.home.HomeActivity;
import com.veltetro.djzc.main.teach.video.VideoChooseAdapter;
import com.veltetro.djzc.main.teach.video.VideoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** J10: watching a remote-education video (episodes, progress); J23: the watch history that reopens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest extends AppTestSupport {
    /**
     * Video 1001's two episodes are expected to play from these addresses under Urls.IMG_URL.
     */
    static final String V1 = Urls.IMG_URL + "video/v1.mp4", V2 = Urls.IMG_URL + "video/v2.mp4";
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void media() {
        // MediaInfo(3000, 0) is a 3000 ms clip with no preparation delay, so preparing finishes at
        // once and completion comes 3 s of looper time after the start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(V1), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(V2), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // JUnit makes a new test object for each test, so players starts empty and players.get(n)
        // is the nth player made in this test.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the video screen, waits for its details, creates the surface and lets the 1 s start delay pass. */
    static ActivityController<VideoDetailActivity> play(Intent intent) {
        // The count is taken first, so the wait is for this screen's own request and not for one
        // from earlier in the test.
        int sent = count("POST /api/getTeachVideoDetail");
        ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        waitFor(() -> count("POST /api/getTeachVideoDetail") > sent, 5000);
        // The extra 300 ms gives the reply time to be handled before the surface is created.
        waitFor(() -> false, 300);
        surface(c.get(), true);
        // 1100 ms covers the 1 s start delay.
        idleFor(1100);
        return c;
    }

    /** The video's surface is created, or destroyed as when the window hides. */
    static void surface(VideoDetailActivity a, boolean created) {
        SurfaceView sv = (SurfaceView) a.findViewById(R.id.surfaceView);
        // The fake holder keeps every callback the activity added, and each one is called with the
        // view's holder.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            if (created) cb.surfaceCreated(sv.getHolder());
            else cb.surfaceDestroyed(sv.getHolder());
        }
    }

    static Intent video(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("id", id).putExtra("title", "视频");
    }

    static int count(String request) {
        // The request log is shared with the server's thread, so it is read under its lock.
        synchronized (server.requests) {
            int n = 0;
            // Requests are matched exactly, method and path, for example "POST /api/teachsave".
            for (String r : server.requests) if (r.equals(request)) n++;
            return n;
        }
    }

    static int checked(VideoDetailActivity a) {
        return ((VideoChooseAdapter) ((GridView) a.findViewById(R.id.list)).getAdapter()).getCheckPos();
    }

    DataSource playing() {
        // A new player is made for each switch, so the last one recorded is the one playing now.
        return players.get(players.size() - 1).getDataSource();
    }

    @Test
    public void playsTheEpisodesInTurnAndSavesProgressOnLeaving() {
        synchronized (server.store) {
            // The saves are cleared so that the later wait can only succeed on a save made by this
            // test.
            server.store.teachPlays.clear();
        }
        // A logged-in user is needed for progress to be sent on leaving.
        logIn();
        MainActivity main = TeachListTest.openFromHome(1);
        assertTrue(waitFor(() -> rows(list(main, R.id.teach_lv)) == 2, 10000));
        row(list(main, R.id.teach_lv), 0).findViewById(R.id.img1).performClick();
        ActivityController<VideoDetailActivity> c = play(shadowOf(main).getNextStartedActivity());
        VideoDetailActivity a = c.get();
        assertEquals("新时代党的建设总要求", text(a.getWindow().getDecorView(), R.id.teach_video_title));
        assertEquals(2, ((GridView) a.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(0, checked(a));
        assertEquals(DataSource.toDataSource(V1), playing());

        // 3500 ms runs past the 3000 ms first clip, so its completion moves the check to episode 1
        // and starts V2.
        idleFor(3500);
        assertEquals("正在加载下一集，请等待...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, checked(a));
        assertEquals(DataSource.toDataSource(V2), playing());
        // V2 also completes, and no episode comes after it.
        idleFor(3500);
        assertEquals("没有更多视频", ShadowToast.getTextOfLatestToast());

        c.pause().stop();
        // The save is stored under "1/1001", which ends with the video id; the last episode
        // played, "10012", is expected to be marked finished.
        assertTrue(waitFor(() -> server.store.teachPlays.containsKey("1/1001"), 5000));
        synchronized (server.store) {
            Store.Play p = server.store.teachPlays.get("1/1001");
            assertEquals("10012", p.metaId);
            assertEquals(1, p.isFinish);
        }
    }

    @Test
    public void aTappedEpisodePlaysAndFullScreenTurnsTheScreen() {
        // No logIn runs in this test, so the number of saves must be the same before and after
        // leaving.
        int saved = count("POST /api/teachsave");
        ActivityController<VideoDetailActivity> c = play(video("1001"));
        VideoDetailActivity a = c.get();
        GridView grid = (GridView) a.findViewById(R.id.list);
        // Tapping grid item 1 plays V2 at once, without waiting for V1 to end.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(1, checked(a));
        assertEquals(DataSource.toDataSource(V2), playing());

        idleFor(100);
        a.findViewById(R.id.full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.back1).getVisibility());
        // Requesting landscape does not change the configuration, so "+land" sets it to landscape
        // for the back press to see.
        RuntimeEnvironment.setQualifiers("+land");
        a.onBackPressed(); // back in landscape only turns the screen back
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());

        c.pause().stop(); // no user: no progress is sent
        // Waiting half a second gives a late save request time to show in the count.
        waitFor(() -> false, 500);
        assertEquals(saved, count("POST /api/teachsave"));
    }

    @Test
    public void eachSwitchReleasesTheOldPlayerAndAfterTheLastATappedEpisodeCanBeScrubbed() {
        VideoDetailActivity a = play(video("1001")).get();
        // V1 ends, and its player must be released (END) when V2 starts.
        idleFor(3500);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        idleFor(3500);
        assertEquals("没有更多视频", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) a.findViewById(R.id.list);
        // After the last episode has ended, tapping episode 0 must release the second player, play
        // V1 on a new one and leave the seek bar enabled.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idleFor(100);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(DataSource.toDataSource(V1), playing());
        assertTrue(a.findViewById(R.id.seekbar).isEnabled());
    }

    @Test
    public void anEpisodeNumberOutsideTheListPlaysTheFirst() {
        // Video 404 has no details, so the screen only shows the failure toast; for 1001, num "3"
        // is past its two episodes, so episode 0 plays and V2 still follows after 3.5 s.
        play(video("404").putExtra("num", "2")); // no details: nothing to play
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        VideoDetailActivity a = play(video("1001").putExtra("num", "3")).get();
        assertEquals(0, checked(a));
        assertEquals(DataSource.toDataSource(V1), playing());
        idleFor(3500);
        assertEquals(DataSource.toDataSource(V2), playing());
    }

    @Test
    public void whileTheSurfaceIsGoneTheControlsHoldAndALeftScreenKeepsItsPlace() {
        ActivityController<VideoDetailActivity> c = play(video("1001"));
        VideoDetailActivity a = c.get();
        idleFor(1000);
        // Pausing, stopping and destroying the surface is what sending the window to the
        // background does; restart, resume and a new surface bring it back on a new player,
        // players.get(1).
        c.pause().stop(); // to the background: the player goes with the surface
        surface(a, false);
        c.restart().resume();
        surface(a, true);
        a.findViewById(R.id.full).performClick();
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
        // The scrub is sent as coming from the user; after it and 1.1 s more of playing, the
        // restored player must stand at 1000 ms or later.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        idleFor(1100);
        assertTrue(players.get(1).getCurrentPositionRaw() >= 1000);

        c.pause();
        surface(a, false);
        // Once this screen is destroyed, a new screen for the same video starts its player below
        // 1000 ms.
        c.stop().destroy();
        play(video("1001"));
        assertTrue(players.get(2).getCurrentPositionRaw() < 1000);
    }

    @Test
    public void fullScreenFitsA4To3VideoIntoTheLandscapeScreen() {
        VideoDetailActivity a = play(video("1001")).get();
        // The shadow's video size is set by reflection to 640 by 480, a 4:3 frame.
        ReflectionHelpers.setField(players.get(0), "videoWidth", 640);
        ReflectionHelpers.setField(players.get(0), "videoHeight", 480);
        a.findViewById(R.id.full).performClick();
        ViewGroup.LayoutParams lp = a.findViewById(R.id.surfaceView).getLayoutParams();
        // The expected surface height is the display's widthPixels, and the width follows at 4:3;
        // a height of 480 gives 640.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, lp.height);
        assertEquals(lp.height * 4 / 3, lp.width);
    }

    /** A video of its own column, with one episode per given path. */
    static String addVideo(String id, String... paths) {
        synchronized (server.store) {
            Store.Column col = new Store.Column();
            col.areaNo = "-";
            Store.Video v = new Store.Video();
            v.id = id;
            for (String path : paths) {
                Store.VFile f = new Store.VFile();
                f.id = id + f.hashCode();
                f.filePath = path;
                v.files.add(f);
            }
            col.videos.add(v);
            server.store.columns.add(col);
        }
        return id;
    }

    @Test
    public void missingVideosAreTold() {
        play(video("404"));
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        // A video with no paths has no episodes, which gives a different toast than a video with
        // no details.
        play(video(addVideo("1999")));
        assertEquals("暂时没有视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerErrorsAreTold() {
        // addException makes setting this URL as the data source throw the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Urls.IMG_URL + "video/gone.mp4"), new IOException("gone"));
        play(video(addVideo("1997", "video/gone.mp4")));
        assertEquals("加载视频错误！", ShadowToast.getTextOfLatestToast());

        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // The error is set for 500 ms into playback, so the 600 ms idle passes it and the screen
        // shows a toast naming the error.
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.IMG_URL + "video/broken.mp4"), broken);
        play(video(addVideo("1998", "video/broken.mp4")));
        idleFor(600);
        assertTrue(ShadowToast.showedToast("MEDIA_ERROR_SERVER_DIED"));
    }

    @Test
    public void historyReopensTheVideoAtTheEpisodeLeftOn() {
        logIn();
        synchronized (server.store) {
            // The saved play points at episode "10012", so history shows the second episode and
            // reopening must check grid item 1 and play V2.
            Store.Play p = new Store.Play();
            p.metaId = "10012";
            p.playSecond = 1;
            server.store.teachPlays.put("1/1001", p);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The logo opens MainActivity, whose my_country link leads to the watch history.
        home.findViewById(R.id.home_logo).performClick();
        MainActivity main = settle(Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get());
        top(main).getView().findViewById(R.id.my_country).performClick();
        settle(main);
        assertTrue(waitFor(() -> top(main) instanceof HistroyFragment2 && rows(list(main, R.id.histroy_lv)) == 1, 10000));
        View row = row(list(main, R.id.histroy_lv), 0);
        assertEquals("新时代党的建设总要求", text(row, R.id.item_his_title));
        assertEquals("播放到第2集", text(row, R.id.item_his_from));
        row.findViewById(R.id.lin_item).performClick();
        VideoDetailActivity a = play(shadowOf(main).getNextStartedActivity()).get();
        assertEquals(1, checked(a));
        assertEquals(DataSource.toDataSource(V2), playing());
    }
}
