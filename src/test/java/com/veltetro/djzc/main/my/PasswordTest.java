/*
 * Checks password recovery by SMS and by e-mail and the password change, reusing LoginTest's
 * helpers and RegisterTest's sentCode. The SMS path runs login screen, way chooser,
 * FindpasswordActivity, then SetPasswordActivity, and the test hands each result intent back by
 * hand so the whole chain closes. The e-mail case reads the new password from the last message in
 * the server's outbox, and the change case works inside MainActivity's fragments. Each flow ends
 * by logging in with the new password through canLogIn.
 */
package com.veltetro.djzc.main.my;

import static com.veltetro.djzc.main.my.LoginTest.login;
import static com.veltetro.djzc.main.my.LoginTest.next;
import static com.veltetro.djzc.main.my.LoginTest.openCentre;
import static com.veltetro.djzc.main.my.LoginTest.tap;
import static com.veltetro.djzc.main.my.LoginTest.top;
import static com.veltetro.djzc.main.my.LoginTest.type;
import static com.veltetro.djzc.main.my.RegisterTest.sentCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** J24 recovery by SMS, J25 recovery by e-mail, J21 change password: each new password then logs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppTestSupport {

    static boolean canLogIn(String account, String password) {
        // A fresh login screen per check keeps one attempt's state from carrying into the next;
        // true only when it finishes.
        return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, password);
    }

    @Test
    public void recoversBySmsFromTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgetpassword).performClick();
        RegWaysChooseActivity ways = next(login, RegWaysChooseActivity.class);
        // Opened from the login screen, the chooser labels its mobile button with the recovery
        // wording rather than registration.
        assertEquals("移动用户找回密码", ((TextView) ways.findViewById(R.id.reg_choose_mobile)).getText().toString());
        ways.findViewById(R.id.reg_choose_mobile).performClick();
        FindpasswordActivity find = next(ways, FindpasswordActivity.class);
        type(find, R.id.findpassword_phone, "13800000000");
        find.findViewById(R.id.findpassword_huoqu).performClick();
        // sentCode reads the code the get-code click sent to that number.
        type(find, R.id.findpassword_yzm, sentCode("13800000000"));
        assertNull(find.accessToken); // the reset token comes only once the server has checked the code
        find.findViewById(R.id.findpassword_commit).performClick();
        // accessToken is set only from the server's answer to the code check, and
        // SetPasswordActivity is started after it, so next below waits on this.
        waitFor(() -> find.accessToken != null, 3000);

        SetPasswordActivity set = next(find, SetPasswordActivity.class);
        type(set, R.id.setpassword_password1, "newpass1");
        type(set, R.id.setpassword_password2, "newpass1");
        assertEquals("设置成功", tap(set.findViewById(R.id.setpassword_commit)));
        // Robolectric does not pass results between activities itself; handing set's result intent
        // to find is what makes find finish, and find's result does the same for ways.
        shadowOf(find).receiveResult(new Intent(find, SetPasswordActivity.class), Activity.RESULT_OK, shadowOf(set).getResultIntent());
        assertTrue(find.isFinishing());
        shadowOf(ways).receiveResult(new Intent(ways, FindpasswordActivity.class), Activity.RESULT_OK, shadowOf(find).getResultIntent());
        assertTrue(ways.isFinishing());
        assertTrue(canLogIn("13800000000", "newpass1"));
    }

    @Test
    public void smsRecoveryChecksThePhoneCodeAndNewPassword() {
        FindpasswordActivity find = Robolectric.buildActivity(FindpasswordActivity.class).setup().get();
        View huoqu = find.findViewById(R.id.findpassword_huoqu), commit = find.findViewById(R.id.findpassword_commit);
        // Each tap fails on a later rule: empty number, ten digits, then a number the server does
        // not know.
        assertEquals("请输入手机号", tap(huoqu));
        type(find, R.id.findpassword_phone, "1380000000");
        assertEquals("请输入正确的手机号", tap(huoqu));
        type(find, R.id.findpassword_phone, "13900000009");
        assertEquals("该手机号未注册", tap(huoqu));
        // The countdown started with the request although the server refused the number, and the
        // phone field stays locked while it runs.
        assertEquals("重新获取（59秒）", ((TextView) huoqu).getText().toString());
        assertFalse(find.findViewById(R.id.findpassword_phone).isEnabled());
        // Advancing the main looper 61 seconds runs every countdown tick, so the button gets its
        // plain label back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", ((TextView) huoqu).getText().toString());
        assertEquals("请输入验证码", tap(commit));
        type(find, R.id.findpassword_yzm, "1234"); // never sent
        // A code the server never sent is refused by the server's check.
        assertEquals("验证码有误", tap(commit));

        // Built directly with a token the server will not accept, so the local checks (length
        // under six, then mismatch) come before the server's refusal, and the screen stays open
        // throughout.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent().putExtra("accessToken", "expired")).setup().get();
        type(set, R.id.setpassword_password1, "12345");
        assertEquals("密码不能低于六位", tap(set.findViewById(R.id.setpassword_commit)));
        type(set, R.id.setpassword_password1, "123456");
        type(set, R.id.setpassword_password2, "123457");
        assertEquals("两次密码不一致", tap(set.findViewById(R.id.setpassword_commit)));
        type(set, R.id.setpassword_password2, "123456");
        assertEquals("验证已失效，请重新获取验证码", tap(set.findViewById(R.id.setpassword_commit)));
        assertFalse(set.isFinishing());
    }

    @Test
    public void recoversByEmailWithAMailedPassword() {
        RegWaysChooseActivity ways = Robolectric.buildActivity(RegWaysChooseActivity.class,
                new Intent().putExtra("flag", 1)).setup().get();
        ways.findViewById(R.id.reg_choose_mail).performClick();
        FindpasswordEmailActivity find = next(ways, FindpasswordEmailActivity.class);
        TextView commit = (TextView) find.findViewById(R.id.findpassword_commit);
        // With the field still empty, the first tap fails the format check.
        assertEquals("请输入正确的邮箱", tap(commit));
        type(find, R.id.findpassword_email, "nobody@example.com");
        assertEquals("该邮箱未注册", tap(commit));
        // A refused address leaves the button usable and the result code at RESULT_CANCELED.
        assertTrue(commit.isClickable());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(find).getResultCode());

        type(find, R.id.findpassword_email, "tester@example.com");
        assertEquals("新密码已发送至tester@example.com，请检查邮箱", tap(commit));
        // After success the button counts down from 119 and cannot be clicked; 121 seconds of
        // looper time run it out and leave RESULT_OK set.
        assertEquals("提交(119)", commit.getText().toString());
        assertFalse(commit.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("提交", commit.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        String mail;
        synchronized (server.store) {
            mail = server.store.outbox.get(server.store.outbox.size() - 1);
        }
        assertTrue(mail.startsWith("邮件 -> tester@example.com"));
        // The new password follows the marker text at the end of the mail; adding 4 skips that
        // marker's four characters.
        assertTrue(canLogIn("tester@example.com", mail.substring(mail.indexOf("新密码是") + 4)));
    }

    @Test
    public void changesThePasswordFromTheCentre() throws Exception {
        logIn();
        MainActivity main = openCentre().get();
        top(main).getView().findViewById(R.id.my_password).performClick();
        Callable<Boolean> opened = () -> top(main) instanceof SetPasswordFragment;
        waitFor(opened, 2000);
        View form = top(main).getView(), commit = form.findViewById(R.id.setpassword_commit);
        shadowOf(main).setCurrentFocus(form.findViewById(R.id.setpassword_password1)); // the user typed there
        // Each row is old password, new, repeat, expected toast. The rows are ordered so each one
        // fails a later check than the one before, and only the last succeeds.
        String[][] steps = {{"", "", "", "请输入旧密码"}, {"123456", "12345", "", "密码不能低于六位"},
                {"123456", "654321", "654320", "两次密码不一致"}, {"000000", "654321", "654321", "旧密码错误"},
                {"123456", "654321", "654321", "修改成功"}};
        for (String[] s : steps) {
            ((TextView) form.findViewById(R.id.setpassword_password1)).setText(s[0]);
            ((TextView) form.findViewById(R.id.setpassword_password2)).setText(s[1]);
            ((TextView) form.findViewById(R.id.setpassword_password3)).setText(s[2]);
            assertEquals(s[3], tap(commit));
            // The form must stay on top for every refused row and be gone only after the success
            // toast.
            assertTrue(opened.call() != s[3].equals("修改成功"));
        }
        assertTrue(top(main) instanceof MyFragment);
        // The changed password is then accepted for the phone account.
        assertTrue(canLogIn("13800000000", "654321"));
    }
}
