/*
 * Runs the launcher screen against the stub server and waits for it to start the next screen. It
 * then opens that screen and waits for its banners to arrive. Finally it prints the title, the
 * city, the grid module labels and the banner count.
 */
package com.veltetro.djzc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veltetro.djzc.main.WelcomePage;
import com.veltetro.djzc.main.home.HomeActivity;
import com.veltetro.djzc.view.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (README), not a test: the host's part only. It runs the launcher against the stub server,
 * follows it to the home screen and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    public void start() {
        WelcomePage welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
        Intent next = null;
        // Each of the at most 100 rounds waits about 50 ms of real time while running the main
        // looper. It then advances the looper clock by 100 ms. The loop ends as soon as the splash
        // has started something.
        for (int i = 0; i < 100 && next == null; i++) {
            // The condition never holds, so this is only a real-time pause that keeps handling
            // network answers as they arrive.
            waitFor(() -> false, 50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(welcome).getNextStartedActivity();
        }
        // Builds the home screen from the very intent the splash produced, so its extras come
        // along.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.home_viewpager);
        waitFor(() -> pager.getAdapter().getCount() > 0, 5000);
        // Waits a further half second for answers other than the banners to land.
        waitFor(() -> false, 500);

        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        System.out.println("标题: " + ((TextView) home.findViewById(R.id.tv_title)).getText());
        System.out.println("城市: " + ((TextView) home.findViewById(R.id.home_city)).getText());
        ListAdapter grid = ((GridView) home.findViewById(R.id.home_grid)).getAdapter();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            // Joins the labels with " · " and puts no separator before the first one.
            labels.append(i == 0 ? "" : " · ").append(grid.getItem(i));
        }
        System.out.println("模块: " + labels);
        System.out.println("轮播图: " + pager.getAdapter().getCount() + " 张");
    }
}
