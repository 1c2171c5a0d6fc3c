/*
 * As the teacher: returns a work, deletes a homework and publishes an English reading. Then, as
 * student2: resubmits the returned work and opens the reading. The work `w` is fetched once from
 * the stub. Its hasCorrected reads 10 after the return and 0 after the resubmission, because the
 * server updates that same object. The homework count is checked after the deletion, and that
 * count is why the reading is found at index 2.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static cn.com.belterix.clover.HomeWorkLoopTest.leave;
import static cn.com.belterix.clover.HomeWorkLoopTest.logIn;
import static cn.com.belterix.clover.HomeWorkTest.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.HomeWorkListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.State;

/**
 * As a teacher: return a submitted work with a reason, see who has not submitted, delete
 * a homework, give an English reading of a textbook unit; then as the student: the returned work shows the reason
 * and is resubmitted for review; the unit's text is read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeWorkReviewTest {

    private static final String FAMILY = "Write three sentences about your family.";
    private static final String MATHS = "Maths: do exercises 1 to 5 on page 32 and show your working.";

    @Test
    public void teacherReturnsAWorkAndDeletesAHomeworkStudentResubmits() throws Exception {
        AppDriver.startServer();
        AppDriver app = logIn(new AppDriver().passIntro(), "teacher", "teacher123");
        app.tap("widget_footer_classroom").tap(string(R.string.study_homework));
        // The list shows the state formatted from the arguments 1 and "1".
        assertTrue(app.allText().contains("[tv_hw_state] " + string(R.string.hw_list_submit_count, 1, "1")));
        app.tap(FAMILY);
        // One work is waiting for review before the return.
        assertTrue(app.allText().contains("[btn_submit_notCorrect] " + string(R.string.homework_not_correct) + " 1"));

        app.tap("Zhao Lei").tap("tv_operate_reject").type("fox_dialog_edit", "Please write full sentences.");
        app.tap("fox_dialog_positive");
        State.Work w = work("10000003", "104");
        // A return sets hasCorrected to 10 and stores the reason.
        assertEquals(10, w.hasCorrected);
        assertEquals("Please write full sentences.", w.backReason);
        // nothing else waits for review: "next" ends the screen
        app.tap("widget_header_tweet_text_operate").tap("fox_dialog_positive");
        assertTrue(app.allText().contains("[tv_std_state] " + string(R.string.hw_list_returned)));

        // The not-submitted filter lists the students who have no work for MATHS.
        app.back().tap(MATHS).tap("btn_not_submit");
        assertTrue(app.allText().contains("[tv_std_name] Li Ming"));
        // Picks the first item of the operate menu. The asserts below show that this item deletes
        // the homework.
        app.tap("widget_header_plus").tap(AppDriver.app().getResources().getStringArray(R.array.operate_homework)[0]);
        app.tap("fox_dialog_positive");
        assertTrue(app.current() instanceof HomeWorkListActivity);
        assertFalse(app.allText().contains(MATHS));
        // Two homeworks remain after the deletion.
        assertEquals(2, stubs.server.StubServer.state().homeworks.size());

        // An English reading of a textbook unit
        app.back().tap("widget_footer_conversation").tap("widget_header_plus").tap(string(R.string.widget_menu_homework));
        // After a unit is chosen, header_operate confirms it, and the field then shows the book
        // and unit.
        app.type("hw_add_content", "Read unit 2 aloud.").tap("hw_add_read_unit").tap("English 3A").tap("Unit 2 Colours").tap("header_operate");
        assertTrue(app.allText().contains("[hw_add_read_unit] English 3A - Unit 2 Colours"));
        app.tap("hw_add_receivers").tap("Grade 3 Class 2").tap("widget_header_tweet_text_operate");
        app.tap("widget_header_tweet_text_operate");
        // The new homework is appended after the two that remain, so it is at index 2.
        assertEquals("english_read", stubs.server.StubServer.state().homeworks.get(2).homeworkType);
        leave(app);

        // student2 owns the returned work, which is looked up under uid 104.
        logIn(app, "student2", "student123");
        app.tap("widget_footer_classroom").tap(string(R.string.study_homework));
        assertTrue(app.allText().contains("[tv_hw_state] " + string(R.string.hw_list_returned)));
        app.tap(FAMILY).tap(string(R.string.tv_owner_homework));
        assertTrue(app.allText().contains("[tv_show_correct_reject_content] Please write full sentences."));
        app.tap(string(R.string.homework_submit_again));
        // Resubmitting starts from the earlier text.
        assertTrue(app.allText().contains("[view_note_publish_words] My mother is a doctor."));
        app.type("view_note_publish_words", "My mother is a doctor and works at night.");
        app.tap("widget_header_tweet_text_operate").tap("fox_dialog_positive");
        // Resubmitting puts the work back to 0 with the new content.
        assertEquals(0, w.hasCorrected);
        assertEquals("My mother is a doctor and works at night.", w.content);

        // The unit's text
        app.back().tap("Read unit 2 aloud.").tap(string(R.string.do_homework));
        assertTrue(app.allText().contains("What colour is it?"));
    }
}
