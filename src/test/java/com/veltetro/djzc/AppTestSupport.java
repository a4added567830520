package com.veltetro.djzc;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.sun.net.httpserver.HttpServer;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.my.LoginActivity;
import com.veltetro.djzc.model.Define;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server (freshly seeded) for each test class and waits for the app's answers on the main looper. */
public abstract class AppTestSupport {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs body while every call is answered with code 500 and msg instead of the stub server's answer. */
    public static void whileServerRefuses(String msg, Runnable body) throws IOException {
        server.stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", server.port), 0);
        refusing.createContext("/", exchange -> {
            byte[] answer = ("{\"code\":500,\"msg\":\"" + msg + "\",\"data\":null}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        try {
            body.run();
        } finally {
            refusing.stop(0);
            server = StubServer.start();
        }
    }

    /** Logs in through the login screen with the seeded account (13800000000 / 123456) or the given one. */
    public static Define.User logIn() {
        return logIn("13800000000", "123456");
    }

    public static Define.User logIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> App.getInstance().getuser() != null, 5000);
        return App.getInstance().getuser();
    }

    /** The colour at the centre of the picture Glide has drawn in an ImageView, or 0 while there is none. */
    public static int shownColour(ImageView view) {
        if (!(view.getDrawable() instanceof GlideBitmapDrawable)) return 0;
        Bitmap picture = ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** Runs the main looper until the condition holds, at most timeoutMs. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
