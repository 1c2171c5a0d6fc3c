/*
 * Logs in as a teacher and sends two session-ending broadcasts, each of which must take the app
 * from Main to LoginView. The relogin action shows the class-removal warning, while the
 * account-conflict action instead marks the login intent with the xmpp-conflict extra. Logging in
 * again between them starts the second case from Main.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Being removed from the class, or signed in elsewhere, leads back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionEventsTest {

    @Test
    public void removalAndConflictReturnToLogin() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher", "teacher123");
        assertTrue(app.current() instanceof Main);

        app.broadcast("action.main.relogin");
        assertTrue(app.current() instanceof LoginView);
        assertTrue(app.allText().contains(string(R.string.warm_teacher_class_remove)));
        app.back();

        app.logIn("teacher", "teacher123");
        assertTrue(app.current() instanceof Main);
        app.broadcast("cn.com.belterix.ACTION_ACCOUNT_CONFLICT");
        assertTrue(app.current() instanceof LoginView);
        // Only this extra tells the conflict case apart from the removal case on the same screen.
        assertTrue(app.current().getIntent().getBooleanExtra("xmpp-conflict", false));
    }
}
