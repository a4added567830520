/*
 * Checks the subject screens reached from home grid cell 3 or the personal centre: subject list, a
 * subject's contents, an article page, and a video page against the stub server. The current
 * screen is always the fragment in R.id.content. loaded waits for it, runs its delayed first fetch
 * and waits for a given number of data rows, while row and openContent skip header rows. Video
 * tests fake preparation by setting a duration and calling the prepared listener. They then check
 * what the screen saved by reading store.specialPlays or counting server.requests. Tests that
 * change the store or stop the server put it back in finally.
 */
package com.veltetro.djzc.main.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.home.HomeActivity;
import com.veltetro.djzc.main.news.NewsTest;
import com.veltetro.djzc.view.redio.PlayVedioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;
import stubserver.Store;

/** J11: 党建专题 — subjects (search, percent), a subject's contents, an article, a video with resume and progress. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTest extends AppTestSupport {

    /** Taps the home grid cell 党建专题 and opens MainActivity as HomeActivity asks. */
    private static MainActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        // The intent comes from the home activity's shadow, because Robolectric does not start the
        // next activity.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static Fragment top(MainActivity main) {
        // Returns null before any fragment is in the content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Runs the 300 ms delayed first fetch of a list screen and waits for rows. */
    private static ListView loaded(MainActivity main, Class<?> screen, int rows) {
        // Waits up to 2 s for the screen, then advances the main looper 300 ms so the first fetch
        // runs. It waits up to 5 s for the row count but returns the list even if that count never
        // comes.
        waitFor(() -> screen.isInstance(top(main)), 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView lv = ((PullToRefreshListView) top(main).getView().findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> rows(lv) == rows, 5000);
        return lv;
    }

    private static View row(ListView lv, int i) {
        // i counts data rows only; adding the header count maps it to the adapter position, and a
        // fresh row view is built each call.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void openContent(ListView contents, int i) {
        // The position passed includes the header offset, as a real click on that row would
        // report.
        int pos = i + contents.getHeaderViewsCount();
        contents.performItemClick(row(contents, i), pos, pos);
    }

    private static void search(MainActivity main, String name) {
        EditText box = (EditText) top(main).getView().findViewById(R.id.special_search_content);
        // Focusing the box and sending IME_ACTION_SEARCH mimics the keyboard's search key, which
        // is what the screen reacts to.
        shadowOf(main).setCurrentFocus(box);
        box.setText(name);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static int rows(ListView lv) {
        // The adapter's count includes headers and footers. For example, 4 entries with 1 header
        // and 1 footer give 2 data rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Opens the first subject from the subject list and waits for its two contents. */
    private static ListView contentsOfFirstSubject(MainActivity main) {
        // Row 0's item view takes the click; the subject's content list then must show two rows.
        row(loaded(main, SpecialPageFragment.class, 2), 0).findViewById(R.id.item_special_item).performClick();
        return loaded(main, SpecialListFragment.class, 2);
    }

    /** Opens the video (row 1) and lets it get prepared as a 100 s video. */
    private static VideoView openVideo(MainActivity main, ListView contents) {
        // Content row 1 is the video. Once the screen has set a path, it is given a 100000 ms
        // duration and its prepared listener is called by hand, since nothing prepares it here.
        openContent(contents, 1);
        waitFor(() -> top(main) instanceof SpecialVideoDetail, 2000);
        VideoView video = (VideoView) top(main).getView().findViewById(R.id.videoview);
        waitFor(() -> shadowOf(video).getVideoPath() != null, 5000);
        shadowOf(video).setDuration(100000);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        return video;
    }

    private static void watchedBefore(String user, int seconds) {
        synchronized (server.store) {
            Store.Play p = new Store.Play();
            p.playSecond = seconds;
            // The play record is keyed by the user id and "/102", the same key the tests later
            // read the video's progress from.
            server.store.specialPlays.put(user + "/102", p);
        }
    }

    /** Gives the first subject 31 more contents, 33 in all: a page of 30 and one of 3. */
    private static void moreContents() {
        synchronized (server.store) {
            // Adds contents with ids "90" to "930" and titles carrying the same number to the
            // first subject.
            for (int i = 0; i < 31; i++) {
                Store.Content c = new Store.Content();
                c.subjectContentId = "9" + i;
                c.contentTitle = "内容" + i;
                c.contentText = "";
                c.contentTime = "2024-05-01 10:00:00";
                server.store.specials.get(0).contents.add(c);
            }
        }
    }

    private static long timers() {
        // Counts live threads whose names start with "Timer-", the default name java.util.Timer
        // gives its thread, so the count tracks running timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static long sent(String path) {
        // Counts the POST requests the server recorded for that API path; tests compare counts
        // before and after an action.
        return server.requests.stream().filter(r -> r.equals("POST /api/" + path)).count();
    }

    @Test
    public void watchingAVideoResumesGoesFullScreenAndRaisesTheSubjectsPercent() {
        String user = logIn().userId;
        // The user is logged in and has already watched 30 s of the video.
        watchedBefore(user, 30);
        MainActivity main = openFromHome();
        ListView subjects = loaded(main, SpecialPageFragment.class, 2);
        search(main, "二十大");
        // A search that matches one subject leaves one row, which shows 0%.
        waitFor(() -> rows(subjects) == 1, 5000);
        assertEquals("学习贯彻党的二十大精神", text(row(subjects, 0), R.id.item_special_from));
        assertEquals("0%", text(row(subjects, 0), R.id.item_special_percent));

        row(subjects, 0).findViewById(R.id.item_special_item).performClick();
        ListView contents = loaded(main, SpecialListFragment.class, 2);
        assertEquals(View.GONE, row(contents, 0).findViewById(R.id.item_news_time).getVisibility()); // the article
        // The video row shows the saved 30 s as 00:00:30, while the article row hides its time
        // view.
        assertEquals("观看至 00:00:30", text(row(contents, 1), R.id.item_news_time));

        VideoView video = openVideo(main, contents);
        assertEquals(Urls.IMG_URL + "video/v1.mp4", shadowOf(video).getVideoPath());
        // After preparation the video seeks to the saved position, 30 s = 30000 ms.
        assertEquals(30000, video.getCurrentPosition()); // resumes where the user stopped

        // Full screen starts PlayVedioActivity, which opens at the same 30000 ms.
        top(main).getView().findViewById(R.id.teach_fullscreen).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVedioActivity.class.getName(), full.getComponent().getClassName());
        PlayVedioActivity player = Robolectric.buildActivity(PlayVedioActivity.class, full).setup().get();
        VideoView big = (VideoView) player.findViewById(R.id.videoview);
        assertEquals(30000, big.getCurrentPosition());
        shadowOf(big).getOnPreparedListener().onPrepared(new MediaPlayer());
        big.seekTo(95000); // watched on to 95 %
        // Back gives the player's result intent. Handing it to main seeks the small video to 95000
        // ms and restarts playback.
        player.onBackPressed();
        shadowOf(main).receiveResult(full, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        assertEquals(95000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        waitFor(() -> false, 1200); // the once-a-second ticker marks 90 % and more as finished

        // Leaving the video saves its progress: 95000 ms becomes 95 s, 100000 ms becomes a total
        // of 100 s, and 95 % counts as finished.
        top(main).getView().findViewById(R.id.back).performClick();
        assertTrue(waitFor(() -> { synchronized (server.store) {
            Store.Play p = server.store.specialPlays.get(user + "/102");
            return p.playSecond == 95 && p.isFinish == 1 && p.totalTime == 100; } }, 5000));
        waitFor(() -> top(main) instanceof SpecialListFragment, 2000);
        // The list row now reads 95 s as 00:01:35.
        assertEquals("观看至 00:01:35", text(row(contents, 1), R.id.item_news_time));

        // A fresh visit shows the subject at 100% once its video is finished.
        ListView again = loaded(openFromHome(), SpecialPageFragment.class, 2);
        assertEquals("100%", text(row(again, 0), R.id.item_special_percent));
    }

    @Test
    public void thePersonalCentreOpensTheSameListAndAnArticleShowsItsPage() {
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The logo opens the personal centre, whose subject entry leads to the same list as the
        // home grid.
        home.findViewById(R.id.home_logo).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> top(main) != null && top(main).getView() != null, 2000);
        top(main).getView().findViewById(R.id.my_subject).performClick();
        openContent(contentsOfFirstSubject(main), 0);
        waitFor(() -> top(main) instanceof SpecialDetailFragment, 2000);
        WebView web = (WebView) top(main).getView().findViewById(R.id.web);
        // The article page loads its HTML with a base URL, shows the content's title and loads its
        // picture.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("报告要点解读全文"));
        assertEquals("二十大报告要点解读", text(top(main).getView(), R.id.news_detail_title));
        ImageView picture = (ImageView) top(main).getView().findViewById(R.id.img);
        assertTrue(waitFor(() -> picture.getDrawable() != null, 5000)); // the content's contentIco
    }

    @Test
    public void listsToastEmptyPagesAndServerMessages() {
        MainActivity main = openFromHome(); // logged out: no percentages
        ListView subjects = loaded(main, SpecialPageFragment.class, 2);
        // Without a login the percentage view is hidden.
        assertEquals(View.GONE, row(subjects, 0).findViewById(R.id.item_special_percent).getVisibility());
        search(main, "没有的专题");
        // A search with no match toasts and also empties the list.
        assertTrue(waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, rows(subjects)); // nothing matched: the former results go
        long searches = sent("getSpecial");
        // The delete button clears the box without sending another getSpecial request, and an
        // empty search brings both subjects back.
        top(main).getView().findViewById(R.id.special_search_delete).performClick();
        assertEquals("", text(top(main).getView(), R.id.special_search_content));
        assertEquals(searches, sent("getSpecial")); // clearing fetches nothing
        search(main, "");
        assertTrue(waitFor(() -> rows(subjects) == 2, 5000));

        Store.Special gone;
        synchronized (server.store) {
            // The first subject is removed while its row is still shown. Opening it makes the
            // server answer with an error toast, and the 300 ms idle runs the delayed fetch of the
            // screen it opens.
            gone = server.store.specials.remove(0);
        }
        try {
            row(subjects, 0).findViewById(R.id.item_special_item).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(waitFor(() -> "专题不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            synchronized (server.store) {
                server.store.specials.add(0, gone);
            }
        }
    }

    @Test
    public void aVideoSavesProgressOnlyWhenItMovedAndToastsFailures() {
        watchedBefore(logIn().userId, 30);
        MainActivity main = openFromHome();
        ListView contents = contentsOfFirstSubject(main);
        openVideo(main, contents);
        long saves = sent("updateVideoTime");
        // Leaving at the position the video was prepared at sends no updateVideoTime request.
        top(main).getView().findViewById(R.id.back).performClick(); // closed at the same second
        waitFor(() -> top(main) instanceof SpecialListFragment, 2000);
        assertEquals(saves, sent("updateVideoTime"));

        VideoView video = openVideo(main, contents);
        top(main).getView().findViewById(R.id.teach_play).performClick();
        // After play and a seek to 40000 ms, the ticker records the new position. Clearing the
        // server's tokens then makes the save on back fail with a toast.
        video.seekTo(40000);
        waitFor(() -> false, 1200); // the ticker takes the new position
        synchronized (server.store) {
            server.store.tokens.clear(); // the session ended on the server
        }
        top(main).getView().findViewById(R.id.back).performClick();
        assertTrue(waitFor(() -> "更新记录失败".equals(ShadowToast.getTextOfLatestToast()), 5000));

        Store.Content gone;
        synchronized (server.store) {
            // Removing content 1 makes opening it toast the server's error; it is put back
            // afterwards.
            gone = server.store.specials.get(0).contents.remove(1);
        }
        try {
            openContent(contents, 1);
            assertTrue(waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            synchronized (server.store) {
                server.store.specials.get(0).contents.add(1, gone);
            }
        }
    }

    @Test
    public void aLostConnectionClosesTheArticlesDialogAndAFailedPullUpIsAskedAgain() throws Exception {
        // With 33 contents the first page shows 30 rows.
        moreContents();
        MainActivity main = openFromHome();
        row(loaded(main, SpecialPageFragment.class, 2), 0).findViewById(R.id.item_special_item).performClick();
        ListView contents = loaded(main, SpecialListFragment.class, 30);
        server.stop();
        try {
            // With the server stopped, a pull up toasts a network error. Opening an article toasts
            // that the server is unreachable and closes its loading dialog.
            NewsTest.pull((PullToRefreshListView) top(main).getView().findViewById(R.id.list), true);
            assertTrue(waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()), 5000));
            openContent(contents, 0);
            assertTrue(waitFor(() -> "服务器开挂了，请联系管理员".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server = StubServer.start();
        }
        top(main).getView().findViewById(R.id.back).performClick();
        waitFor(() -> top(main) instanceof SpecialListFragment, 2000);
        moreContents(); // the restarted server is seeded afresh
        // The failed pull did not advance the page count, so the new pull asks for page 2 again
        // and the list reaches 33 rows.
        NewsTest.pull((PullToRefreshListView) top(main).getView().findViewById(R.id.list), true);
        assertTrue(waitFor(() -> rows(contents) == 33, 5000)); // page 2 once more, not page 3
    }

    @Test
    public void aVideoClosedBeforeItWasPreparedSavesTheReturnedPositionAndStopsItsTicker() {
        String user = logIn().userId;
        MainActivity main = openFromHome();
        ListView contents = contentsOfFirstSubject(main);
        // Opening the video starts exactly one timer thread.
        long before = timers();
        openContent(contents, 1);
        waitFor(() -> top(main) instanceof SpecialVideoDetail, 2000);
        VideoView video = (VideoView) top(main).getView().findViewById(R.id.videoview);
        waitFor(() -> shadowOf(video).getVideoPath() != null, 5000);
        // A duration of -1 keeps the video unprepared, so only the position returned from full
        // screen, 20000 ms, can be saved.
        shadowOf(video).setDuration(-1); // what a VideoView not yet prepared reports
        assertEquals(before + 1, timers());
        top(main).getView().findViewById(R.id.teach_fullscreen).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(full, Activity.RESULT_OK, new Intent().putExtra("progress", 20000));
        // Back saves 20 s to the store and stops the timer, so the timer-thread count drops back
        // to its earlier value.
        top(main).getView().findViewById(R.id.back).performClick();
        assertTrue(waitFor(() -> { synchronized (server.store) {
            Store.Play p = server.store.specialPlays.get(user + "/102");
            return p != null && p.playSecond == 20; } }, 5000));
        assertTrue(waitFor(() -> timers() == before, 3000));
    }
}
