/*
 * Drives the app under Robolectric against the stub server through one class-feed flow. The
 * teacher posts a note while the school config forbids notes, then posts a picture note, and
 * resends the refused note from the feed. A student then likes a note, opens its likers, comments,
 * and replies to the comment. Assertions check both the server's recorded tweets, likers and
 * comments and the text that allText renders. All data lives in the static StubServer state, so
 * startServer must run before the driver is built, and config flags flipped between taps take
 * effect on the next request.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.LikeUserView;
import cn.com.belterix.clover.view.TweetCommentView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/** The class feed, from the start over the stubs and prosody. */
@RunWith(RobolectricTestRunner.class)
public class ClassFeedTest {

    /**
     * Goes from the intro through login to the main screen. It closes the activeness-rank popup
     * and then defers the system-update prompt, in that order, and returns the same driver for
     * chaining.
     */
    private static AppDriver teacher(AppDriver app) {
        return app.passIntro().logIn("teacher", "teacher123").tap("activeness_rank_close")
                .tap(string(R.string.sys_update_later));
    }

    /**
     * Reads the newest tweet the stub server has recorded. It throws on an empty list, so call it
     * only after a post has reached the server.
     */
    private static State.Tweet lastTweet() {
        List<State.Tweet> tweets = StubServer.state().tweets;
        return tweets.get(tweets.size() - 1);
    }

    /**
     * The teacher's first note is refused (the school allows no notes for a while) and the second,
     * with a picture, goes out; in the feed the refused one waits on top and is sent again with a
     * tap. The teacher logs out; the student finds both notes with the picture, likes one, sees
     * who liked it, comments and answers the comment.
     */
    @Test
    public void teacherPublishesNotesAndStudentLikesAndComments() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver();
        app.putPicture("trip.jpg");
        // Sending with no text is refused with a toast before anything is typed.
        teacher(app).tap("widget_header_plus").tap(string(R.string.widget_menu_eassy)).tap("widget_header_tweet_text_operate");
        assertTrue(app.newToasts().contains(string(R.string.content_can_not_null)));
        // configs is the live JsonObject in server state. Setting publishEssay to false makes the
        // next send fail, and setting it back to true before the second post lets that post
        // through.
        JsonObject configs = StubServer.state().school("1001").configs;
        configs.addProperty("publishEssay", false);
        app.type("note_pub_words", "Bring water").tap("widget_header_tweet_text_operate");
        configs.addProperty("publishEssay", true);
        app.tap("widget_header_plus").tap(string(R.string.widget_menu_eassy))
                .type("note_pub_words", "Spring trip tomorrow").tap("item_grida_image")
                .tap(string(R.string.from_album)).tap("image#1").tap("bt").tap("widget_header_tweet_text_operate");
        // The refused note never reached the server, so the newest tweet here is the picture note.
        // It is kept in note because resending the refused note later makes that one the newest.
        State.Tweet note = lastTweet();
        assertEquals("Spring trip tomorrow", note.words);
        assertEquals(1, note.pictures.size());

        app.tap(string(R.string.view_title_class_ring));
        String feed = app.allText();
        assertTrue(feed.contains("[tv_tweet_words] Bring water"));
        assertTrue(feed.contains("[tv_tweet_state] " + string(R.string.tweet_send_failed)));
        // Tapping the failed note resends it: it becomes the server's newest tweet and the failed
        // label goes away.
        app.tap("Bring water");
        assertEquals("Bring water", lastTweet().words);
        assertTrue(!app.allText().contains(string(R.string.tweet_send_failed)));
        app.back().logOut().logIn("student", "student123").tap("activeness_rank_close");

        app.tap(string(R.string.view_title_class_ring));
        feed = app.allText();
        assertTrue(feed.contains("[tv_tweet_name] Wang Fang"));
        // The resent note is newer on the server, so it is listed above the picture note.
        assertTrue(feed.indexOf("Bring water") < feed.indexOf("Spring trip tomorrow"));
        assertNotNull(app.find("ll_tweet_pictures"));
        // With that order, the second like control belongs to the picture note, as note.likers
        // confirms below.
        app.tap("tv_tweet_like#2");
        assertTrue(app.allText().contains("[tv_tweet_like] " + string(R.string.tweet_liked, 1)));
        // The liker stored on the note object is the id of the logged-in student.
        assertEquals(List.of("103"), note.likers);
        app.tap("tv_tweet_likers");
        assertTrue(app.current() instanceof LikeUserView);
        assertTrue(app.allText().contains("Li Ming"));

        app.back().tap("Spring trip tomorrow");
        assertTrue(app.current() instanceof TweetCommentView);
        app.tap("tv_tweet_write_comment").type("soft_input_content", "Can parents come?").tap("soft_input_send");
        // Tapping the existing comment puts the input in reply mode, so the second comment carries
        // the first one's id as replyId.
        app.tap("tv_tweet_comment_content").type("soft_input_content", "I will ask").tap("soft_input_send");
        List<State.Comment> comments = StubServer.state().comments;
        assertEquals(2, comments.size());
        assertEquals(note.id, comments.get(0).tweetId);
        assertEquals(comments.get(0).id, comments.get(1).replyId);
        String detail = app.allText();
        assertTrue(detail.contains("[tv_tweet_comments] " + string(R.string.tweet_comment_count, 2)));
        assertTrue(detail.contains("Li Ming: " + string(R.string.item_tweet_comment_reply_content, "Li Ming", "I will ask")));
    }
}
