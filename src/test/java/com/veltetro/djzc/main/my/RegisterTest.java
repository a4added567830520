/*
 * Drives the phone and e-mail registration screens under Robolectric against the stub server held
 * by the test base. Each verification code is read straight from the server's store, never from a
 * message. The tests cover a full phone registration followed by login, the order in which each
 * screen rejects bad fields, a full e-mail registration with a city, and a code that must still
 * work after the activity is recreated. tap, type, next, top, login and openCentre come from
 * LoginTest. Every read of server.store holds the store's lock, because the server side writes to
 * it as well.
 */
package com.veltetro.djzc.main.my;

import static com.veltetro.djzc.main.my.LoginTest.login;
import static com.veltetro.djzc.main.my.LoginTest.next;
import static com.veltetro.djzc.main.my.LoginTest.openCentre;
import static com.veltetro.djzc.main.my.LoginTest.tap;
import static com.veltetro.djzc.main.my.LoginTest.top;
import static com.veltetro.djzc.main.my.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J6 register by phone, J7 register by e-mail: the code is sent with the registration and checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestSupport {

    /**
     * Waits up to 5 s until the store holds a code keyed by the phone number or address. It then
     * lets another 300 ms pass, because the condition false never holds, and reads the code under
     * the store's lock. Callers must tap the get-code button first, or the key never appears and
     * the lookup returns whatever the store has, possibly null.
     */
    static String sentCode(String to) {
        waitFor(() -> { synchronized (server.store) { return server.store.codes.containsKey(to); } }, 5000);
        waitFor(() -> false, 300); // the answer reaches the screen after the server has stored the code
        synchronized (server.store) {
            return server.store.codes.get(to);
        }
    }

    /**
     * Gives a 4-character code that is sure to differ from the real one: "1234" unless the real
     * code is "1234", then "4321". For example, "5678" gives "1234". Keeping the length at 4 gets
     * past the screen's own length check, so the rejection comes from the server.
     */
    static String wrong(String code) {
        return code.equals("1234") ? "4321" : "1234";
    }

    /**
     * Finds the view by id and clicks it through LoginTest.tap, returning the text tap yields,
     * which the tests compare with the message the screen should show.
     */
    static String tapId(Activity a, int id) {
        return tap(a.findViewById(id));
    }

    @Test
    public void registersByPhoneThenLogsIn() {
        MainActivity main = openCentre().get();
        // Starts from the personal centre and clicks the register entry in the top fragment's
        // view; next then builds the activity that the previous one started.
        top(main).getView().findViewById(R.id.my_notl_reg).performClick();
        RegWaysChooseActivity ways = next(main, RegWaysChooseActivity.class);
        ways.findViewById(R.id.reg_choose_mobile).performClick();
        RegActivity reg = next(ways, RegActivity.class);
        type(reg, R.id.reg_phone, "13900000001");
        reg.findViewById(R.id.reg_huoqu).performClick();
        // The code is read from the store after the tap, and the button label now carries a
        // countdown standing at 59 seconds.
        type(reg, R.id.reg_yzm, sentCode("13900000001"));
        assertEquals("重新获取（59秒）", ((TextView) reg.findViewById(R.id.reg_huoqu)).getText().toString());
        type(reg, R.id.reg_password, "abcdef");
        assertEquals("注册成功", tapId(reg, R.id.reg_reg));
        assertTrue(reg.isFinishing());
        // Robolectric does not pass results back on its own, so the registration screen's result
        // intent is handed to the chooser as RESULT_OK. Idling the main looper then runs the
        // chooser's reaction, which is to finish.
        shadowOf(ways).receiveResult(new Intent(ways, RegActivity.class), Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ways.isFinishing());

        // The login screen started by the registration screen arrives with the new number already
        // in its phone field.
        LoginActivity login = next(reg, LoginActivity.class);
        assertEquals("13900000001", ((TextView) login.findViewById(R.id.login_phone)).getText().toString());
        // After a successful login, the app's current user carries the registered number as its
        // account number.
        assertTrue(login(login, "13900000001", "abcdef"));
        assertEquals("13900000001", App.getInstance().getuser().accountNo);
    }

    @Test
    public void phoneScreenChecksEachFieldAndTheCode() {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // The get-code button checks the phone field before anything else. An empty field, an
        // 11-digit number beginning with 2, and a number the server treats as taken each produce
        // their own message.
        assertEquals("请输入手机号", tapId(reg, R.id.reg_huoqu));
        type(reg, R.id.reg_phone, "23900000000");
        assertEquals("请输入正确的手机号", tapId(reg, R.id.reg_huoqu));
        type(reg, R.id.reg_phone, "13800000000");
        assertEquals("该手机号已注册", tapId(reg, R.id.reg_huoqu));
        // Advancing the main looper by 61 s lets the countdown started by the last tap run out.
        // The button then returns to its retry label and the phone field becomes editable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", ((TextView) reg.findViewById(R.id.reg_huoqu)).getText().toString());
        assertTrue(reg.findViewById(R.id.reg_phone).isEnabled());

        type(reg, R.id.reg_phone, "13900000002");
        // Register is refused when the phone differs from the number a code was requested for.
        // This check comes before the password checks.
        assertEquals("输入的手机号发生改变，请重新获取验证码", tapId(reg, R.id.reg_reg));
        reg.findViewById(R.id.reg_huoqu).performClick();
        String code = sentCode("13900000002");
        // The checks on register follow in order: password present, at least six characters
        // ("abcde" has 5, "abcdef" has 6), code present, code exactly 4 characters, and finally
        // the code as judged by the server.
        assertEquals("请输入密码", tapId(reg, R.id.reg_reg));
        type(reg, R.id.reg_password, "abcde");
        assertEquals("密码不能少于六位", tapId(reg, R.id.reg_reg));
        type(reg, R.id.reg_password, "abcdef");
        assertEquals("请输入验证码", tapId(reg, R.id.reg_reg));
        type(reg, R.id.reg_yzm, "123");
        assertEquals("验证码只能有4位，请检查后再输入", tapId(reg, R.id.reg_reg));
        type(reg, R.id.reg_yzm, wrong(code));
        assertEquals("验证码错误请重新输入", tapId(reg, R.id.reg_reg));
        // None of the rejections closes the screen.
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registersByEmailWithACityThenLogsIn() {
        RegWaysChooseActivity ways = Robolectric.buildActivity(RegWaysChooseActivity.class).setup().get();
        ways.findViewById(R.id.reg_choose_mail).performClick();
        RegMailActivity reg = next(ways, RegMailActivity.class);
        type(reg, R.id.reg_mail, "new@example.com");
        // On the mail screen, the get-code tap reports the address the mail went to.
        assertEquals("邮件已发送至new@example.com", tapId(reg, R.id.reg_huoqu));
        String code = sentCode("new@example.com");
        reg.findViewById(R.id.reg_location).performClick();
        // The city picker opens as a dialog whose content view's first child is the ListView.
        // Clicking item 0 puts that city's name on the button and, after registering, its code on
        // the server's account.
        ListView cities = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(cities).performItemClick(0);
        assertEquals("郑州市", ((TextView) reg.findViewById(R.id.reg_location)).getText().toString());
        type(reg, R.id.reg_yzm, code);
        // "abc123!@#x" has 10 characters and mixes digits, letters and special characters, so it
        // meets every password rule the mail screen checks below.
        type(reg, R.id.reg_password, "abc123!@#x");
        type(reg, R.id.reg_password_re, "abc123!@#x");
        // The mail screen also requires a phone number that is not already registered.
        type(reg, R.id.reg_phone, "13900000003");
        assertEquals("注册成功", tapId(reg, R.id.reg_reg));
        synchronized (server.store) {
            assertEquals("410100000000", server.store.account("new@example.com").city);
        }
        LoginActivity login = next(reg, LoginActivity.class);
        assertTrue(login(login, "new@example.com", "abc123!@#x"));
    }

    @Test
    public void emailScreenChecksEachFieldInOrder() {
        RegMailActivity reg = Robolectric.buildActivity(RegMailActivity.class).setup().get();
        assertEquals("请输入邮箱", tapId(reg, R.id.reg_huoqu));
        type(reg, R.id.reg_mail, "tester@example");
        assertEquals("请输入正确的邮箱", tapId(reg, R.id.reg_huoqu));
        type(reg, R.id.reg_mail, "tester@example.com");
        assertEquals("该邮箱已注册", tapId(reg, R.id.reg_huoqu));

        type(reg, R.id.reg_mail, "other@example.com");
        // As on the phone screen, register is refused once the address differs from the one the
        // code was sent to.
        assertEquals("输入的邮箱发生改变，请重新获取验证码", tapId(reg, R.id.reg_reg));
        reg.findViewById(R.id.reg_huoqu).performClick();
        String code = sentCode("other@example.com");
        // Each row holds code, password, repeated password, phone and the expected message. Rows
        // add one correct field at a time, so together they prove the check order. Code present,
        // code of 4 characters, password present, at least 10 characters ("abc123!@#" has 9), at
        // most 20 (the 21-character one fails), digits plus letters plus special characters
        // ("abcdefghij" fails), both passwords equal, phone present, phone of 11 digits
        // ("1390000000" has 10), phone not taken, and only then the code, checked by the server.
        String[][] steps = {
                {"", "", "", "", "请输入验证码"}, {"123", "", "", "", "验证码只能有4位，请检查后再输入"},
                {code, "", "", "", "请输入密码"}, {code, "abc123!@#", "", "", "密码不能少于10位"},
                {code, "abc123!@#abc123!@#abc", "", "", "密码不能大于20位"},
                {code, "abcdefghij", "", "", "密码必须包含数字、字母、特殊字符"},
                {code, "abc123!@#x", "abc123!@#y", "", "两次密码不一致，请检查后重新输入"},
                {code, "abc123!@#x", "abc123!@#x", "", "请输入手机号"},
                {code, "abc123!@#x", "abc123!@#x", "1390000000", "请输入正确的手机号"},
                {code, "abc123!@#x", "abc123!@#x", "13800000000", "该手机号已注册"},
                {wrong(code), "abc123!@#x", "abc123!@#x", "13900000005", "验证码错误请重新输入"}};
        // All four fields are retyped in every step, so text left over from the previous row never
        // affects the result.
        for (String[] s : steps) {
            type(reg, R.id.reg_yzm, s[0]);
            type(reg, R.id.reg_password, s[1]);
            type(reg, R.id.reg_password_re, s[2]);
            type(reg, R.id.reg_phone, s[3]);
            assertEquals(s[4], tapId(reg, R.id.reg_reg));
        }
        assertFalse(reg.isFinishing());
    }

    @Test
    public void theCodeFromTheMessageStillRegistersAfterTheScreenIsTurned() {
        ActivityController<RegActivity> phone = Robolectric.buildActivity(RegActivity.class).setup();
        type(phone.get(), R.id.reg_phone, "13900000006");
        phone.get().findViewById(R.id.reg_huoqu).performClick();
        String code = sentCode("13900000006");
        // recreate() destroys the activity and builds a new one from its saved state. Registering
        // with the earlier code succeeds only if the new instance kept what the get-code step gave
        // it.
        RegActivity reg = phone.recreate().get();
        type(reg, R.id.reg_yzm, code);
        type(reg, R.id.reg_password, "abcdef");
        assertEquals("注册成功", tapId(reg, R.id.reg_reg));

        ActivityController<RegMailActivity> mail = Robolectric.buildActivity(RegMailActivity.class).setup();
        type(mail.get(), R.id.reg_mail, "turned@example.com");
        mail.get().findViewById(R.id.reg_huoqu).performClick();
        code = sentCode("turned@example.com");
        // The same holds for the mail screen, with all of its extra fields filled after the
        // recreation.
        RegMailActivity regMail = mail.recreate().get();
        type(regMail, R.id.reg_yzm, code);
        type(regMail, R.id.reg_password, "abc123!@#x");
        type(regMail, R.id.reg_password_re, "abc123!@#x");
        type(regMail, R.id.reg_phone, "13900000007");
        assertEquals("注册成功", tapId(regMail, R.id.reg_reg));
    }
}
