/*
 * Runs one end-to-end scenario across two accounts through AppDriver, checking both the shown
 * "[id] text" lines and the stub server's State after each action. activities logs in, closes the
 * optional start popups and opens the activity list; the test calls it again after each logOut to
 * switch user. activity looks a server record up by title. The one State.Activity reference
 * fetched after publishing is read again after the edit and after the student takes part, so those
 * assertions rely on the server changing that same object. Later steps depend on earlier ones: the
 * active filter, the "Room 12" location used to find the row, and the order of logins.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.com.belterix.clover.view.ActivityCommentsActivity;
import cn.com.belterix.clover.view.CreateActivityActivity;
import cn.com.belterix.clover.view.DiscoverActivityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * Between two users: the teacher browses and filters the activities, publishes one for
 * students with a cover and edits it, logs out; a student takes part and comments; the teacher replies and
 * deletes the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesTest {

    /** Logs in (past the weekly rank and the update offer, shown once a start) and opens Apps, Activities. */
    static AppDriver activities(AppDriver app, String username, String password) {
        // Expects the login screen to be showing, so callers pass a driver that has just passed
        // the intro or logged out.
        app.logIn(username, password);
        // A popup is tapped only when find sees it, because tap throws when nothing matches; the
        // rank popup is checked before the update offer.
        for (String popup : new String[] {"activeness_rank_close", string(R.string.sys_update_later)}) {
            if (app.find(popup) != null) {
                app.tap(popup);
            }
        }
        app.tap("widget_footer_applications").tap(string(R.string.view_action_title));
        assertTrue(app.current() instanceof DiscoverActivityActivity);
        return app;
    }

    /**
     * Linear search over the server's list that returns the first record whose title is equal, or
     * null when none is; the final deletion check relies on that null. Calling equals on the
     * argument tolerates a record with a null title.
     */
    static State.Activity activity(String title) {
        for (State.Activity a : StubServer.state().activities) {
            if (title.equals(a.title)) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void teacherPublishesStudentTakesPartAndCommentsTeacherReplies() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver();
        // The picture is put in the camera folder before the app starts, so the later gallery pick
        // finds it as the newest file; the returned file is kept to compare its bytes with the
        // upload.
        File picture = app.putPicture("chessboard.jpg");
        activities(app.passIntro(), "teacher", "teacher123");
        // texts keeps layout order, so the indexOf positions give the on-screen order of the rows;
        // a missing row gives -1, which would break the comparisons.
        List<String> rows = app.texts();
        // newest first: the seed's three activities of the school
        assertTrue(rows.indexOf("[tv_activity_title] Science fair") < rows.indexOf("[tv_activity_title] Reading month"));
        assertTrue(rows.indexOf("[tv_activity_title] Reading month") < rows.indexOf("[tv_activity_title] Winter sports day"));
        app.tap("widget_header_sift").tap("In progress").tap(string(R.string.confirm));
        assertTrue(app.allText().contains("[tv_aboutStatus] In progress"));
        assertTrue(app.allText().contains("[tv_activity_title] Reading month"));
        assertFalse(app.allText().contains("Science fair"));
        assertFalse(app.allText().contains("Winter sports day"));
        // The filter reopens from the status label. "All" resets the status and "Published by me"
        // narrows the list to the teacher's own, so of the seed only Science fair remains.
        app.tap("tv_aboutStatus").tap("All").tap("Published by me").tap(string(R.string.confirm));
        assertTrue(app.allText().contains("[tv_activity_title] Science fair"));
        assertFalse(app.allText().contains("[tv_activity_title] Reading month"));

        // Publish (a name is required), edit
        app.tap("widget_header_plus");
        assertTrue(app.current() instanceof CreateActivityActivity);
        // Publishing with the name still empty must show the confine toast and leave the form
        // open.
        app.tap("widget_header_tweet_text_operate");
        assertTrue(app.newToasts().contains(string(R.string.create_activity_confine1)));
        app.type("et_create_activity_name", "Chess club");
        // leaving a filled form asks first
        app.back();
        assertTrue(app.allText().contains(string(R.string.view_tweet_publish_back_warning)));
        app.tap(string(R.string.sys_continue_edit));
        assertTrue(app.current() instanceof CreateActivityActivity);
        app.tap("tv_create_activity_begintime").tap("date_time_ok");
        app.tap("tv_create_activity_endtime").tap("date_time_ok");
        app.type("et_create_activity_location", "Room 12");
        app.type("et_create_activity_describle", "Learn chess every Friday.");
        // Picks the second option of takePicOps. The driver answers the resulting ACTION_PICK with
        // the newest picture in the camera folder, which is the chessboard file placed earlier.
        app.tap("iv_create_activity_cover").tap(AppDriver.app().getResources().getStringArray(R.array.takePicOps)[1]);
        // "image#1" is the first shown view whose id name is image, that is, the first cell of the
        // picker's grid.
        app.tap("image#1").tap("bt");
        app.tap("cb_student").tap("widget_header_tweet_text_operate");
        assertTrue(app.current() instanceof DiscoverActivityActivity);
        assertTrue(app.allText().contains("[tv_activity_title] Chess club"));
        // The cover field is the key into the server's uploads, so the byte comparison below shows
        // the picked file went up unchanged.
        State.Activity chess = activity("Chess club");
        assertEquals("101", chess.uid);
        assertEquals("student", chess.roles);
        // the cover is the picture picked
        assertArrayEquals(Files.readAllBytes(picture.toPath()), StubServer.state().uploads.get(chess.cover).bytes);

        // The row is found by its location text because the title changes in this edit.
        app.hold("Room 12").tap(string(R.string.edit_hint));
        assertEquals("Chess club", ((TextView) app.find("et_create_activity_name")).getText().toString());
        app.type("et_create_activity_name", "Chess and draughts club");
        app.tap("cb_parent").tap("widget_header_tweet_text_operate");
        assertTrue(app.newToasts().contains(string(R.string.edit_activity_success)));
        assertTrue(app.allText().contains("[tv_activity_title] Chess and draughts club"));
        // chess is the object read before the edit, so these checks pass only if the server
        // updates that record in place.
        assertEquals("Chess and draughts club", chess.title);
        assertEquals("student,parent", chess.roles);
        // not open to teachers: the publisher takes no part
        app.tap("Room 12");
        assertTrue(app.current() instanceof ActivityCommentsActivity);
        assertNull(app.find("rl_attend_activity"));

        // A student takes part and comments
        app.back().back().back().logOut();
        // The backs before logOut leave the open screens so that logOut can start from the home
        // screen's footer; then the student opens the same row by its location.
        activities(app, "student2", "student123").tap("Room 12");
        app.tap("rl_attend_activity");
        assertTrue(app.newToasts().contains(string(R.string.attend_activity_success)));
        // The attend is stored under the student's user id as a key of attends, and the take-part
        // button must then disappear.
        assertTrue(chess.attends.containsKey("104"));
        assertNull(app.find("rl_attend_activity"));
        assertTrue(app.allText().contains("1 taking part"));
        // Sending an empty comment must only toast and post nothing.
        app.tap("widget_header_plus").tap("widget_header_tweet_text_operate");
        assertTrue(app.newToasts().contains(string(R.string.content_can_not_null)));
        app.type("et_reply_main_content", "Can I bring my own board?").tap("widget_header_tweet_text_operate");
        assertTrue(app.current() instanceof ActivityCommentsActivity);
        assertTrue(app.allText().contains("[tv_comment_content] Can I bring my own board?"));

        // the teacher answers, then deletes the activity
        app.back().back().back().logOut();
        activities(app, "teacher", "teacher123").tap("Room 12");
        assertTrue(app.allText().contains("[tv_comment_name] Zhao Lei"));
        // Tapping reply on the student's comment opens the soft input; the shown line then carries
        // the replier's display name before the text.
        app.tap("tv_comment_reply").type("soft_input_content", "Yes, please do").tap("soft_input_send");
        assertTrue(app.allText().contains("Wang Fang: Yes, please do"));
        // The reply's id is not known, so every stored reply is scanned; stored becomes true if
        // any record from uid "101" has this content.
        boolean stored = false;
        for (State.ActivityReply r : StubServer.state().activityReplies) {
            stored |= r.uid.equals("101") && r.content.equals("Yes, please do");
        }
        assertTrue(stored);

        // A long press on the row offers delete, and afterwards the record must also be gone from
        // the server, so activity returns null.
        app.back().hold("Room 12").tap(string(R.string.delete));
        assertTrue(app.newToasts().contains(string(R.string.delete_activity_success)));
        assertFalse(app.allText().contains("Chess and draughts club"));
        assertNull(activity("Chess and draughts club"));
    }
}
