/*
 * Checks the login screen's refusals and a successful login against the stub server. Each attempt
 * goes through the driver's logIn, and last picks the newest toast to compare with the expected
 * message. After the teacher logs in, the test checks the user id stored in the shared preferences
 * and the single account row in the local database.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;

import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Empty fields and a wrong password are refused, a parent account is sent to the parent app, a teacher logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void refusesBadInputAndParentAccountsThenStoresTheTeacher() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro();

        app.logIn("", "teacher123");
        // Only the newest toast counts, so toasts from earlier steps do not disturb the
        // comparison; when none arrived, last returns null and assertEquals fails showing the
        // expected text.
        assertEquals(string(R.string.ex_username_not_found), last(app));
        app.logIn("teacher", "");
        assertEquals(string(R.string.ex_password_not_found), last(app));
        app.logIn("teacher", "wrong");
        assertEquals(string(R.string.ex_login_failed_username_or_password_invalide), last(app));

        // this build is the teachers' and students' app: a parent account is not let in
        app.logIn("parent", "parent123");
        assertTrue(app.allText().contains(string(R.string.relogin_tips_parent)));
        assertTrue(app.current() instanceof LoginView);
        app.back();

        app.logIn("teacher", "teacher123");
        assertTrue(app.current() instanceof Main);
        assertEquals("101", AppContext.getSharedPreferenceUtils().getString("key_user_id"));
        // Counting the rows with userId 101 checks that the account is stored exactly once,
        // neither missing nor duplicated.
        assertEquals(1, DbManager.getCloverDbUtils(AppDriver.app()).count(Account.class, WhereBuilder.b("userId", "=", "101")));
        assertFalse(app.allText().contains(string(R.string.relogin_tips_parent)));
    }

    /**
     * Returns the last of the toasts that are new since the previous read, or null when there are
     * none.
     */
    private static String last(AppDriver app) {
        java.util.List<String> toasts = app.newToasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }
}
