/*
 * Runs one full homework cycle across logins on a single AppDriver. The teacher publishes, the
 * student submits, the teacher reviews, and the student reads the review. Each step is checked on
 * screen and in the stub server's homeworks and works. The work is fetched once, after the student
 * submits, and the later asserts read the same object as the server updates it. logIn and leave
 * bracket every account switch and are shared with HomeWorkReviewTest.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.com.belterix.clover.view.HomeWorkAddActivity;
import cn.com.belterix.clover.view.HomeWorkStdWorkActivity;
import cn.com.belterix.clover.view.Main;

import com.tools.SdCardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * In one start: the teacher gives both classes a homework with a picture and a
 * file; the student sees them and submits text, a voice, a file and a picture; the teacher reviews it
 * (comment, score, voice, excellent), goes on to the next work waiting and finds the first among the
 * reviewed; the student sees the review.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeWorkLoopTest {

    private static final String SCIENCE = "Science: draw the life cycle of a butterfly.";

    /**
     * Logs in, dismisses whichever start-up popups appear, and requires that the Main screen is on
     * top.
     */
    static AppDriver logIn(AppDriver app, String user, String password) {
        app.logIn(user, password);
        // the weekly rank and the update offer show once
        for (String popup : new String[] {"activeness_rank_close", string(R.string.sys_update_later)}) {
            // Each popup is looked up first, so a login where a popup does not show still passes.
            if (app.find(popup) != null) {
                app.tap(popup);
            }
        }
        assertTrue(app.current() instanceof Main);
        return app;
    }

    /**
     * Opens the SCIENCE homework from the classroom tab's homework list.
     */
    private static AppDriver openScience(AppDriver app) {
        return app.tap("widget_footer_classroom").tap(string(R.string.study_homework)).tap(SCIENCE);
    }

    static AppDriver leave(AppDriver app) {
        // Goes back one screen at a time until Main is on top, so this works from any depth before
        // logging out.
        while (!(app.current() instanceof Main)) {
            app.back();
        }
        return app.logOut();
    }

    @Test
    public void teacherGivesStudentSubmitsTeacherReviewsStudentSeesTheReview() throws Exception {
        AppDriver.startServer();
        AppDriver app = logIn(new AppDriver().passIntro(), "teacher", "teacher123");
        app.putPicture("butterfly.jpg");
        // The file is written at the storage card's root, where the file picker finds it by name.
        File notes = new File(SdCardUtils.getSdCardPath(), "butterfly.txt");
        Files.write(notes.toPath(), "egg, caterpillar, pupa, butterfly".getBytes(StandardCharsets.UTF_8));

        // Publish with a picture and a file to the teacher's classes
        app.tap("widget_header_plus").tap(string(R.string.widget_menu_homework));
        assertTrue(app.current() instanceof HomeWorkAddActivity);
        app.type("hw_add_content", SCIENCE).type("hw_add_score", "20");
        app.tap("hw_add_attachments/0").tap(string(R.string.from_album)).tap("image#1").tap("bt");
        app.tap("hw_add_attachments/1").tap("Choose a file").tap("butterfly.txt").tap("file_exp_ok");
        app.tap("widget_header_tweet_text_operate");
        // Publishing without any receivers keeps the add screen open.
        assertTrue("no class chosen", app.current() instanceof HomeWorkAddActivity);
        // Check all selects every class, and the header tap closes the picker. The tap on the next
        // line then publishes.
        app.tap("hw_add_receivers").tap(string(R.string.hw_check_all)).tap("widget_header_tweet_text_operate");
        app.tap("widget_header_tweet_text_operate");
        assertTrue(app.newToasts().contains(string(R.string.hw_add_success)));
        List<State.Homework> homeworks = StubServer.state().homeworks;
        // The new homework is appended to the list, so it is the last entry.
        State.Homework given = homeworks.get(homeworks.size() - 1);
        assertEquals("[2001, 2002]", given.classIds.toString());
        // The two resources are the picture and the file.
        assertEquals(2, given.resList.size());
        assertEquals("20", given.score);
        leave(app);

        // The picture and the file; text, a voice, a file from the storage card and a picture
        logIn(app, "student", "student123");
        assertTrue("the picture shows", openScience(app).find("grid_only_one") != null);
        assertTrue(app.allText().contains("[widget_attach_name] butterfly.txt"));
        app.tap(string(R.string.do_homework)).type("view_note_publish_words", "Four stages.");
        // Tapping press-to-talk twice starts and then stops a recording.
        app.tap("view_note_publish_voice").tap("view_note_publish_press_to_talk").tap("view_note_publish_press_to_talk");
        app.tap("confim_to_end_recording").tap("iv_pub_item").tap("Choose a file").tap("butterfly.txt").tap("file_exp_ok");
        // The second attachment slot takes the picture.
        app.tap("iv_pub_item#2").tap(string(R.string.from_album)).tap("image#1").tap("bt");
        app.tap("widget_header_tweet_text_operate").tap("fox_dialog_positive");
        State.Work work = HomeWorkTest.work(given.id, "103");
        assertEquals("Four stages.", work.content);
        // The typed text goes into content. The voice, the file and the picture make up the three
        // answers.
        assertEquals(3, work.answers.size());
        assertTrue(work.answers.stream().anyMatch(a -> "butterfly.txt".equals(a.resourceName)));
        assertTrue(work.answers.stream().anyMatch(a -> "image".equals(a.fileType)));
        assertTrue(work.answers.stream().anyMatch(a -> "audio".equals(a.fileType) && a.duration > 0));
        leave(app);
        // A second work, by 104, is put straight into the stub. This leaves one work still waiting
        // after this review.
        State.Work other = new State.Work();
        other.id = "10000201";
        other.homeworkId = given.id;
        other.uid = "104";
        other.content = "Egg, larva, pupa, adult.";
        StubServer.state().works.add(other);

        // Comment, score, voice and excellent
        logIn(app, "teacher", "teacher123");
        ListView works = (ListView) openScience(app).find("listview");
        works.setSelection(works.getCount() - 1); // the works are under the homework's picture, once it has loaded
        app.settle().tap("Li Ming").tap("tv_operate_word").type("fox_dialog_edit", "Lovely drawing.").tap("fox_dialog_positive");
        app.tap("tv_operate_score").type("fox_dialog_edit", "21").tap("fox_dialog_positive");
        // 21 is over the homework's 20 marks, so the dialog stays open with the value still in it.
        // 19 is then accepted.
        assertTrue("over the full mark", app.allText().contains("[fox_dialog_edit] 21"));
        app.type("fox_dialog_edit", "19").tap("fox_dialog_positive");
        // Holds the record button for 1500 ms to make the voice comment.
        app.tap("tv_operate_voice").press("widget_record_button", 1500).tap("tv_operate_excellent");
        app.tap("widget_header_tweet_text_operate");
        // After the review is submitted, the screen moves on to the next waiting work, the
        // injected one.
        assertTrue(app.allText().contains("[widget_header_title] " + string(R.string.format_submit_homework, "Zhao Lei")));
        assertEquals(1, work.hasCorrected);
        assertEquals(1, work.excellent);
        assertEquals("19", work.myScore);
        assertEquals(1, work.audioComment.size());
        // The corrected filter lists only the reviewed student.
        app.back().tap("btn_submit_hasCorrect");
        assertTrue(app.allText().contains("[tv_std_name] Li Ming") && !app.allText().contains("Zhao Lei"));
        leave(app);

        // The student sees the review
        logIn(app, "student", "student123");
        app.tap("widget_footer_classroom").tap(string(R.string.study_homework));
        assertTrue(app.allText().contains("[tv_hw_state] " + string(R.string.homework_has_corrected)));
        app.tap(SCIENCE);
        assertTrue(app.find("tv_owner_becorrected") != null);
        app.tap(string(R.string.tv_owner_homework));
        assertTrue(app.current() instanceof HomeWorkStdWorkActivity);
        String shown = app.allText();
        assertTrue(shown.contains("[tv_show_correct_score] " + string(R.string.socre_suffix, "19")));
        assertTrue(shown.contains("[tv_show_correct_text_comment] Lovely drawing."));
        assertTrue(shown.contains("[widget_tweet_play_time]"));
        // The excellent mark reaches the student as a toast when the work is opened.
        assertTrue(app.newToasts().contains(string(R.string.homework_is_operated_excellent)));
    }
}
