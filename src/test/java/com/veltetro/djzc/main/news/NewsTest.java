/*
 * Opens the news screen from home grid cell 0 and checks loading, paging, the news page, and error
 * handling against the stub server. openFromHome keeps its controller in the static main, so
 * closeMain can end the activity after every test through endMain. top waits for a fragment of a
 * given class and runs its delayed posts. pull fires the list's refresh listener as a swipe would.
 * Tests that edit entries in server.store restore them in finally, and the test that stops the
 * server assigns a freshly started one back to server.
 */
package com.veltetro.djzc.main.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.home.HomeActivity;
import com.veltetro.djzc.main.my.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.Store;

/** J8: 时政要闻 from the home grid: the carousel and the paged list, then a news page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestSupport {
    static ActivityController<MainActivity> main;

    /** Clicks home grid cell pos and starts the MainActivity it asks for. */
    public static MainActivity openFromHome(int pos) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        // Clicks the cell with the view the adapter builds for pos. Robolectric does not start the
        // requested activity, so the intent is taken from the home activity's shadow and used to
        // build MainActivity.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        Intent next = shadowOf(home).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        return main.get();
    }

    /** The last fragment of the given class in MainActivity's stack, once its view is up and its delayed first posts have run. */
    public static <T> T top(MainActivity main, Class<T> type) {
        // A one-element array lets the lambda record the fragment it finds.
        Object[] found = new Object[1];
        waitFor(() -> {
            // getFragments can return null before any fragment is added, hence the guard. The loop
            // keeps the last match, so the newest fragment of the class wins.
            if (main.getSupportFragmentManager().getFragments() != null)
                for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        }, 3000);
        // Advancing the main looper 500 ms runs posts the fragment has delayed. If nothing matched
        // within 3 s, the method returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return type.cast(found[0]);
    }

    /** Pulls the list down (page 1) or up (next page) as the user's gesture does. */
    @SuppressWarnings("unchecked")
    public static void pull(PullToRefreshBase<?> list, boolean up) throws Exception {
        // The listener is read from the library's private field by reflection. A missing field
        // throws NoSuchFieldException, and a null listener makes the call below throw.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(list);
        if (up) l.onPullUpToRefresh(list);
        else l.onPullDownToRefresh(list);
    }

    /** Ends the MainActivity opened last, as going home does. */
    public static void endMain() {
        // Lifecycle calls are made in Android's order. Clearing main afterwards makes a second
        // call a no-op.
        if (main != null) main.pause().stop().destroy();
        main = null;
    }

    @After
    public void closeMain() {
        endMain();
    }

    @Test
    public void readsANewsPageFromTheList() {
        top(openFromHome(0), NewsFragment.class);
        endMain(); // a second visit gets a working list too
        NewsFragment news = top(openFromHome(0), NewsFragment.class);
        // Waits until the fragment's list holds 10 items and its adapter reports 3.
        assertTrue(waitFor(() -> news.list.size() == 10 && news.adapter.getCount() == 3, 5000));
        ListView rows = news.listView.getRefreshableView();
        // Position 2 of the refreshable ListView opens the store's first news item, which the
        // error test below relies on by removing that item.
        rows.performItemClick(null, 2, 2);
        NewsDetailFragment detail = top(main.get(), NewsDetailFragment.class);
        View v = detail.getView();
        assertTrue(waitFor(() -> detail.news != null, 5000));
        assertEquals("全省党员教育工作会议召开", ((TextView) v.findViewById(R.id.news_detail_title)).getText());
        assertEquals("来源：河南日报 | 时间：2024-05-11", ((TextView) v.findViewById(R.id.news_detail_source)).getText().toString());
        // The page is loaded with a base URL, and its image tags are rewritten to full width with
        // src pointing at the local server.
        String html = shadowOf(detail.web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img  style=\"width:100%;height:auto\" src=\"http://127.0.0.1:"));
    }

    @Test
    public void pagesDownAndUpAndSaysWhenThereIsNoMore() throws Exception {
        NewsFragment news = top(openFromHome(0), NewsFragment.class);
        assertTrue(waitFor(() -> news.list.size() == 10, 5000));
        // A pull up fetches the next page, which adds one item for 11 in all. A second pull up
        // finds nothing more and toasts. A pull down fetches page 1 again and replaces the list,
        // bringing it back to 10.
        pull(news.listView, true);
        assertTrue(waitFor(() -> news.list.size() == 11, 5000));
        pull(news.listView, true);
        assertTrue(waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(11, news.list.size());
        pull(news.listView, false);
        assertTrue(waitFor(() -> news.list.size() == 10, 5000));
    }

    @Test
    public void aReusedRowShowsNoSummaryForNewsWithoutOne() {
        // Item 1's summary is saved and nulled under the lock, then put back in finally.
        String summary;
        synchronized (server.store) {
            summary = server.store.news.get(1).jianjie;
            server.store.news.get(1).jianjie = null;
        }
        try {
            NewsFragment news = top(openFromHome(0), NewsFragment.class);
            assertTrue(waitFor(() -> news.list.size() == 10, 5000));
            ListView rows = news.listView.getRefreshableView();
            // getView with null builds a row for item 0. Passing that row back for item 1 reuses
            // it, so the summary view must be cleared rather than keep item 0's text.
            View row = news.newsAdapter.getView(0, null, rows);
            news.newsAdapter.getView(1, row, rows); // scrolled: the first row's view shows the second item
            assertEquals("", ((TextView) row.findViewById(R.id.item_news_des)).getText().toString());
        } finally {
            synchronized (server.store) {
                server.store.news.get(1).jianjie = summary;
            }
        }
    }

    @Test
    public void showsTheServersErrorsOpensLoginLinksAndReloadsAfterAPageError() {
        NewsFragment news = top(openFromHome(0), NewsFragment.class);
        assertTrue(waitFor(() -> news.list.size() == 10, 5000));
        Store.News first;
        synchronized (server.store) {
            // Removing the first item after the list has loaded makes its detail request fail with
            // the server's message. The loading dialog must still close.
            first = server.store.news.remove(0);
        }
        news.listView.getRefreshableView().performItemClick(null, 2, 2);
        NewsDetailFragment detail = top(main.get(), NewsDetailFragment.class);
        assertTrue(waitFor(() -> "新闻不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(detail.dialog.isShowing());
        synchronized (server.store) {
            server.store.news.add(0, first);
        }

        ShadowWebView web = shadowOf(detail.web);
        // The custom-scheme login link is consumed by the page's client, which returns true and
        // starts LoginActivity.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(detail.web, "appdjzc://login"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // A load error hides the web view and shows the error view. Tapping the error view reloads
        // once and swaps the two back.
        web.getWebViewClient().onReceivedError(detail.web, -2, "net", "about:blank");
        assertEquals(View.VISIBLE, detail.netError.getVisibility());
        assertEquals(View.GONE, detail.web.getVisibility());
        detail.netError.performClick();
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.VISIBLE, detail.web.getVisibility());
        assertEquals(View.GONE, detail.netError.getVisibility());
    }

    @Test
    public void toastsWhenTheServerCantBeReached() {
        // With the server stopped, opening the list must close its dialog and toast. finally
        // starts a new server and stores it in server, so later tests have one.
        server.stop();
        try {
            NewsFragment news = top(openFromHome(0), NewsFragment.class);
            assertTrue(waitFor(() -> !news.dialog.isShowing(), 5000));
            assertEquals("服务器开挂了，请联系管理员", ShadowToast.getTextOfLatestToast());
        } finally {
            server = stubserver.StubServer.start();
        }
    }
}
