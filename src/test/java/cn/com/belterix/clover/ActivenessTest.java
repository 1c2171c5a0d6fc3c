/*
 * Drives the class activeness screens as the teacher through AppDriver against the stub backend,
 * and reads each class row as the "[id] text" lines the driver collects. row builds the three
 * lines one class row shows. cheers counts the support records for uid "101" in the server's
 * state, so the test can check that a cheer stores exactly one record and that a second tap stores
 * none. The steps run in a fixed order, because the cheer changes the figures that the later
 * percent and rank assertions expect.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.ActivenessActivityRulesView;
import cn.com.belterix.clover.view.ActivenessMainView;
import cn.com.belterix.clover.view.ActivenessRankHistoryView;
import cn.com.belterix.clover.view.ActivenessWeekDetailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.State;
import stubs.server.StubServer;

/** The teacher's classes with this week's figures and ranks, a cheer, the rules, last week's rank, who cheered today. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivenessTest {

    /**
     * Matches the driver's text format: every shown TextView gives one line "[entry name] text",
     * and the lines are joined by newlines in layout order, so the three fields must sit next to
     * each other in this order.
     */
    private static String row(String name, String percent, String rank) {
        return "[class_name_tv] " + name + "\n[class_activeness_percent_tv] " + percent + "\n[week_rank_num_tv] " + rank;
    }

    /**
     * Counts records instead of asserting a total, so the check holds whatever the seed already
     * stores for uid "101"; only the difference between before and after is asserted.
     */
    private static int cheers() {
        int count = 0;
        for (State.Support s : StubServer.state().supports) {
            count += s.uid.equals("101") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void cheerRaisesTheClassAndRanksFollowTheFigures() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher", "teacher123");
        // tap throws an AssertionError when nothing matches, so this test relies on both the rank
        // popup and the update offer showing after a fresh login.
        app.tap("activeness_rank_close").tap(string(R.string.sys_update_later));
        app.tap("widget_footer_me").tap(string(R.string.class_activeness));
        assertTrue(app.current() instanceof ActivenessMainView);
        // no cheers this week: equal figures share the first rank
        assertTrue(app.allText().contains(row("Grade 3 Class 1", "0.00", "1")));
        assertTrue(app.allText().contains(row("Grade 3 Class 2", "0.00", "1")));

        // Taken before the cheer, so the later checks compare against the count after exactly one
        // tap and again after the tap on the already-cheered button.
        int before = cheers();
        app.tap(string(R.string.string_power));
        // one of Class 1's three members cheered
        assertTrue(app.allText().contains(row("Grade 3 Class 1", "33.33", "1")));
        assertTrue(app.allText().contains(row("Grade 3 Class 2", "0.00", "2")));
        assertEquals(before + 1, cheers());
        // once a day
        app.tap(string(R.string.already_powered));
        // The button now carries the already_powered label, and tapping it must leave the stored
        // count unchanged.
        assertEquals(before + 1, cheers());

        app.tap("rule_detail_bt");
        assertTrue(app.current() instanceof ActivenessActivityRulesView);
        app.tap("enter_activeness_tv");
        app.tap("activiness_list_bt");
        assertTrue(app.current() instanceof ActivenessRankHistoryView);
        // last week: two of Class 1's three members, one of Class 2's two
        assertTrue(app.allText().contains("[class_rank_tv] 1.\n[class_name_tv] Grade 3 Class 1\n[activeness_num_tv] 66.67"));
        assertTrue(app.allText().contains("[class_rank_tv] 2.\n[class_name_tv] Grade 3 Class 2\n[activeness_num_tv] 50.00"));
        app.back();

        app.tap("Grade 3 Class 1");
        assertTrue(app.current() instanceof ActivenessWeekDetailView);
        assertTrue(app.allText().contains("[user_name_tv] Wang Fang"));
    }
}
