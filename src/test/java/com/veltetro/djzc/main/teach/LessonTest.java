/*
 * Tests for the lesson page, TeachDetailFragment, against the stub server. They cover reaching it
 * from my comments, posting and liking comments, the relative comment time, full-screen playback
 * and the progress saved on close, and failure cases. personalCentre, lesson, send and comments
 * are package-level helpers. lesson pushes a fragment whose Teach holds only an id, and the page
 * then fills title, video and comments from the server. Many waits compare the comment list's rows
 * with comments() plus one. comments() reads the store's comment count under its lock.
 */
package com.veltetro.djzc.main.teach;

import static com.veltetro.djzc.main.teach.TeachListTest.list;
import static com.veltetro.djzc.main.teach.TeachListTest.row;
import static com.veltetro.djzc.main.teach.TeachListTest.rows;
import static com.veltetro.djzc.main.teach.TeachListTest.settle;
import static com.veltetro.djzc.main.teach.TeachListTest.text;
import static com.veltetro.djzc.main.teach.TeachListTest.top;
import static com.veltetro.djzc.main.teach.VideoDetailTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.home.HomeActivity;
import com.veltetro.djzc.main.my.LoginActivity;
import com.veltetro.djzc.main.my.MyCommentFragment;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.view.redio.FullScreenVideoView;
import com.veltetro.djzc.view.redio.PlayVedioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Store;

/** J22: my comments → the lesson page (watch, full screen, the comment list, comment, like). */
@RunWith(RobolectricTestRunner.class)
public class LessonTest extends AppTestSupport {

    /** Logged in: the personal centre, as the home screen's avatar opens it. */
    static MainActivity personalCentre() {
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_logo).performClick();
        // The avatar click starts MainActivity, which is built from that intent; settle lets it
        // finish starting before it is used.
        return settle(Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get());
    }

    /** The lesson page as a row of my comments opens it (a Teach holding only the video id). */
    static View lesson(MainActivity main, String teachId) {
        // Only the id is set, under the "item" key, so everything else shown comes from the
        // server's reply for that id.
        TeachDetailFragment f = new TeachDetailFragment();
        Define.Teach t = new Define.Teach();
        t.id = teachId;
        Bundle b = new Bundle();
        b.putSerializable("item", t);
        f.setArguments(b);
        main.changFragment(f);
        // Settling lets the fragment attach, so getView returns its view rather than null.
        settle(main);
        return f.getView();
    }

    static int comments() {
        synchronized (server.store) {
            return server.store.comments.size();
        }
    }

    static void send(MainActivity main, View page, String text) {
        EditText box = (EditText) page.findViewById(R.id.teach_detail_putComment);
        // Gives the activity a current focus on the box, then fires IME_ACTION_SEND as the
        // keyboard's send key would.
        shadowOf(main).setCurrentFocus(box);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void myCommentOpensTheLessonWhereACommentJoinsTheList() {
        MainActivity main = personalCentre();
        top(main).getView().findViewById(R.id.my_comment).performClick();
        settle(main);
        // My comments has one row per stored comment; the long wait covers the fragment switch and
        // the load.
        assertTrue(waitFor(() -> top(main) instanceof MyCommentFragment && rows(list(main, R.id.list)) == comments(), 10000));
        View mine = row(list(main, R.id.list), 0);
        assertEquals("新时代党的建设总要求", text(mine, R.id.mycomment_location));
        mine.performClick();
        settle(main);
        assertTrue(waitFor(() -> top(main) instanceof TeachDetailFragment, 5000));
        View page = top(main).getView();
        // The count is read once the page is open, and the comment-number label must show exactly
        // this value.
        int before = comments();
        assertTrue(waitFor(() -> "新时代党的建设总要求".equals(text(page, R.id.teach_title)) && rows(list(main, R.id.teach_lv)) == 1 + before, 10000));
        assertEquals("" + before, text(page, R.id.teach_detail_commentNo));

        send(main, page, "学习了");
        assertTrue(waitFor(() -> rows(list(main, R.id.teach_lv)) == 2 + before, 10000));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("" + (before + 1), text(page, R.id.teach_detail_commentNo));
        // The new comment appears as row 1, right after row 0.
        assertEquals("学习了", text(row(list(main, R.id.teach_lv), 1), R.id.item_comment_content));

        page.findViewById(R.id.back).performClick(); // closing saves the progress
        // Progress is saved under "1/1001" when the page closes, and the test waits for it to
        // arrive.
        assertTrue(waitFor(() -> server.store.teachPlays.containsKey("1/1001"), 5000));
    }

    @Test
    public void aLikeCountsOncePerUser() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(main, lesson(main, "1001"), "好"); // the newest comment, not liked
        // comments() > 1 ensures the new comment is stored before the rows are compared.
        assertTrue(waitFor(() -> rows(list(main, R.id.teach_lv)) == 1 + comments() && comments() > 1, 10000));
        // Row index comments() is the last row, which holds the seeded comment.
        View first = row(list(main, R.id.teach_lv), comments()); // the seeded comment is the oldest
        assertEquals("讲得很透彻，受益匪浅。", text(first, R.id.item_comment_content));
        first.findViewById(R.id.item_comment_ding).performClick();
        // The count changes at once, before the server's reply toast arrives.
        assertEquals("1", text(first, R.id.item_comment_ding_tv));
        assertTrue(waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        first.findViewById(R.id.item_comment_ding).performClick();
        // The second tap is refused on the device, and the 500 ms wait then confirms that only one
        // like request reached the server.
        assertEquals("你已经赞过了！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> false, 500);
        assertEquals(1, count("POST /api/zanyixia"));
        synchronized (server.store) {
            assertEquals(1, server.store.comments.get(0).agreeNum);
        }
        ListView lv = list(main, R.id.teach_lv);
        assertNotNull(icon(row(lv, comments())));
        // Reuses the liked row's view for position 1, the newest comment. It must lose the like
        // icon, or recycled rows would show a like that was never given.
        lv.getAdapter().getView(1 + lv.getHeaderViewsCount(), first, lv); // its view reused for the newest
        assertEquals("好", text(first, R.id.item_comment_content));
        assertNull(icon(first));
    }

    static Object icon(View row) {
        // Returns the like image's drawable, which is null when no icon is set.
        return ((ImageView) row.findViewById(R.id.item_comment_ding_img)).getDrawable();
    }

    @Test
    public void anUnreachableVideoNeitherCrashesNorTicksOnAfterClosing() throws Exception {
        // Makes the metadata retriever throw for this video's URL, so the page meets a video it
        // cannot read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(Urls.IMG_URL + "video/v1.mp4", new HashMap<>()),
                new IllegalArgumentException("unreachable"));
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records an exception thrown on any thread instead of letting it end the run; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View page = lesson(main, "1002");
            assertTrue(waitFor(() -> "党员权利与义务".equals(text(page, R.id.teach_title)), 10000));
            waitFor(() -> false, 500);
            assertNull(crash.get());
            // mHandler is private, so reflection reads it before the page closes.
            Field f = TeachDetailFragment.class.getDeclaredField("mHandler");
            f.setAccessible(true);
            Handler ticks = (Handler) f.get(top(main));
            page.findViewById(R.id.back).performClick();
            settle(main);
            Thread.sleep(1500); // the position tick comes each second while the page is open
            // No message with what 1 may remain queued once the page has closed.
            assertFalse(ticks.hasMessages(1));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aCommentTellsHowLongAgoItWasPosted() {
        synchronized (server.store) {
            // Sets the first comment to 20 hours 5 minutes ago: (20 × 60 + 5) × 60 × 1000 =
            // 72,300,000 ms, which the row shows as "20小时以前".
            server.store.comments.get(0).createTime = System.currentTimeMillis() - (20 * 60 + 5) * 60 * 1000L;
        }
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        lesson(main, "1001");
        assertTrue(waitFor(() -> rows(list(main, R.id.teach_lv)) == 1 + comments(), 10000));
        assertEquals("20小时以前", text(row(list(main, R.id.teach_lv), comments()), R.id.item_comment_time));
    }

    @Test
    public void fullScreenPlaysOnAndHandsThePositionBack() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = lesson(main, "1002");
        assertTrue(waitFor(() -> "党员权利与义务".equals(text(page, R.id.teach_title)), 10000));
        FullScreenVideoView video = (FullScreenVideoView) page.findViewById(R.id.videoview);
        assertEquals(Urls.IMG_URL + "video/v1.mp4", shadowOf(video).getVideoPath());
        shadowOf(video).setDuration(60000);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // The small player is prepared with 60 s of length and moved to 5 s before full screen
        // opens.
        video.seekTo(5000);

        page.findViewById(R.id.teach_fullscreen).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVedioActivity.class.getName(), full.getComponent().getClassName());
        // The position is passed in milliseconds as the "progress" extra, and the full-screen
        // player starts from it.
        assertEquals(5000, full.getIntExtra("progress", 0));
        PlayVedioActivity player = Robolectric.buildActivity(PlayVedioActivity.class, full).setup().get();
        FullScreenVideoView big = (FullScreenVideoView) player.findViewById(R.id.videoview);
        assertEquals(Urls.IMG_URL + "video/v1.mp4", shadowOf(big).getVideoPath());
        assertEquals(5000, big.getCurrentPosition());
        shadowOf(big).getOnPreparedListener().onPrepared(new MediaPlayer());
        big.seekTo(42000);
        player.onBackPressed();
        // Back in the full-screen player sets RESULT_OK, with the 42 s position in the result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

        // Handing the result back seeks the page's video to 42000 ms and resumes playback; the
        // label shows minutes and seconds.
        shadowOf(main).receiveResult(full, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        assertEquals(42000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        assertEquals("00:42", text(page, R.id.play_time));
        // Completion followed by closing saves 42 seconds with isFinish 1 under "1/1002".
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        page.findViewById(R.id.back).performClick();
        assertTrue(waitFor(() -> server.store.teachPlays.containsKey("1/1002"), 5000));
        synchronized (server.store) {
            Store.Play p = server.store.teachPlays.get("1/1002");
            assertEquals(42, p.playSecond);
            assertEquals(1, p.isFinish);
        }
    }

    @Test
    public void commentsNeedTextAndAUserAndAnUnknownLessonIsTold() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = lesson(main, "1003");
        assertTrue(waitFor(() -> "小麦高产栽培技术".equals(text(page, R.id.teach_title)), 10000));
        // Comment posts are counted first, so neither the empty text nor the logged-out attempt
        // may add a request.
        int sent = count("POST /api/putComment");
        send(main, page, "");
        App.getInstance().setUser(null);
        // With no user set, sending shows 请先登录 and starts LoginActivity instead of posting.
        send(main, page, "好");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> false, 500);
        assertEquals(sent, count("POST /api/putComment"));

        // An id the server does not know brings the 视频不存在 toast.
        lesson(main, "404");
        assertTrue(waitFor(() -> "视频不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
