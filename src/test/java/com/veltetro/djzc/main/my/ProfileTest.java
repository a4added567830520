/*
 * Covers profile editing, logout and feedback, all reached from the logged-in personal centre.
 * open sets the shared main field, so pickAvatar and the tests address the same MainActivity.
 * pickAvatar plays the system gallery and crop by feeding result intents into MainActivity. Each
 * test checks its outcome in up to three places: the toast, App's current user and the server's
 * store, read under the store's lock.
 */
package com.veltetro.djzc.main.my;

import static com.veltetro.djzc.main.my.LoginTest.openCentre;
import static com.veltetro.djzc.main.my.LoginTest.prefs;
import static com.veltetro.djzc.main.my.LoginTest.top;
import static com.veltetro.djzc.main.my.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J19 edit profile (avatar upload, nickname, gender), J20 log out, J27 feedback: all from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {
    /**
     * Set by open, which must run before pickAvatar or any use of main.
     */
    MainActivity main;

    /** Logs in, opens the centre and taps the given button there; returns the screen it opened. */
    View open(int button) {
        logIn();
        main = openCentre().get();
        View from = top(main).getView();
        from.findViewById(button).performClick();
        // This compares view identity, so the wait ends once a different fragment's view is on
        // top.
        waitFor(() -> top(main).getView() != from, 2000);
        return top(main).getView();
    }

    /** Chooses the gallery, then answers the picker and the crop as the system would. */
    void pickAvatar(View info) {
        info.findViewById(R.id.my_logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_pic).performClick();
        // Picking from the gallery starts a pick intent. Answering it with a content URI makes the
        // app start a crop, whose answer carries a 300×300 bitmap under "data".
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }

    static String uploaded() {
        synchronized (server.store) {
            // Returns the first key or null; this relies on each test finding only its own upload,
            // which is why the slow-server case clears the map.
            return server.store.uploads.isEmpty() ? null : server.store.uploads.keySet().iterator().next();
        }
    }

    @Test
    public void editsAvatarNameAndGenderThenTheCentreShowsThem() {
        View info = open(R.id.my_logo);
        // The first gender shown before any change. After choosing female, the server's record
        // ends with sex 0.
        assertEquals("男", ((TextView) info.findViewById(R.id.my_gender)).getText().toString());
        pickAvatar(info);
        assertTrue(waitFor(() -> uploaded() != null, 5000));
        ((TextView) info.findViewById(R.id.my_nickname)).setText("新昵称");
        info.findViewById(R.id.my_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_gender_female).performClick();
        assertEquals("女", ((TextView) info.findViewById(R.id.my_gender)).getText().toString());

        // Pressing back saves the edits. Once the answer arrives, the user's headUrl becomes the
        // upload's key.
        assertEquals("修改成功", tap(info.findViewById(R.id.back)));
        assertTrue(waitFor(() -> uploaded().equals(App.getInstance().getuser().headUrl), 5000));
        assertEquals("新昵称", App.getInstance().getuser().userName);
        synchronized (server.store) {
            assertEquals(uploaded(), server.store.user("1").headUrl);
            assertEquals("新昵称", server.store.user("1").userName);
            assertEquals(0, server.store.user("1").sex);
        }
        assertTrue(top(main) instanceof MyFragment);
        // After three more seconds of looper time, the centre is expected to fetch the uploaded
        // image by its key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitFor(() -> server.requests.contains("GET /" + uploaded()), 5000));
    }

    @Test
    public void refusedUploadAndUpdateAreToldToTheUser() {
        View info = open(R.id.my_logo);
        String name = App.getInstance().getuser().userName, head = App.getInstance().getuser().headUrl;
        synchronized (server.store) {
            // With no tokens left the server refuses the app's token, so both the upload and the
            // profile update fail and the user keeps its old name and head.
            server.store.tokens.clear();
        }
        pickAvatar(info);
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((TextView) info.findViewById(R.id.my_nickname)).setText("另一个昵称");
        assertEquals("修改失败", tap(info.findViewById(R.id.back)));
        assertEquals(name, App.getInstance().getuser().userName);
        assertEquals(head, App.getInstance().getuser().headUrl);
    }

    @Test
    public void logsOutAndTheCentreOffersLoginAgain() {
        View info = open(R.id.my_logo);
        info.findViewById(R.id.my_logout).performClick();
        waitFor(() -> top(main) instanceof MyNotLoginFragment, 2000);
        assertTrue(top(main) instanceof MyNotLoginFragment);
        assertNull(App.getInstance().getuser());
        assertFalse(prefs().contains("phoneNum") || prefs().contains("loginPwd"));
    }

    @Test
    public void answersThatArriveAfterLogoutLeaveTheAppRunning() {
        View info = open(R.id.my_logo);
        pickAvatar(info);
        // The dialog is waited out before the store is locked below.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((TextView) info.findViewById(R.id.my_nickname)).setText("新昵称");
        // The back click, reopening the profile and logout all run while the store is locked. The
        // save answer therefore arrives after logout, and the app must still show it and stay
        // logged out.
        synchronized (server.store) { // a slow server: it answers once the user has logged out
            info.findViewById(R.id.back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            top(main).getView().findViewById(R.id.my_logo).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            top(main).getView().findViewById(R.id.my_logout).performClick();
        }
        assertTrue(waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A wait that never succeeds just lets half a second pass, so late work after the toast
        // runs before the checks.
        waitFor(() -> false, 500);
        assertNull(App.getInstance().getuser());
        synchronized (server.store) {
            assertEquals("新昵称", server.store.user("1").userName);
            assertTrue(server.store.uploads.containsKey(server.store.user("1").headUrl));
            server.store.uploads.clear(); // the other cases look for their own upload
        }
    }

    @Test
    public void sendsFeedbackButNotAnEmptyText() {
        View form = open(R.id.my_feedback);
        assertEquals("请输入反馈内容", tap(form.findViewById(R.id.feedback_commit)));
        ((TextView) form.findViewById(R.id.feedback_content)).setText("  希望增加夜间模式 ");
        // The server keeps the text trimmed of its surrounding spaces, with the logged-in user's
        // id, and the form closes back to the centre.
        assertEquals("提交成功", tap(form.findViewById(R.id.feedback_commit)));
        synchronized (server.store) {
            assertEquals(1, server.store.feedback.size());
            assertEquals("希望增加夜间模式", server.store.feedback.get(0).get("content"));
            assertEquals("1", server.store.feedback.get(0).get("userId"));
        }
        assertTrue(top(main) instanceof MyFragment);
    }
}
