/*
 * Drives the app through AppDriver against the stub server: it starts the server, logs in the seed
 * teacher and opens the app-message inbox. After each tap it checks the visible text, the current
 * activity, or the read flag the stub server stores for a message. Read state is looked up by id
 * in StubServer.state(), so it is checked on the server side rather than on screen. The filter
 * steps come after both opened messages, so the inbox is checked unfiltered first.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.AnnouncementMainActivity;
import cn.com.belterix.clover.view.FleafWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.State;
import stubs.server.StubServer;

/** The app-message inbox from the "App messages" conversation: list, open an app, filter by category, mark read. */
@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest {

    @Test
    public void inboxOpensTheAppsAndFiltersByCategory() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher", "teacher123");
        // Dismisses the two popups shown after login before the inbox entry can be tapped.
        app.tap("activeness_rank_close").tap(string(R.string.sys_update_later));
        app.tap(string(R.string.app_notice));
        String inbox = app.allText();
        assertTrue(inbox.contains("[noticeTitleTv] New announcement: Winter holiday timetable"));
        assertTrue(inbox.contains("[noticeTitleTv] Class 1 returned all borrowed books."));
        // The stub state also holds messages for other users, and the inbox must list only the
        // logged-in user's.
        assertFalse("another user's message", inbox.contains("New picture books arrived"));

        // the announcements app's opens the school's announcements (the school is a cloud school), with the leXue token of the preload
        app.tap("New announcement: Winter holiday timetable");
        assertTrue(app.current() instanceof AnnouncementMainActivity);
        assertTrue(app.allText().contains("[item_title] Winter holiday timetable"));
        // Opening the message sets its read flag in the stub server's state.
        assertTrue(message("13000301").read);
        app.back();
        // the district's calendar app: the district's events
        AppsTest.toDecember2026(app.tap("District teachers' meeting on 21 December")).tap("21");
        assertTrue(app.allText().contains("[tv_name] District teachers' meeting"));
        app.back();

        // Tapping the header and then "School" and "Library" narrows the inbox, so the library
        // message stays and the announcement disappears.
        app.tap("header_title").tap("School").tap("Library");
        String filtered = app.allText();
        assertTrue(filtered.contains("[noticeTitleTv] Class 1 returned all borrowed books."));
        assertFalse(filtered.contains("[noticeTitleTv] New announcement"));
        // Filtering alone leaves the message unread; only opening it on the next tap marks it
        // read.
        assertFalse(message("6002").read);
        app.tap("noticeTitleTv");
        assertTrue(app.current() instanceof FleafWebView);
        assertTrue(AppsTest.page(app).contains("Borrow and return books of the school library."));
        assertTrue(message("6002").read);
    }

    /**
     * Searches appMessages by id. An unknown id fails the test with an AssertionError carrying
     * that id instead of returning null.
     */
    private static State.AppMessage message(String id) {
        for (State.AppMessage m : StubServer.state().appMessages) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new AssertionError(id);
    }
}
