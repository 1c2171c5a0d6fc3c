/*
 * After login, an account without a name or school must land on the profile-completion form. Back
 * there must ask to log out, and a second Back must leave the form in place. The test then fills
 * in the name, picks the school by search and submits, and verifies that Main is reached and that
 * the stub user record holds the name and the school id "1001".
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.State;
import stubs.server.StubServer;

/** A user without name and school completes the profile; Back on it offers to log out. */
@RunWith(RobolectricTestRunner.class)
public class PerfectInfoTest {

    @Test
    public void newUserCompletesNameAndSchoolThenReachesMain() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("newuser", "newuser123");
        assertTrue(app.allText().contains("[perfect_info_account] newuser"));

        app.back();
        assertTrue(app.allText().contains(string(R.string.s1_logout_confirm)));
        // The second Back dismisses the logout confirmation, leaving the user on the form.
        app.back();

        app.type("perfect_info_name", "Zhao Lei");
        app.tap("perfect_info_school_legend");
        app.type("widget_search_input", "Clover");
        // enter() submits the search, and the result row is then tapped by its name.
        app.enter("widget_search_input");
        app.tap("Clover Primary School");
        app.tap("perfect_info_submit");

        assertTrue(app.current() instanceof Main);
        State.User user = StubServer.state().userByName("newuser");
        assertEquals("Zhao Lei", user.name);
        assertEquals("1001", user.schoolId);
    }
}
