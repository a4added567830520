/*
 * Tests for the notice list and notice detail screens against the stub server. openNotices logs
 * in, opens the notice entry from home and waits for the two notices of the default area. open
 * clicks a row and returns the detail fragment that becomes the top fragment. Tests that stop the
 * server or remove a notice restore things in finally blocks, so later tests see the seeded data.
 */
package com.veltetro.djzc.main.study;

import static com.veltetro.djzc.main.news.NewsTest.openFromHome;
import static com.veltetro.djzc.main.news.NewsTest.pull;
import static com.veltetro.djzc.main.news.NewsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.widget.ListView;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.news.NewsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** J14: 通知公告 from the home grid (logged in): notices of the chosen area, then one notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTestSupport {

    @After
    public void closeMain() {
        // Shared teardown run after every test, so each test opens its own main screen.
        NewsTest.endMain();
    }

    private static NoticeFragment openNotices() {
        logIn();
        NoticeFragment notices = top(openFromHome(8), NoticeFragment.class);
        // The null check comes first because polling may start before the fragment has created its
        // list.
        assertTrue(waitFor(() -> notices.list != null && notices.list.size() == 2, 5000));
        return notices;
    }

    private static NoticeDetailFragment open(NoticeFragment notices, int row) {
        // Builds the row through the adapter and clicks that view; the detail then becomes the top
        // fragment of MainActivity.
        notices.adapter.getView(row, null, notices.listview.getRefreshableView()).performClick();
        return top((MainActivity) notices.getActivity(), NoticeDetailFragment.class);
    }

    @Test
    public void readsANoticeOfTheChosenCity() {
        NoticeFragment notices = openNotices();
        assertEquals("关于开展党员春训的通知", notices.list.get(0).notifyTitle);
        ListView cities = notices.cityListView;
        cities.performItemClick(null, 1, 1); // 郑州市
        // Waits both for the single notice of the new city and for the loading dialog to close, so
        // the next read does not race the reload.
        assertTrue(waitFor(() -> notices.list.size() == 1 && !notices.dialog.isShowing(), 5000));
        assertEquals("郑州市党员大会安排", notices.list.get(0).notifyTitle);

        NoticeDetailFragment detail = open(notices, 0);
        assertEquals("郑州市委组织部", detail.from.getText().toString());
        assertEquals("2024-05-09", detail.time.getText().toString());
        // The body arrives asynchronously through loadDataWithBaseURL, so the test polls the
        // WebView shadow until a load is recorded.
        assertTrue(waitFor(() -> shadowOf(detail.content).getLastLoadDataWithBaseURL() != null, 5000));
        assertEquals("<p>党员大会定于下周召开。</p>", shadowOf(detail.content).getLastLoadDataWithBaseURL().data);
        // A plain paragraph leaves the wide viewport off, in contrast with the table notice in
        // showsATableWideAndTheServersError.
        assertFalse(detail.content.getSettings().getUseWideViewPort());
    }

    @Test
    public void goesOnFromAPageThatFailed() throws Exception {
        NoticeFragment notices = openNotices();
        server.stop();
        try {
            // Counting toasts beforehand lets any new toast prove that the failed page-2 request
            // was reported.
            int toasts = ShadowToast.shownToastCount();
            pull(notices.listview, true); // page 2 fails
            assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts, 5000));
            // The restarted server is newly seeded, so the extra notices are added to it under its
            // lock.
            server = stubserver.StubServer.start();
            synchronized (server.store) {
                for (int i = 0; i < 9; i++) {
                    Store.Notice n = new Store.Notice();
                    n.notifyId = "x" + i;
                    n.levelcode = "410000000000";
                    n.notifyTitle = "补充通知" + i;
                    // i + 1 runs from 1 to 9, so the "0" prefix always gives a two-digit day.
                    n.createTime = "2024-04-0" + (i + 1) + " 08:00:00";
                    server.store.notices.add(n);
                }
            }
            pull(notices.listview, true); // page 2 again: the eleventh notice
            // The list grows from 2 to 3: the two rows already shown stay, and page 2, retried
            // after the failure, adds the eleventh notice.
            assertTrue(waitFor(() -> notices.list.size() == 3, 5000));
            assertEquals("补充通知0", notices.list.get(2).notifyTitle);
        } finally {
            server.stop();
            // Runs even when an assertion fails, so a stopped or altered server never leaks into
            // another test.
            server = stubserver.StubServer.start(); // freshly seeded for the other cases
        }
    }

    @Test
    public void showsATableWideAndTheServersError() {
        NoticeFragment notices = openNotices();
        NoticeDetailFragment table = open(notices, 1);
        assertTrue(waitFor(() -> shadowOf(table.content).getLastLoadDataWithBaseURL() != null, 5000));
        // The second seeded notice turns on the wide viewport and the larger text size.
        assertTrue(table.content.getSettings().getUseWideViewPort());
        assertEquals(WebSettings.TextSize.LARGER, table.content.getSettings().getTextSize());

        Store.Notice first;
        synchronized (server.store) {
            // Removing the first notice from the store makes the detail request for row 0 fail
            // with the server's error message.
            first = server.store.notices.remove(0);
        }
        try {
            NoticeDetailFragment gone = open(notices, 0);
            assertTrue(waitFor(() -> "通知不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // The loading dialog must close even when the server answers with an error.
            assertFalse(gone.dialog.isShowing());
        } finally {
            synchronized (server.store) {
                // Puts the notice back at index 0 so the seeded order is restored.
                server.store.notices.add(0, first);
            }
        }
    }
}
