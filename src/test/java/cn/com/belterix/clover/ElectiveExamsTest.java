/*
 * Covers the pupil's elective, exam and timetable screens against the stub server, at a fixed
 * screen size. The elective test checks membership changes in electiveCourses after each choice,
 * including a full course, a bound pair and a closed round. The exam test reads per-question
 * states, the answer sheet's colours and statistics, and the score report. The timetable test
 * computes expected dates from the current day, so the week maths must match the app's Monday- or
 * Sunday-started weeks.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.belterix.clover.view.TimeTableActivity;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * Course elective from the apps tab: a pupil chooses a course from the list, is refused a full
 * one, chooses a binding course with the course it binds from its details, reads the results and,
 * once the round has closed, is refused a cancel. Exams and scores: a pupil reads an exam's
 * answered questions from the Study tab and its answer sheet, and the score report from the apps tab.
 * Timetable: a pupil's class's lessons on the course-schedule page week by week (Me), and in the
 * school's calendar by month and by week (apps tab).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ElectiveExamsTest {

    /**
     * A linear search by name in server state. It returns null when no course matches, so a
     * misspelt name makes the caller's assertion throw.
     */
    private static State.ElectiveCourse course(String name) {
        for (State.ElectiveCourse c : StubServer.state().electiveCourses) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void aPupilChoosesCoursesInTheRoundAndReadsTheResults() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("student", "student123");
        app.tap("widget_footer_applications").tap("Course selection");
        assertTrue(app.allText().contains("[tv_content] Spring term clubs: choose from "));
        // Each row shows the name, the teacher and the places taken out of the total.
        assertTrue(app.allText().contains("[tv_name] Chess club\n[tv_author] Wang Fang\n[tv_number] 1 / 2 places taken"));

        // The first row's button chooses that course. The count then goes from 1 to 2 of 2, and
        // the button becomes cancel.
        app.tap("btn_operate");
        assertTrue(app.newToasts().contains(string(R.string.course_select_success)));
        assertTrue(course("Chess club").members.contains("103"));
        assertTrue(app.allText().contains("[tv_number] 2 / 2 places taken\n[btn_operate] " + string(R.string.course_cancel_select)));

        // A full course is refused with a toast, and the pupil is not added.
        app.tap("Football").tap("btn_operate");
        assertTrue(app.newToasts().contains("Football is full"));
        assertFalse(course("Football").members.contains("103"));

        app.back().tap("Painting");
        // A bound course names its partner in the tip, and choosing it adds the pupil to both
        // courses.
        assertTrue(app.allText().contains("[tv_tip] " + string(R.string.course_bound_with, "Art history")));
        app.tap("btn_operate");
        assertTrue(app.newToasts().contains(string(R.string.course_select_success)));
        assertTrue(course("Painting").members.contains("103") && course("Art history").members.contains("103"));

        app.tap(string(R.string.course_elective_result));
        String results = app.allText();
        assertTrue(results.contains("Chess club") && results.contains("Painting") && results.contains("Art history"));
        assertFalse(results.contains("Football"));
        // Courses opened from the results page are read only, with no cancel button.
        assertFalse("read only", app.tap("Chess club").allText().contains(string(R.string.course_cancel_select)));

        // closes is in epoch seconds. Setting it one second in the past closes the round, so the
        // cancel is refused and the membership is kept.
        StubServer.state().electiveRound.closes = System.currentTimeMillis() / 1000 - 1;
        app.back().back().tap("Chess club").tap("btn_operate");
        assertTrue(app.newToasts().contains("Course selection is closed"));
        assertTrue(course("Chess club").members.contains("103"));
    }

    @Test
    public void aPupilReadsAnExamsAnswerSheetAndScoreReport() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("student", "student123");
        app.tap("widget_footer_classroom").tap(string(R.string.study_exam));
        assertTrue(app.allText().contains("[tv_name] Mid-term exam\n[tv_date] 2026-12-10"));
        assertTrue(app.allText().contains("[tv_name] Unit 3 quiz"));
        app.tap("Mid-term exam");
        String questions = app.allText();
        // A wrong answer shows the wrong label and exam_answers formatted with the given answer
        // and the right one.
        assertTrue(questions.contains("[tv_name] 2. The plural of child\n[tv_date] " + string(R.string.exam_wrong)
                + "\n[tv_content] " + string(R.string.exam_answers, "childs", "children")));
        assertTrue(questions.contains("[tv_name] 3. Write a sentence about autumn\n[tv_date] " + string(R.string.exam_unsure)));
        assertTrue(questions.contains("[tv_name] 4. 12 ÷ 4 = ?\n[tv_date] " + string(R.string.exam_unanswered)));

        app.tap(string(R.string.exam_answer_sheet));
        assertTrue(app.allText().contains("[statistics] Right 1, wrong 1, answered 3, unanswered 1"));
        // Opaque ARGB backgrounds for questions 1 to 4: green for right, red for wrong, and the
        // same grey for both unsure and unanswered.
        int[] colours = {0xff00ff00, 0xffff0000, 0xffcccccc, 0xffcccccc};
        for (int i = 0; i < colours.length; i++) {
            assertEquals(colours[i], ((ColorDrawable) app.find("select_exam#" + (i + 1)).getBackground()).getColor());
        }
        app.tap("select_exam#4");
        // Advancing the main looper by one second runs the sheet's delayed close after a question
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("the sheet closes", app.allText().contains("[statistics]"));

        app.back().back().tap("widget_footer_applications").tap(string(R.string.school_Report)).tap("Mid-term exam");
        // The report shows the total and then each subject's score out of its maximum.
        assertTrue(app.allText().contains("[tv_number] " + string(R.string.score_total, "223")
                + "\n[tv_name] Maths\n[tv_date] 92 / 100\n[tv_name] Chinese\n[tv_date] 85 / 100"));
    }

    @Test
    public void aPupilReadsTheClassLessonsByWeekAndMonth() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("student", "student123");
        app.tap("widget_footer_me").tap(string(R.string.time_table));
        assertTrue(app.current() instanceof TimeTableActivity);
        // with(MONDAY) stays within the ISO Monday-to-Sunday week, so on a Sunday it goes back six
        // days. Saturday is then monday plus 5.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        String page = AppsTest.page(app);
        assertTrue(page.contains("Grade 3 Class 1, week of " + monday));
        assertTrue(page.contains("Monday " + monday + ": Maths 08:00-08:40, Chinese 08:50-09:30"));
        assertTrue(page.contains("Saturday " + monday.plusDays(5) + ": no lessons"));
        // calendar_next moves one week, so its Friday is monday plus 7 plus 4, or 11.
        assertTrue(AppsTest.page(app.tap("calendar_next")).contains("Friday " + monday.plusDays(11) + ": Maths"));

        app.back().tap("widget_footer_applications");
        // Tapping day 18 lists that day's school event and the class lessons, each with its time
        // span and lesson number.
        AppsTest.toDecember2026(app.tap("Calendar")).tap("18");
        assertTrue(app.allText().contains("[tv_name] Winter concert"));
        assertTrue(app.allText().contains("[tv_name] Maths\n[tv_date] 2026-12-18 08:00 - 2026-12-18 08:40\n"
                + "[tv_content] Grade 3 Class 1, lesson 1\n[tv_name] Chinese"));
        // A day with nothing on shows calendar_no_event in the empty view.
        assertTrue(app.tap("19").allText().contains("[empty_view] " + string(R.string.calendar_no_event)));

        app.tap(string(R.string.calendar_by_week)).back().tap("Calendar");
        assertTrue("the week page is remembered", app.allText().contains(
                "[widget_header_tweet_text_operate] " + string(R.string.calendar_by_month)));
        // the week page's week starts on Sunday
        LocalDate weekMonday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() % 7).plusDays(1);
        // Tapping that day number in the week strip lists its lessons, starting with the first
        // one.
        app.tap(String.valueOf(weekMonday.getDayOfMonth()));
        assertTrue(app.allText().contains("[tv_name] Maths\n[tv_date] " + weekMonday + " 08:00"));
    }
}
