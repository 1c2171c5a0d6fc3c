/*
 * Starts the stub server and logs the teacher in past the intro, then restarts the app twice. The
 * first restart changes nothing. The second comes after the stub server's copy of the password was
 * changed, and it must land on the login screen, started with the relogin action and with the
 * username filled in.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** With a saved account the splash checks it with the server and opens Main, or the relogin screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountCheckTest {

    @Test
    public void savedAccountOpensMainUntilTheServerRefusesIt() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher", "teacher123");
        assertTrue(app.current() instanceof Main);

        app.restart();
        assertTrue(app.current() instanceof Main);

        // Changes the password on the server side only, so the saved credentials no longer match.
        StubServer.state().userByName("teacher").password = "changed elsewhere";
        app.restart();
        assertTrue(app.current() instanceof LoginView);
        assertEquals("cn.com.belterix.Settings.ACCOUNT_RELOGIN", app.current().getIntent().getAction());
        assertTrue(app.allText().contains("[login_username] teacher"));
    }
}
