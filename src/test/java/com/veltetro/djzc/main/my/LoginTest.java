/*
 * Drives login through Robolectric activities, by hand and at app start-up. Helpers open the
 * personal centre from the home screen, turn each started intent into a built activity, type into
 * fields and capture toasts, and the tests combine them. A login counts as successful only when
 * the login screen finishes; its effects are then read back from App's user and the "user"
 * SharedPreferences file. The other test classes in this package reuse these static helpers, so
 * their behaviour (such as tap resetting toasts first) matters beyond this file.
 */
package com.veltetro.djzc.main.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J2 log in by hand and at start-up; J18 the personal centre swaps from 登录/注册 to the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /** The home screen's avatar button opens MainActivity on the personal centre. */
    static ActivityController<MainActivity> openCentre() {
        // The avatar button only queues an intent; replaying that intent below gives MainActivity
        // the same extras the home screen sent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_logo).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The centre fragment may appear after setup, so this waits for it. The wait's result is
        // not checked, so a timeout shows up later as a null from top.
        waitFor(() -> top(main.get()) != null, 2000);
        return main;
    }

    static Fragment top(MainActivity main) {
        // Gives null while no fragment sits in the content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the next started intent consumes it, so each start can be turned into an activity
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong target fail here instead of building the wrong
        // screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static SharedPreferences prefs() {
        // Opens the same file name in private mode that the assertions expect the app to write the
        // account, password and user info to.
        return App.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Clicks the view and returns the toast that follows within a moment (null if none). */
    static String tap(View v) {
        // Clearing first keeps a toast from an earlier step from ending the wait at once with
        // stale text.
        ShadowToast.reset();
        v.performClick();
        // The wait's result is ignored; a click that raises no toast within it returns null.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the login screen, taps 登录 and waits for the answer; true when the screen closed. */
    static boolean login(LoginActivity login, String account, String password) {
        type(login, R.id.login_phone, account);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_login).performClick();
        // The wait ends on either success (the screen finishes) or refusal (the dialog closes
        // while the screen stays). The final isFinishing check tells the two apart, so a refusal
        // and a timeout both give false.
        return waitFor(() -> login.isFinishing() || !login.dialog.isShowing(), 5000) && login.isFinishing();
    }

    @Test
    public void logsInFromTheCentreWhichThenShowsTheUser() {
        ActivityController<MainActivity> main = openCentre();
        Fragment notLogin = top(main.get());
        assertTrue(notLogin instanceof MyNotLoginFragment);
        notLogin.getView().findViewById(R.id.my_notl_login).performClick();
        // Stopping the centre as the login screen covers it lets the later restart and resume run
        // the lifecycle in which the centre swaps its fragment.
        main.pause().stop();

        assertTrue(login(next(main.get(), LoginActivity.class), "13800000000", "123456"));
        assertEquals("测试用户", App.getInstance().getuser().userName);
        assertEquals("13800000000", prefs().getString("phoneNum", null));
        assertEquals("123456", prefs().getString("loginPwd", null));
        // The saved user info must contain the token App holds now, so it was written from the
        // login answer.
        assertTrue(prefs().getString("userinfo", "").contains(App.getInstance().getAccessToken()));

        main.restart().resume();
        waitFor(() -> top(main.get()) instanceof MyFragment, 2000);
        assertEquals("测试用户", ((TextView) top(main.get()).getView().findViewById(R.id.my_name)).getText().toString());
    }

    @Test
    public void logsInAtStartWithTheSavedAccount() {
        // commit writes synchronously, so the account is stored before onCreate reads it; the
        // account is an e-mail here, so start-up login accepts one.
        prefs().edit().putString("phoneNum", "tester@example.com").putString("loginPwd", "123456").commit();
        App.getInstance().onCreate();
        assertTrue(waitFor(() -> App.getInstance().getuser() != null, 5000));
        assertEquals("1", App.getInstance().getuser().userId);

        // Clearing the user keeps the first login from satisfying the second start-up's check.
        App.getInstance().setUser(null);
        prefs().edit().putString("loginPwd", "654321").commit();
        App.getInstance().onCreate();
        assertTrue(waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(App.getInstance().getuser());
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A refused attempt leaves the screen open, so one LoginActivity serves all three cases,
        // each naming its own failing field.
        assertFalse(login(login, "", "123456"));
        assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
        assertFalse(login(login, "13800000000", ""));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login(login, "13800000000", "000000"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(App.getInstance().getuser());
    }
}
