/*
 * Follows one student through commenting on activities and then through the comment detail screen,
 * checking shown text, the clipboard and the stub server's comment and reply records. Voice
 * playback runs on Robolectric's main looper: idleFor advances its clock so the app's timers tick,
 * and the elapsed time is read from tv_past and turned into seconds by seconds. text reads a shown
 * TextView by id name. Activities are told apart by their location text. The reply counts work out
 * only if the seeded comment starts with one reply: 3 after two are added, 2 after one is deleted.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.view.ActivityCommentsActivity;
import cn.com.belterix.clover.view.CommentDetailActivity;
import cn.com.belterix.clover.view.GalleryView;

import com.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * A student's comments (text; a picture and a voice clip) and their deletion, the comment
 * detail: the clip played, forwarded and rewound, the picture, replies to the comment and to a
 * reply, deleting one's reply, copying.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCommentsTest {

    @Test
    public void commentDeleteAndCommentDetail() throws Exception {
        AppDriver.startServer();
        AppDriver app = ActivitiesTest.activities(new AppDriver().passIntro(), "student", "student123");
        // not started: comments, no taking part yet; finished: neither
        app.tap("School hall");
        // The plus header button starts a comment and rl_attend_activity is the take-part button,
        // so a null from find means that control is not shown in this activity's state.
        assertTrue(app.find("widget_header_plus") != null && app.find("rl_attend_activity") == null);
        app.back().tap("School playground");
        assertTrue(app.find("widget_header_plus") == null && app.find("rl_attend_activity") == null);
        app.back().tap("Class 1 reading corner");
        assertTrue(app.current() instanceof ActivityCommentsActivity);
        // one's own comment may be deleted, another's not
        app.tap("widget_header_plus").type("et_reply_main_content", "Finished chapter 3.").tap("widget_header_tweet_text_operate");
        // Holding one's own comment offers delete; the server list is then scanned to confirm that
        // no record keeps the text.
        app.hold("Finished chapter 3.").tap(string(R.string.delete));
        assertTrue(app.newToasts().contains(string(R.string.delete_comment_success)));
        assertFalse(app.allText().contains("Finished chapter 3."));
        for (State.ActivityComment c : StubServer.state().activityComments) {
            assertFalse("Finished chapter 3.".equals(c.content));
        }

        // a picture of the device's album and a voice clip
        app.putPicture("bookmark.jpg");
        // putPicture dates each new file later than the ones already in the folder, so the
        // bookmark is the newest file and the gallery pick returns it.
        app.tap("widget_header_plus").type("et_reply_main_content", "My bookmark");
        app.tap("item_grida_image").tap(AppDriver.app().getResources().getStringArray(R.array.takePicOps)[1]);
        app.tap("image#1").tap("bt");
        app.tap("rl_reply_main_record").tap("tv_reply_main_recorder_desc");
        // Advances the looper 40 s of simulated time between starting and stopping the recording,
        // so the stored duration must come out at 40 or more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        app.tap("tv_reply_main_recorder_desc").tap("btn_reply_main_finish_record").tap("widget_header_tweet_text_operate");
        // Keeps the last record with this content, so a duplicate left earlier in the same server
        // does not hide the new one.
        State.ActivityComment clip = null;
        for (State.ActivityComment c : StubServer.state().activityComments) {
            clip = "My bookmark".equals(c.content) ? c : clip;
        }
        assertEquals(1, clip.pictures.size());
        assertTrue(clip.voice != null && clip.duration >= 40);
        assertTrue(app.find("ll_comment_pictures").isShown());
        // The list row formats the duration through the app's own StringUtils.secondsToString, so
        // the expectation is built the same way instead of as a fixed string.
        assertEquals(StringUtils.secondsToString((int) clip.duration), text(app, "tv_comment_voice_time"));

        app.tap("My bookmark");
        assertTrue(app.current() instanceof CommentDetailActivity);
        // the row that says there are no replies yet offers nothing on a long press
        app.hold(string(R.string.no_comment_new));
        // The hold must open nothing, so the detail screen is still current.
        assertTrue(app.current() instanceof CommentDetailActivity);
        assertEquals(StringUtils.secondsToString((int) clip.duration), text(app, "tv_remain"));
        app.tap("iv_play");
        // tap ends in settle, which runs at least 20 quiet rounds of 200 ms, about 4 s of looper
        // time, so playback has moved past zero when tv_past is read.
        int played = seconds(text(app, "tv_past"));
        assertTrue(played > 0);
        app.tap("iv_play_fast_forward");
        int forwarded = seconds(text(app, "tv_past"));
        // Fast forward jumps 15 s, so the reading must be at least played plus 15 even though
        // settle also advanced the clock.
        assertTrue(forwarded >= played + 15);
        // Uptime here is Robolectric's looper clock. If forwarded was 25 and the tap advanced the
        // clock 4 s, the check below needs tv_past at most 25 + 4 - 14 = 15; using 14 instead of
        // 15 leaves one second for rounding.
        long before = SystemClock.uptimeMillis();
        app.tap("iv_play_fast_backword");
        // 15 s back, while the clip played on as the tap settled
        assertTrue(seconds(text(app, "tv_past")) <= forwarded + (SystemClock.uptimeMillis() - before) / 1000 - 14);
        app.tap("iv_play");
        // The second tap on iv_play pauses, so five more seconds of looper time must leave tv_past
        // unchanged.
        int paused = seconds(text(app, "tv_past"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        app.settle();
        assertEquals(paused, seconds(text(app, "tv_past")));
        ((ViewGroup) app.find("gg_reply_detais_pictures")).getChildAt(0).performClick();
        // The picture cell has no id or text of its own, so the first child of the pictures grid
        // is clicked directly, bypassing tap, and settle has to be called by hand.
        app.settle();
        assertTrue(app.current() instanceof GalleryView);
        app.back().back();

        app.tap("I am reading Charlotte's Web.");
        assertTrue(app.current() instanceof CommentDetailActivity);
        assertTrue(app.allText().contains("[tv_reply_detail_item_content] A lovely choice, Li Ming!"));
        // answering another's reply names them
        app.tap("A lovely choice, Li Ming!").type("soft_input_content", "Thank you").tap("soft_input_send");
        // Tapping another user's reply addresses the input to them, so the sent line shows "Reply
        // to" with their name.
        assertTrue(app.allText().contains("Reply to Chen Jing: Thank you"));
        app.tap("rl_reply_bottom").type("soft_input_content", "Page 40 now").tap("soft_input_send");
        assertTrue(app.allText().contains("[tv_reply_detais_reply] 3"));
        // A plain tap on one's own reply offers delete; the shown count must drop from 3 to 2.
        app.tap("Page 40 now").tap(string(R.string.delete));
        assertFalse(app.allText().contains("Page 40 now"));
        assertTrue(app.allText().contains("[tv_reply_detais_reply] 2"));
        // Counts the server's replies by comment id, independently of the count shown on screen.
        int replies = 0;
        for (State.ActivityReply r : StubServer.state().activityReplies) {
            replies += r.commentId.equals("11000003") ? 1 : 0;
        }
        assertEquals(2, replies);

        // A long press on the main content shows the copy popup; the clipboard must then hold
        // exactly the comment's text.
        app.hold("tv_reply_detais_content").tap("widget_copy_popup_text");
        ClipboardManager clipboard = (ClipboardManager) AppDriver.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("I am reading Charlotte's Web.", clipboard.getText().toString());

        app.back();
        assertTrue(app.current() instanceof ActivityCommentsActivity);
        // Back on the list, the row's reply count reflects the two replies left.
        assertTrue(app.allText().contains("[tv_comment_reply_count] 2 replies"));
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** "01:05" as 65. */
    private static int seconds(String minutesAndSeconds) {
        // Expects exactly minutes and seconds: a text without a colon throws
        // ArrayIndexOutOfBoundsException, and a part that is not digits throws
        // NumberFormatException.
        String[] parts = minutesAndSeconds.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
