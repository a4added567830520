/*
 * Drives HomeActivity against the stub server. The cases cover the carousel, city picking and
 * location, the update offer, traffic reports from SendDataService and module-click reports.
 * Before each test, device fixes ANDROID_ID and turns the update check off, and only the update
 * tests turn it back on. Screens are built with Robolectric, and the main looper is run or
 * advanced so that network answers and delayed tasks land before each assertion.
 */
package com.veltetro.djzc.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.my.LoginActivity;
import com.veltetro.djzc.main.news.NewsDetailFragment;
import com.veltetro.djzc.main.special.SpecialListFragment;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.service.SendDataService;
import com.veltetro.djzc.util.Const;
import com.veltetro.djzc.view.AutoScrollViewPager;
import com.veltetro.djzc.view.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

import stubserver.Store;

/** J3, J4, J5, J28, J29: the home screen's carousel, city picker, update check, traffic and module-click reports. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /**
     * The application context, used for settings, system services and the current user.
     */
    private final Context app = App.getInstance();

    @Before
    public void device() {
        // Reports must carry this device id, and the assertions below expect it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // Off by default, so an update dialog cannot appear in tests that don't expect it.
        App.needCheckUpdate = false;
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static HomeActivity homeWithBanners() {
        HomeActivity home = home();
        // The seeded store yields three carousel pages. Waiting for them means the banner answer
        // has been applied.
        assertTrue(waitFor(() -> home.autoScrollViewPager.getAdapter().getCount() == 3, 5000));
        return home;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Fragment top(MainActivity main) {
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null, 2000);
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Shows page i and taps its picture; returns what it started. */
    private static Intent tapBanner(HomeActivity home, int i) {
        // Jumps to page i without animation. idle(0) then runs the pending work, so the page's
        // fragment has its view.
        home.autoScrollViewPager.setCurrentItem(i, false);
        idle(0);
        // The list holds one fragment per carousel page, in page order.
        home.list.get(i).getView().findViewById(R.id.banner_img).performClick();
        // Null when the tap started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void carouselShowsTheBannersAdvancesEveryThreeSecondsAndCyclesWhileShown() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        AutoScrollViewPager pager = c.get().autoScrollViewPager;
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 3, 5000));
        // The indicator sits inside fram, and fram keeps the pager's height because the dots
        // measure only their own height.
        assertEquals(c.get().fram, c.get().indicator.getParent());
        assertEquals(pager.getHeight(), c.get().fram.getHeight());
        assertEquals(0, pager.getCurrentItem());
        // 3100 ms passes the first 3000 ms interval with some margin; each later step is exactly
        // one interval.
        idle(3100);
        assertEquals(1, pager.getCurrentItem());
        idle(3000);
        assertEquals(2, pager.getCurrentItem());
        idle(3000);
        // After the last page it returns to page 0, so cycling is on.
        assertEquals(0, pager.getCurrentItem());
        // While paused the carousel must not move, even over two intervals.
        c.pause();
        idle(6000);
        assertEquals(0, pager.getCurrentItem());
        // Resuming starts a full interval again, so the next page comes only after 3 s.
        c.resume();
        idle(3100);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void bannerLinksOpenTheSpecialOrTheNews() {
        synchronized (server.store) {
            // Edited before the home screen asks for banners, so the carousel receives the edited
            // link.
            server.store.banners.get(3).imageLink = "page/info/3";
        }
        HomeActivity home = homeWithBanners();

        Intent special = tapBanner(home, 0);
        assertEquals(MainActivity.class.getName(), special.getComponent().getClassName());
        Fragment list = top(Robolectric.buildActivity(MainActivity.class, special).setup().get());
        assertTrue(list instanceof SpecialListFragment);
        // The special arrives as JSON in the "params" argument.
        Define.Special subject = new Gson().fromJson(list.getArguments().getString("params"), Define.Special.class);
        assertEquals("1", subject.subjectId);
        assertEquals("党建专题", subject.subjectName);

        Intent news = tapBanner(home, 1);
        NewsDetailFragment detail = (NewsDetailFragment) top(Robolectric.buildActivity(MainActivity.class, news).setup().get());
        // The news page gets the article id as its "params" string.
        assertEquals("2", detail.getArguments().getString("params"));

        // The third banner's link opens nothing and only toasts.
        assertNull(tapBanner(home, 2));
        assertEquals("网址不正确，请联系管理员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerErrorToastsTheServersMessage() throws Exception {
        whileServerRefuses("服务维护中", () -> {
            HomeActivity home = home();
            assertTrue(waitFor(() -> "服务维护中".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // After an error answer the carousel stays empty.
            assertEquals(0, home.autoScrollViewPager.getAdapter().getCount());
        });
    }

    @Test
    public void cityPanelOpensClosesAndPicksACity() {
        HomeActivity home = home();
        View panel = home.findViewById(R.id.home_city_layout);
        TextView city = (TextView) home.findViewById(R.id.home_city);
        // The city label toggles the panel. Tapping the panel itself closes it too.
        city.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        city.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        city.performClick();
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        city.performClick();
        GridView grid = (GridView) home.findViewById(R.id.home_city_grid);
        // The city grid has 18 entries, and index 2 is 洛阳市.
        assertEquals(18, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals("洛阳市", city.getText().toString());
        assertEquals("洛阳市", App.areaname);
        assertEquals(View.GONE, panel.getVisibility());

        city.performClick();
        // The first Back only closes the open panel. The second finishes the screen.
        home.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Robolectric's own geocoder keeps its answer per instance; this one answers every instance with one city. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static so that every Geocoder instance the app creates gets the city this test sets.
         */
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The address has only its locality set; that locality is the city the app reads.
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void failedFixOffersRelocationAndAFixShowsTheCity() {
        assertTrue(waitFor(() -> App.getInstance().city == null, 2000)); // the fix at start, during the splash
        HomeActivity home = home();
        TextView city = (TextView) home.findViewById(R.id.home_city);
        TextView located = (TextView) home.findViewById(R.id.home_located_city);
        // No location is known yet, so the label shows the failure text.
        assertEquals("定位失败", city.getText().toString());
        city.performClick();
        assertEquals("重新定位", located.getText().toString());
        // Relocating shows the searching text, and 300 ms later it fails again because no fix
        // exists.
        located.performClick();
        assertEquals("正在定位", city.getText().toString());
        idle(300);
        assertEquals("定位失败", city.getText().toString());
        assertEquals("重新定位", located.getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.75);
        here.setLongitude(113.62);
        // A current timestamp keeps the fix from looking old.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        CityGeocoder.city = "郑州市";
        located.performClick();
        // After 300 ms the fix and the geocoder's city must have reached the label, the panel and
        // App.areaname.
        idle(300);
        assertEquals("郑州市", city.getText().toString());
        assertEquals("郑州市", located.getText().toString());
        assertEquals("郑州市", App.areaname);

        city.performClick();
        GridView grid = (GridView) home.findViewById(R.id.home_city_grid);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals("洛阳市", App.areaname);
        city.performClick();
        // No idle here: once a fix has succeeded, tapping the located city brings it back at once.
        located.performClick();
        assertEquals("郑州市", city.getText().toString());
        assertEquals("郑州市", App.areaname);
    }

    @Test
    public void newerVersionOffersTheApkOnce() throws Exception {
        // Re-enabled only for this test; device turns it off again before the next one.
        App.needCheckUpdate = true;
        HomeActivity home = home();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1", ((TextView) dialog.findViewById(R.id.update_versionCode)).getText().toString());
        assertEquals("修复已知问题，提升稳定性。", ((TextView) dialog.findViewById(R.id.update_releaseNotes)).getText().toString());
        // Confirming starts a view intent for the package file on the stub server.
        dialog.findViewById(R.id.update_commite).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(Urls.BASE_URL + "apk/djzc.apk", view.getDataString());
        // Checks that the stub server really serves a non-empty file at that URL.
        HttpURLConnection get = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        assertEquals(200, get.getResponseCode());
        assertTrue(get.getContentLength() > 0);

        // A second home screen must not ask again. The server must have seen just one checkUpdate.
        home();
        waitFor(() -> false, 300);
        assertEquals(1, server.requests.stream().filter("POST /api/checkUpdate"::equals).count());
    }

    @Test
    public void sameVersionOrNoVersionShowsNothing() {
        synchronized (server.store) {
            // Version 1 matches the installed versionCode that the traffic report sends, so
            // nothing newer is offered.
            server.store.apks.get(0).version = 1;
        }
        App.needCheckUpdate = true;
        home();
        assertTrue(waitFor(() -> server.requests.contains("POST /api/checkUpdate"), 3000));
        synchronized (server.store) {
            server.store.apks.clear();
        }
        App.needCheckUpdate = true;
        home();
        // Waits for the second request, made with an empty store.
        waitFor(() -> server.requests.stream().filter("POST /api/checkUpdate"::equals).count() == 2, 3000);
        // A further half second gives a late dialog or toast the time to appear.
        waitFor(() -> false, 500);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trafficReportAtOnceThenEachTick() throws Exception {
        // Robolectric records the started service without running it, so the test builds the
        // service from that intent.
        Intent started = shadowOf(home()).getNextStartedService();
        assertEquals(SendDataService.class.getName(), started.getComponent().getClassName());
        ServiceController<SendDataService> service = Robolectric.buildService(SendDataService.class, started).create();
        try {
            // The first report is sent at once with flow 0.
            assertTrue(waitFor(() -> server.store.telemetry.size() == 1, 5000));
            Map<String, String> first = server.store.telemetry.get(0);
            assertEquals("0", first.get("flow"));
            assertEquals("dev-1", first.get("deviceNo"));
            assertEquals("1", first.get("versionCode"));
            // Runs the timer's task directly through reflection instead of waiting for the real
            // period.
            java.lang.reflect.Field task = SendDataService.class.getDeclaredField("task");
            task.setAccessible(true);
            Const.allData -= 3; // the host's traffic counters can't be set: 3 KB more since the last report
            ((TimerTask) task.get(service.get())).run();
            assertTrue(waitFor(() -> server.store.telemetry.size() == 2, 5000));
            assertEquals("3", server.store.telemetry.get(1).get("flow"));
            // The server adds up the flow per device, so the total is 0 + 3.
            assertEquals(Long.valueOf(3), server.store.flowByDevice.get("dev-1"));
        } finally {
            // Destroying the service in finally keeps its timer from reporting into later tests.
            service.destroy();
        }
    }

    @Test
    public void moduleTapReportsAndOpensItsScreenBehindTheLoginGate() {
        HomeActivity home = home();
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        View bmfw = grid.getAdapter().getView(5, null, grid).findViewById(R.id.item_home_categray_img);
        assertEquals(R.drawable.index_2_6, shadowOf(bmfw.getBackground()).getCreatedFromResId()); // 便民服务's icon
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), news.getComponent().getClassName());
        // Grid cell 0 opens MainActivity at position 0 and reports the click as szyw.
        assertEquals(0, news.getIntExtra("position", -1));
        assertTrue(waitFor(() -> server.store.clicks.size() == 1, 3000));
        assertEquals("szyw", server.store.clicks.get(0).get("code"));
        assertEquals("dev-1", server.store.clicks.get(0).get("deviceId"));

        // Cell 4 needs a login, so the tap toasts and opens the login screen instead.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.home_logo).performClick();
        // The logo opens MainActivity at position 5.
        assertEquals(5, shadowOf(home).getNextStartedActivity().getIntExtra("position", -1));

        logIn();
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        // Grid index and MainActivity position differ: cell 5 opens position 4.
        assertEquals(4, shadowOf(home).getNextStartedActivity().getIntExtra("position", -1));
        assertTrue(waitFor(() -> server.store.clicks.size() == 2, 3000));
        assertEquals("bmfw", server.store.clicks.get(1).get("code"));

        synchronized (server.store) { // 三农服务 refuses an account that is no phone number
            Store.User u = new Store.User();
            u.userId = "7";
            u.accountNo = u.email = "mail@example.com";
            u.password = "123456";
            server.store.users.add(u);
        }
        // Clearing the user first matters because logIn waits for a non-null user and would
        // otherwise return before this login completes.
        App.getInstance().setUser(null);
        logIn("mail@example.com", "123456");
        grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
        assertEquals("非手机号登录没有访问权限", ShadowToast.getTextOfLatestToast());
        // The refusal only toasts, and no screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
