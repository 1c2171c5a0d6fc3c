/*
 * Exercises the student's side of homework on the seeded stub data, with one test running in a
 * single session. First it adds fourteen homeworks to the front of the list so that a second page
 * exists. It then walks through the list, the filter, the detail, the star, a text submission, a
 * reading and a rereading, and finally the closed homework. homework and work are also used by the
 * other homework tests to open the list and to look up a student's work.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.HomeWorkContentActivity;
import cn.com.belterix.clover.view.HomeWorkListActivity;
import cn.com.belterix.clover.view.HomeWorkStdWorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * As a student: the list, its teacher filter and its second page, the detail and
 * star, submitting text and emoticons (not after the deadline), the work view; reading a textbook unit
 * aloud, and again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeWorkTest {

    private static final String MATHS = "Maths: do exercises 1 to 5 on page 32 and show your working.";

    /**
     * Logs in with a fresh driver and opens the classroom's homework list. Both popups are tapped
     * without checking, so they must appear.
     */
    static AppDriver homework(String user, String password) {
        AppDriver app = new AppDriver().passIntro().logIn(user, password);
        app.tap("activeness_rank_close").tap(string(R.string.sys_update_later));
        return app.tap("widget_footer_classroom").tap(string(R.string.study_homework));
    }

    /**
     * Returns the first work matching the homework id and uid, or null when there is none. The
     * final assert relies on that null.
     */
    static State.Work work(String homeworkId, String uid) {
        for (State.Work w : StubServer.state().works) {
            if (w.homeworkId.equals(homeworkId) && w.uid.equals(uid)) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void studentListsFiltersByTeacherStarsSubmitsAndSeesTheWork() throws Exception {
        AppDriver.startServer();
        // fourteen older homeworks of teacher2 make a second page (15 a page); the oldest is closed
        for (int i = 1; i <= 14; i++) {
            State.Homework hw = new State.Homework();
            // The ids run from 10000101 to 10000114. Only number 14 gets an end date in the past;
            // the others have none.
            hw.id = String.valueOf(10000100 + i);
            hw.uid = "106";
            hw.classIds.add("2001");
            hw.homeworkType = "ordinary";
            hw.content = "Spelling list " + i;
            hw.end = i == 14 ? "2020-01-06 18:00:00" : null;
            StubServer.state().homeworks.add(0, hw);
        }
        AppDriver app = homework("student", "student123");
        assertTrue(app.current() instanceof HomeWorkListActivity);
        assertTrue(app.allText().contains("[tv_hw_content] Read the text of unit 1 aloud."));
        assertTrue(app.allText().contains("[tv_hw_content] " + MATHS));

        app.tap(string(R.string.tv_sort)).tap("Chen Jing").tap("widget_header_tweet_text_operate");
        assertTrue(app.allText().contains("Read the text of unit 1 aloud."));
        assertFalse(app.allText().contains(MATHS));
        // Puts the list back to all teachers, so that MATHS can be tapped next.
        app.tap("Chen Jing").tap("Chen Jing").tap("widget_header_tweet_text_operate");

        app.tap(MATHS);
        assertTrue(app.current() instanceof HomeWorkContentActivity);
        String detail = app.allText();
        assertTrue(detail.contains("[end_date] 2030-06-30 18:00:00"));
        assertFalse("the answer shows once the work is in", detail.contains("[answerTv]"));
        assertFalse("no teacher's filters for a student", detail.contains("[btn_submit_all]"));
        app.tap("img_star");
        assertTrue(StubServer.state().homeworks.stream().anyMatch(hw -> hw.id.equals("10000001") && hw.stars.contains("103")));

        app.tap(string(R.string.do_homework)).type("view_note_publish_words", "1) 42 2) 17 3) 9");
        // An emoticon is stored in the content as its tag in square brackets. This is the first
        // tag of widget_emotion_tags.
        String smile = "[" + AppDriver.app().getResources().getStringArray(R.array.widget_emotion_tags)[0] + "]";
        app.tap("widget_emotion_item#1");
        app.tap("widget_header_tweet_text_operate");
        assertTrue(app.allText().contains(string(R.string.hw_submit_success)));
        app.tap("fox_dialog_positive");
        // The answer shown contains parts 4 and 5, which were never typed. It is the homework's
        // answer, shown now that the work is in.
        assertTrue(app.allText().contains("[answerTv] 1) 42 2) 17 3) 9 4) 120 5) 64"));
        String answer = work("10000001", "103").content;
        // Removing the tag must leave exactly the typed text.
        assertTrue(answer.contains(smile) && answer.replace(smile, "").equals("1) 42 2) 17 3) 9"));

        app.tap(string(R.string.tv_owner_homework));
        assertTrue(app.current() instanceof HomeWorkStdWorkActivity);
        assertTrue(app.allText().contains("[homework_content] " + answer));
        assertTrue(app.allText().contains("[widget_header_tweet_text_operate] " + string(R.string.homework_submit_again)));

        // The unit's text comes from its address; the recording is the work
        app.back().back().tap("Read the text of unit 1 aloud.").tap(string(R.string.do_homework));
        assertTrue(app.allText().contains("Hello, Tom. I am Amy."));
        // Two taps start and stop the recording, and the two dialogs confirm it.
        app.tap("iv_record").tap("iv_record").tap("fox_dialog_positive").tap("fox_dialog_positive");
        State.Work reading = work("10000002", "103");
        assertEquals("audio", reading.answers.get(0).fileType);
        assertTrue(reading.answers.get(0).duration > 0);
        assertTrue(app.allText().contains("[tv_owner_homework] " + string(R.string.tv_owner_homework)));
        // read again from the work view: the new recording takes the old one's place
        String first = reading.answers.get(0).id;
        app.tap(string(R.string.tv_owner_homework)).tap(string(R.string.homework_submit_again));
        app.tap("iv_record").tap("iv_record").tap("fox_dialog_positive").tap("fox_dialog_positive");
        assertEquals(1, reading.answers.size());
        // Still only one answer, but with a new id: the rereading replaced the first recording.
        assertFalse(first.equals(reading.answers.get(0).id));

        // The second page; a closed homework takes no work
        app.back();
        // Swipes at most five times to bring the load-more item into view.
        for (int i = 0; i < 5 && app.find(string(R.string.widget_load_more)) == null; i++) {
            app.swipe("listview");
        }
        app.tap(string(R.string.widget_load_more)).tap("Spelling list 14");
        // Homework 14's end date has passed, so the detail shows the timeout text.
        assertTrue(app.allText().contains("[end_date] " + string(R.string.timeout)));
        app.tap(string(R.string.do_homework));
        assertTrue(app.newToasts().contains(string(R.string.time_out_submit_exception)));
        // The refused submission creates no work for 10000114.
        assertEquals(null, work("10000114", "103"));
    }
}
