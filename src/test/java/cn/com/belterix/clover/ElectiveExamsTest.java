package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * K4, course elective from the apps tab: a pupil chooses a course from the list, is refused a full
 * one, chooses a binding course with the course it binds from its details, reads the results and,
 * once the round has closed, is refused a cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ElectiveExamsTest {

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
        assertTrue(app.allText().contains("[tv_name] Chess club\n[tv_author] Wang Fang\n[tv_number] 1 / 2 places taken"));

        app.tap("btn_operate");
        assertTrue(app.newToasts().contains(string(R.string.course_select_success)));
        assertTrue(course("Chess club").members.contains("103"));
        assertTrue(app.allText().contains("[tv_number] 2 / 2 places taken\n[btn_operate] " + string(R.string.course_cancel_select)));

        app.tap("Football").tap("btn_operate");
        assertTrue(app.newToasts().contains("Football is full"));
        assertFalse(course("Football").members.contains("103"));

        app.back().tap("Painting");
        assertTrue(app.allText().contains("[tv_tip] " + string(R.string.course_bound_with, "Art history")));
        app.tap("btn_operate");
        assertTrue(app.newToasts().contains(string(R.string.course_select_success)));
        assertTrue(course("Painting").members.contains("103") && course("Art history").members.contains("103"));

        app.tap(string(R.string.course_elective_result));
        String results = app.allText();
        assertTrue(results.contains("Chess club") && results.contains("Painting") && results.contains("Art history"));
        assertFalse(results.contains("Football"));
        assertFalse("read only", app.tap("Chess club").allText().contains(string(R.string.course_cancel_select)));

        StubServer.state().electiveRound.closes = System.currentTimeMillis() / 1000 - 1;
        app.back().back().tap("Chess club").tap("btn_operate");
        assertTrue(app.newToasts().contains("Course selection is closed"));
        assertTrue(course("Chess club").members.contains("103"));
    }
}
