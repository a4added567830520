/*
 * Drives WelcomePage under a simulated clock against the stub server. The cases cover a normal
 * answer, no picture, a refusing server, leaving early and no server at all. Each case checks
 * whether HomeActivity is started and what was fetched, drawn or toasted.
 */
package com.veltetro.djzc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J1: the splash screen asks for its picture, then opens the home screen 2.5 s later whatever the answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures keep their pixels through Glide's scaling
public class SplashTest extends AppTestSupport {

    /**
     * Static so that a test can inspect the splash's image view after runSplash returns.
     */
    private static WelcomePage welcome;

    /** Runs WelcomePage until it has started the next screen; returns that intent. */
    private static Intent runSplash() {
        welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
        Intent next = null;
        // Advances the looper clock by 100 ms per round, up to 100 rounds. The 2.5 s delay is
        // therefore well covered, and the real-time pauses let the server's answer arrive.
        for (int i = 0; i < 100 && next == null; i++) {
            waitFor(() -> false, 30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(welcome).getNextStartedActivity();
        }
        return next;
    }

    private static boolean imageFetched(String path) {
        // The server records each request as its method and path, for example "GET
        // /img/welcome.png".
        return server.requests.contains("GET /" + path);
    }

    @Test
    public void showsTheServersPictureThenOpensHome() {
        Intent next = runSplash();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(waitFor(() -> imageFetched("img/welcome.png"), 3000));
    }

    @Test
    public void goesOnWithTheBuiltInPictureWhenThereIsNone() {
        // The server answers on its own threads, so store edits hold the store's lock.
        synchronized (server.store) {
            // With no appWelcome banner the server has no picture to offer.
            server.store.banners.removeIf(b -> "appWelcome".equals(b.purpose));
        }
        assertEquals(HomeActivity.class.getName(), runSplash().getComponent().getClassName());
        assertEquals(0xFFB71C1C, shownColour((ImageView) welcome.findViewById(R.id.iv_loading))); // welcome's placeholder colour
    }

    @Test
    public void toastsTheServersMessageAndGoesOn() throws Exception {
        // The refusing server answers with code 500 and this msg; the splash must toast it and
        // still move on.
        whileServerRefuses("服务维护中", () -> {
            assertEquals(HomeActivity.class.getName(), runSplash().getComponent().getClassName());
            assertEquals("服务维护中", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void backBeforeTheAnswerLeavesTheApp() {
        ActivityController<WelcomePage> c;
        synchronized (server.store) { // the answer waits until the page is gone
            c = Robolectric.buildActivity(WelcomePage.class).setup();
            // Back is pressed, and the page is destroyed, while the server is still held back.
            c.get().onBackPressed();
            c.pause().stop().destroy();
        }
        // The lock is released here, so the delayed answer arrives after the page is gone.
        waitFor(() -> false, 1000);
        // Advancing the clock 3 s passes the 2.5 s delay, and still nothing may be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void goesOnWithoutAServer() {
        // With nothing listening, the request fails outright rather than returning an error
        // answer.
        server.stop();
        try {
            assertEquals(HomeActivity.class.getName(), runSplash().getComponent().getClassName());
        } finally {
            // Restarted so that later tests and stopServer find a running server.
            server = stubserver.StubServer.start();
        }
    }
}
