/*
 * Takes a fresh install through its first-run path under Robolectric against the stub server. The
 * test swipes the intro pager to its last page, taps the closing image and accepts the shortcut
 * dialog. It then checks the broadcasts the application sent and the screen the app ends on.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.belterix.clover.view.IntroduceView;
import cn.com.belterix.clover.view.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-run route: intro pages, the desktop shortcut, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void firstStartPagesThroughTheIntroOffersTheShortcutThenLogsIn() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().launch();
        assertTrue(app.current() instanceof IntroduceView);

        // Starting at 1 gives one swipe fewer than the number of intro pages, so with three pages
        // two swipes reach the last page, where the closing image is tapped.
        for (int i = 1; i < IntroduceView.welcome.length; i++) {
            app.swipe("view_introduce_viewpage");
        }
        app.tap("item_introduce_iv");
        assertTrue(app.allText().contains(string(R.string.create_shot)));
        app.tap(string(R.string.sys_delete_now));

        boolean asked = false;
        // The shortcut request leaves nothing on screen, so it is checked among every broadcast
        // the application sent; one matching action among them is enough to set the flag.
        for (Intent sent : shadowOf(AppDriver.app()).getBroadcastIntents()) {
            asked |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction());
        }
        assertTrue("the launcher is asked for a shortcut", asked);
        // nothing saved yet: the splash goes on to the login screen
        assertTrue(app.current() instanceof LoginView);
    }
}
