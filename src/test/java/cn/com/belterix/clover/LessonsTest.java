/*
 * Robolectric tests that drive the app through AppDriver against a StubServer and check both the
 * screen reached and what the server recorded in its State. Each test starts the server, logs in,
 * and usually reaches the lessons list through lessons(). The helpers lesson() and plays() read
 * the stub's lessons and play records, so tests compare a count before and after an action. tab()
 * is used for pager tabs so their scroll has run before the next tap. The assertions rely on the
 * stub's seeded lessons, users, comments and the ids it assigns.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.VideoView;

import cn.com.belterix.clover.view.ContainFragment;
import cn.com.belterix.clover.view.ExamView;
import cn.com.belterix.clover.view.HomeWorkListActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.NewTimeTableView;
import cn.com.belterix.clover.view.TweetWeiKeFragmentActivity;
import cn.com.belterix.clover.view.WeikeContainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * The micro-lessons list with search and filters, a paid lesson refused, a lesson published,
 * played (view count, play history) and commented on; the Study tab's entries and the lessons
 * played there, and the parents' classroom tab (a parent gets in only by registering here, and
 * gets the child when the child's account, added and switched to, adds the parent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LessonsTest {

    /**
     * Linear search by display name; returns null when no lesson has that name, so a test using
     * the result would then fail with a NullPointerException.
     */
    private static State.Weike lesson(String name) {
        for (State.Weike w : StubServer.state().weikes) {
            if (w.resourceName.equals(name)) {
                return w;
            }
        }
        return null;
    }

    /**
     * Counts matching play records rather than testing for one, so a rise between two calls shows
     * that a new play was recorded.
     */
    private static long plays(String uid, String weikeId) {
        return StubServer.state().weikePlays.stream().filter(p -> p.uid.equals(uid) && p.weikeId.equals(weikeId)).count();
    }

    /** Taps a pager's tab, whose smooth scroll runs as the screen draws (as the start command's screenshots do). */
    private static AppDriver tab(AppDriver app, String id) {
        // Drawing the decor view onto a 1x1 bitmap forces a draw pass, which advances the pager's
        // smooth scroll before settle() is called.
        app.tap(id).current().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return app.settle();
    }

    private static AppDriver lessons(AppDriver app) {
        // Backs out until Main is current, so it can be called from any screen depth.
        while (!(app.current() instanceof Main)) {
            app.back();
        }
        return app.tap("widget_footer_applications").tap(string(R.string.view_weike_title));
    }

    @Test
    public void searchFilterAndPaidLesson() throws Exception {
        AppDriver.startServer();
        AppDriver app = lessons(new AppDriver().start("teacher", "teacher123"));
        String all = app.allText() + app.swipe("listview").allText(); // the rows grow as their covers load
        assertTrue(all.contains("[tv_resource_name] Fractions on a number line") && all.contains("[tv_resource_name] Reading aloud"));

        // The term "time" matches both "Telling the time" and "Times tables in a week", while the
        // fractions lesson must be filtered out.
        String found = app.type("widget_search_input", "time").enter("widget_search_input").allText();
        assertTrue(found.contains("Telling the time") && found.contains("Times tables in a week"));
        assertFalse(found.contains("Fractions on a number line"));

        // Starts from a fresh list, opens the filter, picks English and confirms; the subject
        // label and an English lesson appear, and a lesson of another subject does not.
        String english = lessons(app).tap("header_operate").tap("English").tap("widget_header_tweet_text_operate").allText();
        assertTrue(english.contains("[tvSubjectSort] English") && english.contains("Reading aloud"));
        assertFalse(english.contains("Telling the time"));

        // the payment stand-in answers unpaid: the dialog only tells, nothing plays or counts
        long clicks = lesson("Times tables in a week").clicks;
        // Tapping a paid lesson brings up the need-pay dialog instead of a player.
        lessons(app).tap("Times tables in a week");
        assertTrue(app.allText().contains(string(R.string.need_pay_content)));
        app.tap("fox_dialog_positive");
        // After confirming, the list activity is still current, so no player screen was opened.
        assertTrue(app.current() instanceof TweetWeiKeFragmentActivity);
        assertEquals(clicks, lesson("Times tables in a week").clicks);
    }

    @Test
    public void publishedLessonReachesTheList() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver();
        // Puts a 20-second video on the device before start; its length is what shapes.seconds is
        // later checked against.
        app.putVideo("shapes.mp4", 20);
        // Submitting before any video is chosen must only raise the choose-video toast.
        lessons(app.start("teacher", "teacher123")).tap(string(R.string.weike_upload_entry)).tap("header_operate");
        assertTrue(app.newToasts().contains(string(R.string.weike_choose_video_tip)));
        app.tap("tv_file_name").tap("image#1").tap("bt").type("et_weike_name", "Shapes").tap("header_operate");
        assertTrue(app.newToasts().contains(string(R.string.weike_upload_success)));
        State.Weike shapes = lesson("Shapes");
        // The stub records the uploader's uid, the video length and the classes the upload was
        // sent to; the expected values are the ids the stub gives the teacher and the teacher's
        // classes.
        assertEquals("101", shapes.uid);
        assertEquals(20, shapes.seconds);
        assertEquals("[2001, 2002]", shapes.classIds.toString());
        assertTrue(lessons(app).allText().contains("[tv_resource_name] Shapes"));
    }

    @Test
    public void playCommentReplyAndDelete() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver();
        State.Weike fractions = lesson("Fractions on a number line");
        // Read from the same State object before the tap, so the check below that it grew by one
        // counts exactly this opening.
        long clicks = fractions.clicks;
        // below the lesson published above, once the covers have grown the rows
        lessons(app.start("student", "student123")).swipe("listview").tap("Fractions on a number line");
        assertTrue(app.current() instanceof ContainFragment);
        // The 30-second duration text shows that the player loaded this lesson's video.
        assertTrue(app.allText().contains(" / 00:00:30"));
        assertEquals(clicks + 1, fractions.clicks);
        assertTrue(plays("103", fractions.id) > 0);

        tab(app, "tv_comment");
        // List size before replying; the reply is then the element at that index, appended last.
        int comments = StubServer.state().weikeComments.size();
        app.tap("Can we have one on decimals?").tap("tv_reply").type("et_comment", "Or percentages").tap("btn_comment");
        State.WeikeComment reply = StubServer.state().weikeComments.get(comments);
        // The reply's replyId must point at the seeded comment it answers.
        assertEquals("16000011", reply.replyId);
        assertTrue(app.allText().contains("[tv_msg] Or percentages"));
        app.type("et_comment", "Thank you").tap("btn_comment");
        // The plain comment adds a second element, for comments + 2 in total.
        assertEquals(comments + 2, StubServer.state().weikeComments.size());

        app.tap("Thank you").tap("tv_delete");
        assertFalse(app.allText().contains("[tv_msg] Thank you"));
        // The deletion is checked on both the screen and the stub's list.
        assertTrue(StubServer.state().weikeComments.stream().noneMatch(c -> c.message.equals("Thank you")));

        // a related lesson plays in its place, its play recorded under its own id
        State.Weike time = lesson("Telling the time");
        long before = plays("103", time.id);
        // after the first has played a while; the new player holds its seek, to show where it went
        AtomicReference<ShadowMediaPlayer> related = new AtomicReference<>();
        // Each MediaPlayer created while this listener is set gets an endless seek delay, so its
        // requested seek stays pending and readable; the last one created is kept.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setSeekDelay(Integer.MAX_VALUE);
            related.set(shadow);
        });
        tab(app, "tv_about").tap("Telling the time").tap("fox_dialog_positive");
        // Cleared right after the tap so players created later are not affected by the static
        // listener.
        ShadowMediaPlayer.setCreateListener(null);
        assertTrue(app.allText().contains("[widget_header_title] Telling the time\n"));
        assertTrue(plays("103", time.id) > before);
        // A pending seek of 0 means the new player was sent to the start rather than to the first
        // lesson's position.
        assertEquals("it starts at its beginning", 0, related.get().getPendingSeek());
    }

    @Test
    public void studyTabEntriesAndPlayedLessons() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("student", "student123").tap("widget_footer_classroom");
        // Each Study-tab entry is checked by the activity it opens, then backed out of before the
        // next tap.
        app.tap(string(R.string.study_homework));
        assertTrue(app.current() instanceof HomeWorkListActivity);
        app.back().tap(string(R.string.study_exam));
        assertTrue(app.current() instanceof ExamView);
        app.back().tap(string(R.string.time_table));
        assertTrue(app.current() instanceof NewTimeTableView);
        tab(app.back(), "study_tab_weike").tap("Telling the time");
        assertTrue(app.current() instanceof WeikeContainFragment);

        // another lesson from the related tab: its play is recorded under its own id
        State.Weike fractions = lesson("Fractions on a number line");
        long before = plays("103", fractions.id);
        // Before switching, the video view still plays the lesson opened from the Study tab,
        // identified by the end of its URI.
        assertTrue(shadowOf((VideoView) app.find("widget_video_view")).getVideoURIString().endsWith("/coursemicro/video/16000002"));
        tab(app, "tv_about").tap("Fractions on a number line").tap("fox_dialog_positive");
        assertTrue(plays("103", fractions.id) > before);
    }

    @Test
    public void parentsClassroomTab() throws Exception {
        AppDriver.startServer();
        String mobile = "13916000001";
        // A parent account is only made by logging out and registering with the parent role; the
        // captcha is read from the stub's map for that mobile.
        AppDriver app = new AppDriver().start("student", "student123").logOut().tap("login_register").tap("regist_role_parent").type("regist_mobile", mobile)
                .tap("regist_get_captcha");
        app.type("regist_captcha", StubServer.state().captchas.get(mobile)).type("regist_password", "pass1234")
                .tap("regist_submit");
        app.type("perfect_info_name", "Li Qiang").tap("perfect_info_school_legend");
        // The school is found by search and chosen before the profile is submitted with the father
        // relation.
        app.type("widget_search_input", "Primary").enter("widget_search_input").tap("Clover Primary School")
                .tap("perfect_info_submit").tap("relation_father");
        // the parent adds the child's account, where the child plays a lesson and adds the parent
        app.tap("widget_footer_me").tap("widget_header_plus").tap("view_settings_account_manager").tap("settings_accounts_add")
                .type("view_add_account_username", "student").type("view_add_account_password", "student123")
                .tap("tv_add_account").closePopups();
        // Opened while the child's account is active, so a play is recorded for the parent's
        // classroom feed to show.
        lessons(app).tap("Telling the time");
        // Still as the child, links the parent as father through the group screen, using the same
        // mobile and a new captcha.
        app.back().back().tap("widget_footer_me").tap("view_group_ll").tap("header_operate").tap("regist_relation_father")
                .type("regist_mobile", mobile).tap("regist_get_captcha");
        // Switches back to the parent's account by its name in the account manager before opening
        // the classroom tab.
        app.type("regist_captcha", StubServer.state().captchas.get(mobile)).tap("regist_submit").back()
                .tap("widget_header_plus").tap("view_settings_account_manager").tap("Li Qiang").tap("widget_footer_classroom");
        String tab = app.allText();
        // The parents' classroom tab shows its title, the child's course and a class post.
        assertTrue(tab.contains(string(R.string.pa_classroom)) && tab.contains("[tv_name] Maths") && tab.contains("Class 1 visited the botanical garden today."));
        assertTrue(app.find("item_tweet_pictures").isShown());
        app.tap("course_footer_text");
        assertTrue(app.current() instanceof NewTimeTableView);
        app.back();
        // The feed entry for the child's play opens that lesson's player.
        app.tap("Li Ming watched the micro-lesson Telling the time");
        assertTrue(app.current() instanceof WeikeContainFragment);
        assertTrue(app.allText().contains("Telling the time"));
    }
}
