/*
 * Robolectric tests for taking an exam from the study screen against the stub server. startExam
 * logs in, opens the exam tab and clicks a row, then builds the answering activity from the intent
 * that click started. Each test checks the screen and also the answers, the result and the score
 * that reach the server's store, read while holding the store's lock. The static exams field
 * carries the list fragment from startExam to the score check made after the paper has closed.
 */
package com.veltetro.djzc.main.study;

import static com.veltetro.djzc.main.news.NewsTest.openFromHome;
import static com.veltetro.djzc.main.news.NewsTest.pull;
import static com.veltetro.djzc.main.news.NewsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.veltetro.djzc.main.news.NewsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J13: taking an exam from the 考试 tab of 市县之窗: questions, answers, hand-in, the server's score. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest extends AppTestSupport {
    /**
     * Set by each startExam call and read by answersHandsInAndSeesTheScore after the paper
     * finishes, so it always holds the list of the latest exam opened.
     */
    static ExaminationFragment exams;

    @After
    public void closeMain() {
        // Shared teardown run after every test, so the next test does not start with this test's
        // main screen still open.
        NewsTest.endMain();
    }

    /** Opens exam row pos from the 考试 tab; returns the answering screen once its paper has loaded (or failed). */
    private static TestPaperActivity startExam(int pos) {
        logIn();
        // top looks up the StudyFragment on the screen that openFromHome returns, and its exam
        // fragment is kept in exams.
        StudyFragment study = top(openFromHome(4), StudyFragment.class);
        exams = study.mExaminationFragment;
        // Waits up to 5 s for the two exams of the default area to load before any row is clicked.
        assertTrue(waitFor(() -> exams.list.size() == 2, 5000));
        // Builds the row through the adapter and clicks that view. The click starts
        // TestPaperActivity, which is then built from the intent that the activity's shadow
        // recorded.
        exams.adapter.getView(pos, null, exams.listview.getRefreshableView()).performClick();
        Intent next = shadowOf(study.getActivity()).getNextStartedActivity();
        TestPaperActivity paper = Robolectric.buildActivity(TestPaperActivity.class, next).setup().get();
        // The result is ignored because a paper that fails to load also closes its loading dialog,
        // and the empty-paper test relies on that.
        waitFor(() -> !paper.dialog.isShowing(), 5000);
        return paper;
    }

    /** Taps the options (0 = A) of the question shown. */
    private static void choose(TestPaperActivity paper, int... options) {
        // Each index picks one child view of the option group, so choose(paper, 1, 0) taps B and
        // then A on a multiple-choice question.
        for (int o : options) paper.group.getChildAt(o).performClick();
    }

    /** Lets the exam clock run until it shows the given seconds (other screens' animations make it drift a little). */
    private static void countDownTo(TestPaperActivity paper, int seconds) {
        // Idles the main looper one second per step and stops as soon as paper.time is at or below
        // the target. For example, time 62 with target 60 takes two steps. The 700-step cap keeps
        // a clock that never ticks from looping forever.
        for (int i = 0; i < 700 && paper.time > seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The store keys answers as "1/1/" plus the question id, so question "13" is read under
     * "1/1/13".
     */
    private static String answerOf(String quesId) {
        synchronized (server.store) {
            return server.store.answers.get("1/1/" + quesId);
        }
    }

    @Test
    public void answersHandsInAndSeesTheScore() throws Exception {
        TestPaperActivity paper = startExam(0);
        assertEquals("考试开始", ShadowToast.getTextOfLatestToast());
        assertEquals("1/3   单选题", paper.count.getText().toString());
        choose(paper, 0);
        paper.next.performClick(); // each answer is sent as it is given, without waiting for the one before
        assertEquals("2/3   多选题", paper.count.getText().toString());
        choose(paper, 1, 0);
        paper.next.performClick();
        assertEquals("是", ((TextView) paper.group.getChildAt(0).findViewById(R.id.item_answer_content)).getText());
        choose(paper, 0);
        paper.next.performClick(); // the last one opens the answer sheet
        // Waits because the answers arrive at the server independently of the screen. The
        // multiple-choice answer, tapped B then A, is stored as "2_1".
        assertTrue(waitFor(() -> "1".equals(answerOf("13")) && "2_1".equals(answerOf("12")) && "1".equals(answerOf("11")), 5000));

        // The last next started the answer sheet for a result. The sheet is built from that
        // intent, and its grid has one cell per question.
        Intent sheet = shadowOf(paper).getNextStartedActivityForResult().intent;
        TestCommitActivity commit = Robolectric.buildActivity(TestCommitActivity.class, sheet).setup().get();
        assertEquals(3, commit.grid.getAdapter().getCount());
        commit.commit.performClick();
        assertTrue(waitFor(commit::isFinishing, 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The two activities were built separately, so the commit screen's result is handed back
        // to the paper by hand, and that result closes the paper.
        shadowOf(paper).receiveResult(sheet, Activity.RESULT_OK, shadowOf(commit).getResultIntent());
        assertTrue(paper.isFinishing());

        // pull with false refreshes from the top. With true, as in the other tests, it loads the
        // next page.
        pull(exams.listview, false);
        // The row is rendered only after the first exam comes back with isExam set to 1, because
        // the score text depends on it.
        assertTrue(waitFor(() -> exams.list.get(0).isExam == 1, 5000));
        View row = exams.adapter.getView(0, null, exams.listview.getRefreshableView());
        assertEquals("成绩:100/100", ((TextView) row.findViewById(R.id.item_exam_score)).getText().toString());
    }

    @Test
    public void anEmptyPaperSaysSoAndBackAsksFirst() {
        TestPaperActivity paper = startExam(1);
        assertEquals("没有试题", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:05:00", paper.back.getText().toString()); // 60 s or less gives 5 minutes, and no clock without questions
        paper.onBackPressed();
        // The dialog's cancel keeps the paper open. The back button then opens the same dialog,
        // and its commit button closes the paper.
        ShadowDialog.getLatestDialog().findViewById(R.id.exam_quit_cancel).performClick();
        assertFalse(paper.isFinishing());
        paper.back.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exam_quit_commit).performClick();
        assertTrue(paper.isFinishing());
    }

    @Test
    public void keepsChoicesAndHandsInByItselfWhenTimeIsUp() {
        synchronized (server.store) {
            server.store.answers.clear(); // no answers left from another test
        }
        TestPaperActivity paper = startExam(0);
        choose(paper, 0);
        paper.next.performClick();
        // Going back to question 1 shows the earlier choice still selected, with seqnum "1".
        paper.former.performClick();
        assertEquals("1/3   单选题", paper.count.getText().toString());
        assertEquals("1", paper.group.getAnswer().get(0).seqnum);
        paper.checkAnswer.performClick(); // the answer sheet: tapping 3 goes to question 3
        ShadowActivity.IntentForResult sheet = shadowOf(paper).getNextStartedActivityForResult();
        TestCommitActivity numbers = Robolectric.buildActivity(TestCommitActivity.class, sheet.intent).setup().get();
        // Position 2 is the third cell. The sheet's result intent, handed back to the paper, makes
        // the paper show question 3.
        numbers.grid.performItemClick(null, 2, 2);
        shadowOf(paper).receiveResult(sheet.intent, Activity.RESULT_OK, shadowOf(numbers).getResultIntent());
        assertEquals("3/3   判断题", paper.count.getText().toString());
        choose(paper, 0); // answered, but time runs out before moving on
        // With 60 seconds left a warning toast appears. At 0 the paper finishes by itself, and the
        // answer chosen on question 3 is still sent.
        countDownTo(paper, 60);
        assertEquals("一分钟后将自动交卷", ShadowToast.getTextOfLatestToast());
        countDownTo(paper, 0);
        assertEquals("考试时间到", ShadowToast.getTextOfLatestToast());
        assertTrue(paper.isFinishing());
        assertTrue(waitFor(() -> "1".equals(answerOf("13")), 5000));

        // The automatic hand-in starts the commit screen without asking for a result, so it is
        // read with getNextStartedActivity.
        TestCommitActivity commit = Robolectric.buildActivity(TestCommitActivity.class, shadowOf(paper).getNextStartedActivity()).setup().get();
        // On this sheet a tapped number does not jump to that question. It only shows the 请提交试卷
        // toast, and the sheet then commits and finishes on its own.
        commit.grid.performItemClick(null, 2, 2);
        assertEquals("请提交试卷", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(commit::isFinishing, 5000));
        synchronized (server.store) {
            // The result is stored under "1/1", and the store is read under its lock.
            assertEquals("70", server.store.results.get("1/1").score);
        }
    }
}
