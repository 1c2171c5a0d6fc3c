/*
 * Runs registration end to end in one session. A teacher registers by mobile and SMS code after
 * the empty, taken and wrong-code checks; completes the profile with a school found by paged
 * search; and logs in again with the new account. A second teacher joins a school without settings
 * of its own and is told to join a class before writing an essay. A parent registers the same way
 * and is asked how they relate to the child. Codes come from the stub's captcha map, and last()
 * reads the newest toast as each step's outcome.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.com.belterix.clover.view.JoinSchoolView;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * Register, join a school and the parent's relation, in one start: a teacher registers
 * by mobile and SMS code (after the checks refuse an empty or taken number and a wrong code),
 * completes the profile with a school found by paged search, and later logs in with the new
 * account; a teacher of a school without settings of its own is asked to join a class before an
 * essay; a parent registers the same way and says how they relate to the child.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerJoinASchoolLogInAgainThenAParentsRelation() throws Exception {
        AppDriver.startServer();
        State state = StubServer.state();
        AppDriver app = new AppDriver().passIntro().tap("login_register");

        app.tap("regist_get_captcha");
        // Requesting a code with no number is refused before anything is sent.
        assertEquals(string(R.string.s1_mobile_empty), last(app));
        app.type("regist_mobile", "13800000101").tap("regist_get_captcha");
        // 13800000101 already belongs to a seeded account, so it is refused as taken.
        assertEquals("This mobile number is already registered", last(app));
        app.type("regist_mobile", "13900000001").tap("regist_get_captcha");
        assertEquals(string(R.string.s1_captcha_sent), last(app));
        String code = state.captchas.get("13900000001");
        // Whatever the real code is, the wrong code typed here differs from it, so the refusal
        // cannot pass by chance.
        app.type("regist_captcha", code.equals("000000") ? "111111" : "000000").type("regist_password", "pass1234")
                .tap("regist_submit");
        assertEquals("Wrong captcha", last(app));
        app.type("regist_captcha", code).tap("regist_submit");
        assertTrue(app.allText().contains("[perfect_info_account] 13900000001"));

        app.type("perfect_info_name", "Zhou Min").tap("perfect_info_school_legend");
        assertTrue(app.current() instanceof JoinSchoolView);
        app.type("widget_search_input", "Clover").enter("widget_search_input");
        ListView schools = (ListView) app.find("list_view");
        // The first page holds 16 schools; footer views are subtracted so the load-more row is not
        // counted.
        assertEquals(16, schools.getAdapter().getCount() - schools.getFooterViewsCount());
        // Two swipes bring the load-more footer into view; the next page adds 2 schools, making
        // 18.
        app.swipe("list_view").swipe("list_view").tap(string(R.string.widget_load_more));
        assertEquals(18, schools.getAdapter().getCount() - schools.getFooterViewsCount());
        app.swipe("list_view").tap("Clover Town School 16");
        // Joining this school fails with a toast, and the user stays on the search, free to search
        // again.
        assertEquals(string(R.string.school_join_failed), last(app));
        app.type("widget_search_input", "Primary").enter("widget_search_input").tap("Clover Primary School")
                .tap("perfect_info_submit");
        assertTrue(app.current() instanceof Main);
        State.User user = state.userByName("13900000001");
        assertEquals("Zhou Min", user.name);
        assertEquals("1001", user.schoolId);

        app.tap("activeness_rank_close").tap(string(R.string.sys_update_later)).logOut();
        // Logs in with the password chosen at registration, which shows that the account was
        // stored.
        app.logIn("13900000001", "pass1234");
        assertTrue(app.current() instanceof Main);
        assertTrue(app.tap("widget_footer_me").allText().contains("[view_settings_username] Zhou Min"));

        // a school that names no settings has the defaults, not the last account's (Clover Primary's)
        app.logOut().tap("login_register").type("regist_mobile", "13900000003").tap("regist_get_captcha");
        app.type("regist_captcha", state.captchas.get("13900000003")).type("regist_password", "pass1234")
                .tap("regist_submit");
        app.type("perfect_info_name", "Wu Fang").tap("perfect_info_school_legend");
        app.type("widget_search_input", "Town School 6").enter("widget_search_input").tap("Clover Town School 6")
                .tap("perfect_info_submit");
        app.closePopups().tap("widget_header_plus").tap(string(R.string.widget_menu_eassy));
        // This school's defaults make the essay menu ask the teacher to join a class first.
        assertTrue(app.allText().contains(string(R.string.join_class_content)));
        app.back();

        // this app takes a parent who registers here; Main asks how they relate to the child
        app.logOut().tap("login_register").tap("regist_role_parent").type("regist_mobile", "13900000002")
                .tap("regist_get_captcha");
        app.type("regist_captcha", state.captchas.get("13900000002")).type("regist_password", "pass1234")
                .tap("regist_submit");
        app.type("perfect_info_name", "Sun Li").tap("perfect_info_school_legend");
        app.type("widget_search_input", "Primary").enter("widget_search_input").tap("Clover Primary School")
                .tap("perfect_info_submit");
        assertTrue(app.allText().contains("[relation_father] " + string(R.string.relation_father)));
        app.tap("relation_father");
        // The stub stores the relation value sent for the father choice.
        assertEquals("爸爸", state.userByName("13900000002").relation);
        // After a restart, Main opens without asking again, so the relation answer was kept.
        app.restart();
        assertTrue(app.current() instanceof Main);
        assertFalse(app.allText().contains(string(R.string.relation_father)));
    }

    /**
     * Returns the newest of the toasts reported by newToasts(), or null if there are none.
     */
    private static String last(AppDriver app) {
        List<String> toasts = app.newToasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }
}
