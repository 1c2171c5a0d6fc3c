/*
 * Walks the forgot-password flow for three accounts in one session. shown() reads the picture code
 * out of its TextView and types it back, so the check passes without knowing how the code is made;
 * last() takes the newest toast as the outcome of each step. The teacher resets by SMS and logs in
 * by mobile number, teacher2 resets by e-mail, and the student is refused. Because passwords
 * change during the run, the new ones are always read from stub State.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import cn.com.belterix.clover.view.EmailPatternActivity;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.ResetPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * Forgot password. The picture code and the account are checked first; the teacher resets
 * by SMS code, the new password sent by SMS works (logging in by the mobile number) and the old
 * one no longer does; teacher2 resets by e-mail and logs in by it; a student without phone or e-mail is told to ask the teacher.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Test
    public void resetBySmsAndByMail() throws Exception {
        AppDriver.startServer();
        State state = StubServer.state();
        AppDriver app = new AppDriver().passIntro();

        // The account typed in the login box is carried to the forgot-password screen, and the
        // later e-mail case relies on that.
        app.type("login_username", "teacher").tap("login_forget_password");
        // A wrong picture code is refused before the account is looked at.
        app.type("id_input_auth_code", "wrong").tap("widget_header_tweet_text_operate");
        assertEquals(string(R.string.input_auth_code_fail), last(app));
        app.type("id_user_account", "nobody").type("id_input_auth_code", shown(app, "id_auth_code"))
                .tap("widget_header_tweet_text_operate");
        assertEquals("No such account", last(app));
        app.type("id_user_account", "teacher").type("id_input_auth_code", shown(app, "id_auth_code"))
                .tap("widget_header_tweet_text_operate");
        assertTrue(app.current() instanceof ResetPatternActivity);
        app.tap("pattern_sms").tap("pattern_get_captcha");
        String code = state.captchas.get("13800000101");
        // Whatever the real code is, the wrong code typed here differs from it, so the refusal
        // cannot pass by chance.
        app.type("pattern_captcha", code.equals("000000") ? "111111" : "000000").tap("pattern_submit");
        assertEquals("Wrong captcha", last(app));
        app.type("pattern_captcha", code).tap("pattern_submit");
        assertTrue(app.current() instanceof LoginView);
        assertEquals(string(R.string.s1_reset_sms_done), last(app));
        app.logIn("teacher", "teacher123");
        // The old password is refused after the reset.
        assertEquals(string(R.string.ex_login_failed_username_or_password_invalide), last(app));
        // Logs in by mobile number with the password that the stub now holds for the teacher.
        app.logIn("13800000101", state.userByName("teacher").password);
        assertTrue(app.current() instanceof Main);

        app.tap("activeness_rank_close").tap(string(R.string.sys_update_later)).logOut();
        // No account is typed on the reset screen here, because it comes from the login box, and
        // the e-mail address leads to the e-mail pattern.
        app.type("login_username", "teacher2@school.example").tap("login_forget_password")
                .type("id_input_auth_code", shown(app, "id_auth_code")).tap("widget_header_tweet_text_operate");
        assertTrue(app.current() instanceof EmailPatternActivity);
        app.tap("pattern_submit");
        assertEquals(string(R.string.s1_reset_email_done), last(app));
        app.logIn("teacher2@school.example", state.userByName("teacher2").password);
        assertTrue(app.current() instanceof Main);

        app.tap("activeness_rank_close").logOut().type("login_username", "student").tap("login_forget_password");
        ((Spinner) app.find("id_role_chose")).setSelection(1);
        app.type("id_input_auth_code", shown(app, "id_auth_code")).tap("widget_header_tweet_text_operate");
        assertEquals(string(R.string.passcode_retrieve_error_student), last(app));
    }

    /**
     * Casts the found view to TextView, so a wrong id fails with a ClassCastException or a
     * NullPointerException.
     */
    private static String shown(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /**
     * Returns the newest of the toasts reported by newToasts(), or null if there are none, so
     * assertEquals fails with a message instead of throwing.
     */
    private static String last(AppDriver app) {
        List<String> toasts = app.newToasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }
}
