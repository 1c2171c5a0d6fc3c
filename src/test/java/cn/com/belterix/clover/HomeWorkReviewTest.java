package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static cn.com.belterix.clover.HomeWorkTest.homework;
import static cn.com.belterix.clover.HomeWorkTest.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.HomeWorkContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.State;

/** G3 as a teacher: the submissions of a homework, reviewing one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeWorkReviewTest {

    private static final String FAMILY = "Write three sentences about your family.";

    @Test
    public void teacherReviewsASubmissionWithCommentAndScore() throws Exception {
        AppDriver.startServer();
        AppDriver app = homework("teacher", "teacher123");
        assertTrue(app.allText().contains("[tv_hw_state] " + string(R.string.hw_list_submit_count, 1, "1")));
        app.tap(FAMILY);
        assertTrue(app.allText().contains("[btn_submit_notCorrect] " + string(R.string.homework_not_correct) + " 1"));

        app.tap("Zhao Lei").tap("tv_operate_word").type("fox_dialog_edit", "Well written.").tap("fox_dialog_positive");
        app.tap("tv_operate_score").type("fox_dialog_edit", "11").tap("fox_dialog_positive");
        assertTrue("over the full mark of 10", app.allText().contains("[fox_dialog_edit] 11"));
        app.type("fox_dialog_edit", "9").tap("fox_dialog_positive");
        app.tap("widget_header_tweet_text_operate");
        State.Work w = work("10000003", "104");
        assertEquals(1, w.hasCorrected);
        assertEquals("Well written.", w.comment);
        assertEquals("9", w.myScore);

        // nothing else waits for review: the screen ends and the list shows the work reviewed
        app.tap("fox_dialog_positive");
        assertTrue(app.current() instanceof HomeWorkContentActivity);
        assertTrue(app.allText().contains("[btn_submit_hasCorrect] " + string(R.string.homework_has_corrected) + " 1"));
    }
}
