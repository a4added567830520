/*
 * Tests the remote-education column screens: opening the national or Henan list from a home grid
 * cell, a column row's video and "more" links, paging in a column's more list, reloading by pull,
 * the history screen with no login, and a failed load. The static helpers are also used by
 * VideoDetailTest. openFromHome and settle build the activities and run the main looper, and top
 * finds the fragment currently shown. list, rows, row and text read the pull-to-refresh lists
 * without their header and footer views. Loads come from the server, so the tests poll with
 * waitFor instead of asserting at once.
 */
package com.veltetro.djzc.main.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.home.HomeActivity;
import com.veltetro.djzc.main.teach.video.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.Store;

/** J9: the national / Henan remote-education columns and a column's "more" pages. */
@RunWith(RobolectricTestRunner.class)
public class TeachListTest extends AppTestSupport {

    /** Taps a cell of the home grid and opens the MainActivity it starts. */
    static MainActivity openFromHome(int pos) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        // The clicked view is built by the adapter for the given position, and position and id are
        // both passed as pos.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        // The intent HomeActivity started is replayed to build MainActivity, so the screen
        // receives whatever extras the grid click put on it.
        return settle(Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get());
    }

    /** Lets a new screen's transaction and its 300 ms delayed first load run. */
    static MainActivity settle(MainActivity main) {
        // 400 ms covers the 300 ms delay with room to spare; idleFor moves the main looper's clock
        // forward and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return main;
    }

    static Fragment top(MainActivity main) {
        // Callers check this fragment's class to know which screen is up.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static ListView list(MainActivity main, int id) {
        // The PullToRefreshListView only wraps the list; the ListView that holds the adapter comes
        // from getRefreshableView.
        return ((PullToRefreshListView) top(main).getView().findViewById(id)).getRefreshableView();
    }

    /** Data rows, without the list's header and footer views. */
    static int rows(ListView lv) {
        // Example: with one header, no footer and an adapter count of 3, this gives 2 data rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static View row(ListView lv, int pos) {
        // pos counts data rows only, so it is moved past the headers; with one header, pos 0 asks
        // the adapter for position 1. A fresh view is built, since no convertView is passed.
        return lv.getAdapter().getView(pos + lv.getHeaderViewsCount(), null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** What the user's pull down (up = false) or pull up does. */
    @SuppressWarnings("unchecked")
    static void pull(MainActivity main, int id, boolean up) throws Exception {
        PullToRefreshListView v = (PullToRefreshListView) top(main).getView().findViewById(id);
        // The two-way listener is a private field of PullToRefreshBase, so it is read by
        // reflection and called directly, without a drag gesture.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
        if (up) l.onPullUpToRefresh(v); else l.onPullDownToRefresh(v);
    }

    @Test
    public void nationalColumnsOpenAVideoAndMore() {
        MainActivity main = openFromHome(1);
        // Cell 1 opens the national columns, and the server has two of them there.
        assertTrue(waitFor(() -> top(main) instanceof MoreFragment2 && rows(list(main, R.id.teach_lv)) == 2, 10000));
        assertEquals("全国远教", text(top(main).getView(), R.id.back));
        View column = row(list(main, R.id.teach_lv), 0);
        assertEquals("党的理论", text(column, R.id.teach_title));
        assertEquals("党员权利与义务", text(column, R.id.title2));
        // The first column's first video tile starts VideoDetailActivity with that video's id and
        // title as extras.
        column.findViewById(R.id.img1).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1001", video.getStringExtra("id"));
        assertEquals("新时代党的建设总要求", video.getStringExtra("title"));

        // "more" swaps in TeachMoreFragment for that column; settle lets its delayed first load
        // start.
        column.findViewById(R.id.more).performClick();
        settle(main);
        assertTrue(waitFor(() -> top(main) instanceof TeachMoreFragment && rows(list(main, R.id.more_lv)) == 1, 10000));
        // One more-list row holds two video tiles, so both of the column's videos fit in this
        // single row, the second one in img2 and title2.
        View tiles = row(list(main, R.id.more_lv), 0);
        assertEquals("党员权利与义务", text(tiles, R.id.title2));
        tiles.findViewById(R.id.img2).performClick();
        assertEquals("1002", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void henanShowsTheHenanColumns() {
        MainActivity main = openFromHome(2);
        // Cell 2 opens the same fragment for Henan, which has a single column.
        assertTrue(waitFor(() -> top(main) instanceof MoreFragment2 && rows(list(main, R.id.teach_lv)) == 1, 10000));
        assertEquals("河南远教", text(top(main).getView(), R.id.back));
        assertEquals("河南党建", text(row(list(main, R.id.teach_lv), 0), R.id.teach_title));
    }

    @Test
    public void morePagesOnPullUpAndStartsAgainOnPullDown() throws Exception {
        // The store is shared with the server's thread, so it is only changed under its lock.
        synchronized (server.store) { // a column of its own, of 13 videos
            Store.Column c = new Store.Column();
            c.id = "9";
            c.areaNo = "-";
            for (int i = 0; i < 13; i++) {
                Store.Video v = new Store.Video();
                v.id = "90" + i;
                v.title = "第" + i + "讲";
                c.videos.add(v);
            }
            server.store.columns.add(c);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changFragment(TeachMoreFragment.getFragment("9"));
        settle(main);
        // At two videos a row, the first page of 10 videos fills 5 rows; the second page's 3
        // videos add 2 more rows, 7 in all, and the last row holds a single video.
        assertTrue(waitFor(() -> top(main) instanceof TeachMoreFragment && rows(list(main, R.id.more_lv)) == 5, 10000));
        pull(main, R.id.more_lv, true);
        assertTrue(waitFor(() -> rows(list(main, R.id.more_lv)) == 7, 10000));
        pull(main, R.id.more_lv, true); // page 3 is empty: nothing changes
        // A condition that is never true just waits the full second, so a late reload would have
        // time to change the count.
        waitFor(() -> false, 1000);
        assertEquals(7, rows(list(main, R.id.more_lv)));
        ListView lv = list(main, R.id.more_lv);
        View recycled = row(lv, 0); // a full row's view reused for the last row, of one video
        // Row 0's full view is passed as convertView for the last row, so the adapter must hide
        // the second tile it had filled.
        lv.getAdapter().getView(6 + lv.getHeaderViewsCount(), recycled, lv);
        assertEquals("第12讲", text(recycled, R.id.title1));
        assertEquals(View.GONE, recycled.findViewById(R.id.title2).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.img2).getVisibility());
        // Pulling down loads page 1 again in place of the shown rows, so the list is back to 5
        // rows.
        pull(main, R.id.more_lv, false);
        assertTrue(waitFor(() -> rows(list(main, R.id.more_lv)) == 5, 10000));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPullReloadsTheColumns() throws Exception {
        MainActivity main = openFromHome(2);
        assertTrue(waitFor(() -> top(main) instanceof MoreFragment2 && rows(list(main, R.id.teach_lv)) == 1, 10000));
        // The column is added after the first load with Henan's areaNo, so only a reload can show
        // it.
        synchronized (server.store) {
            Store.Column c = new Store.Column();
            c.id = "8";
            c.columnName = "新栏目";
            c.areaNo = "410000000000";
            server.store.columns.add(c);
        }
        PullToRefreshListView v = (PullToRefreshListView) top(main).getView().findViewById(R.id.teach_lv);
        // setRefreshing puts the view into its refreshing state without calling the listener; the
        // one-way listener is then called by reflection, and the wait checks that the refreshing
        // state ends once the load is done.
        v.setRefreshing(false);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) f.get(v)).onRefresh(v);
        assertTrue(waitFor(() -> rows(list(main, R.id.teach_lv)) == 2 && !v.isRefreshing(), 10000));
        // The new column comes after the existing Henan column.
        assertEquals("新栏目", text(row(list(main, R.id.teach_lv), 1), R.id.teach_title));
    }

    @Test
    public void historyWithoutATokenDoesNotKeepLoading() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No logIn has run, so there is no token; the screen must close its loading dialog and
        // turn pull-to-refresh off instead of waiting.
        HistroyFragment2 f = new HistroyFragment2();
        Bundle b = new Bundle();
        b.putInt("flag", 1);
        f.setArguments(b);
        main.changFragment(f);
        settle(main);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((PullToRefreshListView) f.getView().findViewById(R.id.histroy_lv)).isPullToRefreshEnabled());
    }

    @Test
    public void aFailedLoadIsToldAndTheLoadingDialogCloses() {
        // With the server stopped, the first load must fail; the position extra of 1 opens
        // MainActivity straight on the column list.
        server.stop();
        try {
            MainActivity main = settle(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 1)).setup().get());
            assertTrue(waitFor(() -> "服务器开挂了，请联系管理员".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(top(main) instanceof MoreFragment2);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The server is started again in finally, so later tests get a running server even
            // when an assertion here fails.
            server = stubserver.StubServer.start();
        }
    }
}
