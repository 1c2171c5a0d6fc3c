/*
 * Drives one app session against the stub server to check teacher2's Me tab, the drafts box and
 * the "Related to me" list, then the student's Me card. Each step taps a view by id or visible
 * text and asserts on the allText() dump or on the class of the current activity; opens() bundles
 * the tap and the class check. The stub State is fetched once and changed or read in place, so a
 * config flag flipped mid-test applies to the next publish, and a later login sees the tweets and
 * likes made earlier. The blocks must run in order, because each login reads what the session
 * before it wrote.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.com.belterix.clover.view.ActivenessMainView;
import cn.com.belterix.clover.view.ClassFileView;
import cn.com.belterix.clover.view.ClassPictureView;
import cn.com.belterix.clover.view.ClassesCodeActivity;
import cn.com.belterix.clover.view.HonourWallActivity;
import cn.com.belterix.clover.view.RelatedMeActivity;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.view.StudentsGroupActivity;
import cn.com.belterix.clover.view.TimeTableActivity;
import cn.com.belterix.clover.view.ViewDraftBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * In one start: teacher2's Me tab card and rows; a note the school refused waits in the
 * drafts and goes out from there; the teacher likes teacher2's note, which teacher2 then finds
 * under "Related to me", not on the Messages tab; the student's card shows the level, beans and honours.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Test
    public void meRowsDraftsAndRelatedToMe() throws Exception {
        // The server is started before any AppDriver exists, because login and every later screen
        // talk to it.
        AppDriver.startServer();
        State state = StubServer.state();
        AppDriver app = new AppDriver().passIntro().logIn("teacher2", "teacher123");
        // Closes the activeness rank popup and declines the update prompt before switching to the
        // Me tab.
        app.tap("activeness_rank_close").tap(string(R.string.sys_update_later)).tap("widget_footer_me");
        assertTrue(app.allText().contains("[view_settings_username] Chen Jing"));
        assertTrue(app.allText().contains("[setting_score_tv] " + string(R.string.level_score) + "0"));
        opens(app, "view_settings_photo", SignatureActivity.class);
        // The signature screen is handed teacher2's user id "106" as an intent extra.
        assertEquals("106", app.current().getIntent().getStringExtra("key_user_center_id"));
        app.back();
        opens(app, string(R.string.s3_me_class_code), ClassesCodeActivity.class);
        assertTrue(app.allText().contains("[class_code_value] G3C1"));
        app.back();
        opens(app, string(R.string.s3_me_class_file), ClassFileView.class).back();
        opens(app, string(R.string.s3_me_class_album), ClassPictureView.class).back();
        opens(app, string(R.string.time_table), TimeTableActivity.class).back();
        opens(app, string(R.string.My_parent), StudentsGroupActivity.class).back();
        opens(app, string(R.string.class_activeness), ActivenessMainView.class).back();
        app.tap("view_settings_username");
        // Tapping the name opens the profile form, whose mobile field shows the stub user's
        // number.
        assertTrue(app.allText().contains("[perfect_info_mobile] 13800000106"));
        app.back();

        // the school takes no notes for a while: the note waits in the drafts until sent again
        JsonObject configs = state.school("1001").configs;
        // The flag is changed on the school's live config object, so the refusal takes effect
        // without a restart.
        configs.addProperty("publishEssay", false);
        app.tap("widget_footer_conversation").tap("widget_header_plus").tap(string(R.string.widget_menu_eassy))
                .type("note_pub_words", "Sports day on Friday").tap("widget_header_tweet_text_operate");
        // It is restored before the resend, so that the copy in the drafts box can go out.
        configs.addProperty("publishEssay", true);
        opens(app.tap("widget_footer_me"), string(R.string.s3_draft_box), ViewDraftBox.class);
        assertTrue(app.allText().contains("[draft_content] Sports day on Friday"));
        app.tap("draft_resend");
        // The resent note is the newest tweet, so only the last element of state.tweets is
        // compared.
        assertEquals("Sports day on Friday", state.tweets.get(state.tweets.size() - 1).words);
        // Once its only draft has gone out, the box shows its empty-state view.
        assertTrue(app.allText().contains("[draft_box_empty]"));
        app.back();

        app.logOut().logIn("teacher", "teacher123").tap("activeness_rank_close");
        // As the teacher, likes a note in the class ring; the later assertions show that this note
        // is teacher2's.
        app.tap(string(R.string.view_title_class_ring)).tap("tv_tweet_like");
        app.back().logOut().logIn("teacher2", "teacher123").tap("widget_footer_me");
        // The count of 1 comes from that single like, and it must disappear once the list has been
        // opened.
        assertTrue(app.allText().contains("[relatede_me_new_msg_count] 1"));
        opens(app, string(R.string.s3_related_me), RelatedMeActivity.class);
        assertTrue(app.allText().contains("[related_me_content] Wang Fang liked your note"));
        app.back();
        assertFalse(app.allText().contains("[relatede_me_new_msg_count] 1"));
        // a like is no conversation of the Messages tab
        assertFalse(app.tap("widget_footer_conversation").allText().contains("liked your note"));

        app.logOut().logIn("student", "student123").tap("activeness_rank_close").tap("widget_footer_me");
        assertTrue(app.allText().contains("[setting_level_tv] LV.1"));
        // The bean count is shown with its fraction, 12.5.
        assertTrue(app.allText().contains("[beansCount] 12.5"));
        app.tap("beanView");
        assertTrue(app.allText().contains("[widget_header_title] " + string(R.string.beans_title)));
        app.back();
        opens(app, "metalView", HonourWallActivity.class);
    }

    /**
     * Taps a row by id or text and passes only if the resulting activity is exactly the given
     * class: getClass() equality means a subclass does not match. It returns the driver so that a
     * call can chain .back().
     */
    private static AppDriver opens(AppDriver app, String row, Class<? extends Activity> screen) {
        app.tap(row);
        assertEquals(screen, app.current().getClass());
        return app;
    }
}
