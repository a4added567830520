/*
 * Opens the web portals from the home screen's grid, after a city has been picked and, in most
 * cases, after logging in. It checks the URL loaded into the fragment's WebView, the title bar,
 * tel links, location prompts and the net-error view. open drives HomeActivity and then hands the
 * intent it started to MainActivity, whose content fragment the tests inspect.
 */
package com.veltetro.djzc.main.bmfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.farm.xinxi.FarmerFragment;
import com.veltetro.djzc.main.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.Store;

/** J15 便民服务 and J16 三农服务: the web portals opened for the logged-in user and the chosen city. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest extends AppTestSupport {

    /** Picks a city (0 郑州市, 2 洛阳市, 3 南阳市) on the home screen, taps a grid cell and opens MainActivity as HomeActivity asks. */
    private static Fragment open(int cell, int city) {
        // A fresh home screen each time, so the city picked below is the one the portal URL
        // carries.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping the city label opens the panel that holds the city grid.
        home.findViewById(R.id.home_city).performClick();
        GridView cities = (GridView) home.findViewById(R.id.home_city_grid);
        // The cell's view comes from the adapter, and both the position and the id are the index.
        cities.performItemClick(cities.getAdapter().getView(city, null, cities), city, city);
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        // MainActivity gets exactly the intent HomeActivity started, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The fragment may be committed after setup, so the looper is run until it appears.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null, 2000);
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static WebView web(Fragment f) {
        return (WebView) f.getView().findViewById(R.id.web);
    }

    private static String title(Fragment f) {
        return ((TextView) f.getView().findViewById(R.id.back)).getText().toString();
    }

    /**
     * Fetches the page straight from the stub server, bypassing the WebView.
     */
    private static String served(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole stream a single token.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void bmfwOpensThePortalForTheUserAndCityAndDialsTelLinks() throws Exception {
        String token = logIn().accessToken;
        // Cell 5 with city 2, 洛阳市.
        Fragment f = open(5, 2);
        assertTrue(f instanceof BmfwFragment);
        String url = shadowOf(web(f)).getLastLoadedUrl();
        // The ln= value is not checked; only the order of the parameters around it is.
        assertTrue(url, url.startsWith(Urls.BMFU + "?areaname=洛阳市&ln="));
        assertTrue(url, url.endsWith("&phone=13800000000&accessToken=" + token));
        assertTrue(served(Urls.BMFU).contains("<title>便民服务</title>"));
        // Until a page finishes loading, the title bar shows the module's name.
        assertEquals("便民服务", title(f));

        WebViewClient client = shadowOf(web(f)).getWebViewClient();
        // Simulates the load finishing, after which the title bar must show the page's own title.
        client.onPageFinished(web(f), url);
        assertEquals(web(f).getTitle(), title(f)); // the page's title
        // Returning true keeps the WebView from loading the tel link; a dial intent for the same
        // URI is started instead.
        assertTrue(client.shouldOverrideUrlLoading(web(f), "tel:12345"));
        Intent dial = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());

        List<Boolean> answers = new ArrayList<>(); // a page asking for the location waits for the user's answer
        WebChromeClient chrome = shadowOf(web(f)).getWebChromeClient();
        // The callback records only the allow flag. Each prompt opens a dialog, and nothing is
        // answered until one of its buttons is tapped.
        chrome.onGeolocationPermissionsShowPrompt(Urls.BASE_URL, (origin, allow, retain) -> answers.add(allow));
        assertTrue(answers.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt(Urls.BASE_URL, (origin, allow, retain) -> answers.add(allow));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answers must arrive in tap order, first the refusal and then the grant.
        assertTrue(waitFor(() -> answers.equals(Arrays.asList(false, true)), 1000));
    }

    @Test
    public void aLoadErrorShowsNetErrorAndATapReloads() {
        synchronized (server.store) { // an account that is an e-mail address: the phone comes from tel
            Store.User u = new Store.User();
            u.userId = "7";
            u.accountNo = u.email = "mail@example.com";
            u.tel = "13900000007";
            u.password = "123456";
            server.store.users.add(u);
        }
        // Logging in with the address account makes the portal take the phone number from tel.
        logIn("mail@example.com", "123456");
        Fragment f = open(5, 0);
        assertTrue(shadowOf(web(f)).getLastLoadedUrl().contains("&phone=13900000007&"));

        View netError = f.getView().findViewById(R.id.net_error);
        assertEquals(View.GONE, netError.getVisibility());
        // Error code -2 with a connection message simulates the page failing to load.
        shadowOf(web(f)).getWebViewClient().onReceivedError(web(f), -2, "net::ERR_CONNECTION_REFUSED", Urls.BMFU);
        assertEquals(View.VISIBLE, netError.getVisibility());
        assertEquals(View.GONE, web(f).getVisibility());
        // One tap on the error view must reload exactly once and show the WebView again.
        netError.performClick();
        assertEquals(1, shadowOf(web(f)).getReloadInvocations());
        assertEquals(View.VISIBLE, web(f).getVisibility());
        assertEquals(View.GONE, netError.getVisibility());
    }

    @Test
    public void farmerOpensTheFarmPageTheSameWay() throws Exception {
        logIn();
        // Cell 6 with city 3, 南阳市.
        Fragment f = open(6, 3);
        assertTrue(f instanceof FarmerFragment);
        assertEquals("三农服务", title(f));
        // Same URL shape as the first portal, with the farmer base URL in place of BMFU.
        assertTrue(shadowOf(web(f)).getLastLoadedUrl().startsWith(Urls.farmer + "?areaname=南阳市&"));
        assertTrue(served(Urls.farmer).contains("<title>三农服务</title>"));
    }
}
