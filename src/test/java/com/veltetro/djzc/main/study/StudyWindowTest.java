/*
 * Tests for the 市县之窗 screen and its three tabs (news, videos and exams) against the stub server.
 * openWindow logs in, opens the screen and waits until all three fragments hold the default area's
 * lists. The tests switch city through cityListView, open news and video details, and page or
 * refresh with the server stopped. Every test that stops the server restarts it in a finally
 * block.
 */
package com.veltetro.djzc.main.study;

import static com.veltetro.djzc.main.news.NewsTest.openFromHome;
import static com.veltetro.djzc.main.news.NewsTest.pull;
import static com.veltetro.djzc.main.news.NewsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.news.NewsTest;
import com.veltetro.djzc.view.redio.FullScreenVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import stubserver.Store;

/** J12: 市县之窗 from the home grid (logged in): city news, city videos and exams, and the city switch. */
@RunWith(RobolectricTestRunner.class)
public class StudyWindowTest extends AppTestSupport {

    @After
    public void closeMain() {
        // Shared teardown run after every test.
        NewsTest.endMain();
    }

    private static StudyFragment openWindow() {
        logIn();
        StudyFragment study = top(openFromHome(4), StudyFragment.class);
        // The expected sizes are the seeded counts for the default area. The news list is
        // null-checked because polling can start before that list exists.
        assertTrue(waitFor(() -> study.mStudyNewsFragment.list != null && study.mStudyNewsFragment.list.size() == 4
                && study.mStudyVideoFragment.list.size() == 2 && study.mExaminationFragment.list.size() == 2, 5000));
        return study;
    }

    @Test
    public void showsTheThreeTabsAndSwitchesCity() {
        StudyFragment study = openWindow();
        // Indicator child 2 is the exam tab, and clicking it moves the pager to page 2.
        assertEquals("考试", ((TextView) study.indicator.getChildAt(2)).getText());
        study.indicator.getChildAt(2).performClick();
        assertEquals(2, study.viewPager.getCurrentItem());
        study.cityListView.performItemClick(null, 1, 1); // 郑州市
        // Choosing a city shows the exam fragment's dialog at once. The following wait covers the
        // reload of all three tabs, and the exam list still holds two entries for the new city.
        assertTrue(study.mExaminationFragment.dialog.isShowing());
        assertTrue(waitFor(() -> study.mStudyNewsFragment.list.size() == 2 && study.mStudyVideoFragment.list.size() == 1
                && !study.mExaminationFragment.dialog.isShowing(), 5000));
        assertEquals("郑州市基层党建观摩", study.mStudyNewsFragment.list.get(0).title);
        assertEquals("郑州党员风采", study.mStudyVideoFragment.list.get(0).title);
        assertEquals(2, study.mExaminationFragment.list.size());

        StudyNewsFragment news = study.mStudyNewsFragment;
        // Clicks position 1 of the underlying ListView of the news tab. The detail fills its
        // source line and body once the news has arrived.
        news.listView.getRefreshableView().performItemClick(null, 1, 1);
        StudyNewsDetailFragment detail = top((MainActivity) study.getActivity(), StudyNewsDetailFragment.class);
        assertTrue(waitFor(() -> detail.news != null, 5000));
        assertEquals("来源：郑州市委组织部 | 时间：2024-05-09", detail.newsSource.getText().toString());
        assertEquals("<p>观摩基层党建先进做法。</p>", shadowOf(detail.web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aVideoGoesOnFromWhereItWasLeft() {
        StudyFragment study = openWindow();
        MainActivity main = (MainActivity) study.getActivity();
        StudyVideoFragment videos = study.mStudyVideoFragment;
        StudyVideoDetailFragment detail = openVideo(videos, main);
        FullScreenVideoView view = (FullScreenVideoView) detail.getView().findViewById(R.id.videoview);
        ShadowVideoView video = shadowOf(view);
        // The path is built from the stub server's local port.
        assertEquals("http://127.0.0.1:" + server.port + "/video/v1.mp4", video.getVideoPath());
        // The duration is set before onPrepared so the player has a length when it starts.
        video.setDuration(100000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        detail.getView().findViewById(R.id.play_btn).performClick();
        view.seekTo(30000); // the film has played for 30 s
        // One second of main-looper time lets the progress update write the 30-second position
        // into play_time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:00:30", ((TextView) detail.getView().findViewById(R.id.play_time)).getText());
        detail.getView().findViewById(R.id.back).performClick();
        // A condition that never holds simply waits 100 ms for the back action to finish.
        waitFor(() -> false, 100);
        // Leaving the detail writes the watched seconds into the list item itself, and the list is
        // not reloaded.
        assertEquals(30, videos.list.get(0).playSecond);
        assertEquals(2, videos.list.size());

        StudyVideoDetailFragment again = openVideo(videos, main);
        FullScreenVideoView view2 = (FullScreenVideoView) again.getView().findViewById(R.id.videoview);
        shadowOf(view2).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Once prepared, the reopened video seeks to the saved 30 s, which is 30000 ms.
        assertEquals(30000, view2.getCurrentPosition());
    }

    @Test
    public void theChosenCityReloadsNothingAndAnUnreachableServerIsTold() throws Exception {
        StudyFragment study = openWindow();
        // Requests are counted so that re-choosing the current city can be shown to send nothing
        // within 300 ms.
        int sent = server.requests.size();
        study.cityListView.performItemClick(null, 0, 0); // 河南省 is already chosen
        waitFor(() -> false, 300);
        assertEquals(sent, server.requests.size());
        server.stop();
        try {
            // A refresh with the server down shows the error toast and keeps the two videos
            // already loaded.
            pull(study.mStudyVideoFragment.listView, false);
            assertTrue(waitFor(() -> "服务器开挂了，请联系管理员".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals(2, study.mStudyVideoFragment.list.size());
            study.mStudyNewsFragment.listView.getRefreshableView().performItemClick(null, 1, 1);
            StudyNewsDetailFragment detail = top((MainActivity) study.getActivity(), StudyNewsDetailFragment.class);
            // The news detail also closes its loading dialog when its request fails.
            assertTrue(waitFor(() -> !detail.dialog.isShowing(), 5000));
        } finally {
            server = stubserver.StubServer.start();
        }
    }

    @Test
    public void theExamListGoesOnAfterAFailedPageAndEmptiesForANewCity() throws Exception {
        StudyFragment study = openWindow();
        ExaminationFragment exams = study.mExaminationFragment;
        study.indicator.getChildAt(2).performClick();
        // Nine added exams make eleven, so a refresh loads a full first page of 10.
        addExams();
        pull(exams.listview, false);
        assertTrue(waitFor(() -> exams.list.size() == 10, 5000));
        server.stop();
        try {
            int toasts = ShadowToast.shownToastCount();
            pull(exams.listview, true); // page 2 fails
            assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts, 5000));
            // The restarted server is newly seeded, so the extra exams have to be added again
            // before page 2 is retried.
            server = stubserver.StubServer.start();
            addExams();
            pull(exams.listview, true); // page 2 again
            // 11 rows: the 10 from page 1 plus the eleventh from the retried page 2.
            assertTrue(waitFor(() -> exams.list.size() == 11, 5000));

            server.stop();
            int shown = ShadowToast.shownToastCount();
            study.cityListView.performItemClick(null, 1, 1); // 郑州市, and no answer comes
            // Waits for at least three new toasts, one for each tab reloading for the new city
            // without a server.
            assertTrue(waitFor(() -> ShadowToast.shownToastCount() >= shown + 3, 5000));
            ListView rows = exams.listview.getRefreshableView();
            rows.scrollListBy(300); // the user scrolls on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The exam list empties for the new city even though its load failed. The list view
            // then counts only headers and footers, so the scroll finds no stale rows.
            assertEquals(0, exams.list.size());
            assertEquals(rows.getHeaderViewsCount() + rows.getFooterViewsCount(), rows.getCount());
        } finally {
            server.stop();
            server = stubserver.StubServer.start();
        }
    }

    /** Puts nine more exams of 河南省 on the server, eleven in all. */
    private static void addExams() {
        // Changes the store under its lock, as every other access in these tests does.
        synchronized (server.store) {
            for (int i = 0; i < 9; i++) {
                Store.Exam e = new Store.Exam();
                e.id = "x" + i;
                e.name = "补充测试" + i;
                e.areaId = "410000000000";
                server.store.exams.add(e);
            }
        }
    }

    private static StudyVideoDetailFragment openVideo(StudyVideoFragment videos, MainActivity main) {
        // Clicks the item_exam_video_item inside the first row, not the row itself.
        videos.adapter.getView(0, null, videos.listView.getRefreshableView()).findViewById(R.id.item_exam_video_item).performClick();
        // The one-element array lets the lambda keep the fragment it found. If the 3 s pass,
        // whatever was last found is returned, possibly null or not yet visible.
        StudyVideoDetailFragment[] d = new StudyVideoDetailFragment[1];
        waitFor(() -> (d[0] = top(main, StudyVideoDetailFragment.class)) != null && d[0].isVisible(), 3000);
        return d[0];
    }
}
