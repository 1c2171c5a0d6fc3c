/*
 * Runs one session in which the teacher publishes a class notice with a vote and a group notice,
 * then the student, teacher2 and the teacher log in in turn to read, vote and follow up.
 * Assertions check both the UI text and the stub State. The notice's Tweet object is fetched once,
 * right after publishing, and read again later, so it reflects the readers and voters that the
 * later sessions record. Each account's checks depend on what an earlier session published or
 * recorded, so the blocks cannot be reordered.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.GroupNoticeActivity;
import cn.com.belterix.clover.view.fragment.NoticeVoteItemDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/** Class and group notices and votes, from the start over the stubs and prosody. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * The teacher publishes a class notice with a vote and a group notice, and logs out. The
     * student reads the notice and votes (once: a second vote is refused), and sees who chose the
     * answer; teacher2 reads the group notice from the group's chat; the teacher sees who read the
     * class notice, class by class, and reminds those who have not.
     */
    @Test
    public void noticeWithVoteIsReadVotedAndFollowedUp() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher", "teacher123").tap("activeness_rank_close")
                .tap(string(R.string.sys_update_later));
        // Opens the class-notice editor from the plus menu and fills in the title and body.
        app.tap("widget_header_plus").tap(string(R.string.widget_menu_class_notice))
                .type("notice_pub_title", "Sports day").type("notice_pub_words", "Sports day is on Friday.")
                .tap("widget_header_tweet_text_operate");
        // The first publish has no receivers yet, so it is expected to be refused with a toast.
        assertTrue(app.newToasts().contains(string(R.string.notice_pub_need_receivers)));
        // a class ticked in a picker that is then cancelled is no receiver
        app.tap("notice_pub_receivers").tap("Grade 3 Class 2").back();
        // Only Class 1 is confirmed. The vote gets a single option so that the publish is refused
        // until a second option is typed.
        app.tap("notice_pub_receivers").tap("Grade 3 Class 1").tap(string(R.string.confirm)).tap("notice_pub_vote")
                .type("notice_pub_vote_title", "Which event?").type("option_edit#1", "Running")
                .tap("widget_header_tweet_text_operate");
        assertTrue(app.newToasts().contains(string(R.string.notice_pub_need_vote)));
        app.type("option_edit#2", "Jumping").tap("widget_header_tweet_text_operate");
        List<State.Tweet> tweets = StubServer.state().tweets;
        // The notice just published is the newest entry in state.tweets.
        State.Tweet notice = tweets.get(tweets.size() - 1);
        // Only "2001" is listed, the one confirmed class, so the cancelled Class 2 tick was
        // dropped.
        assertEquals(List.of("2001"), notice.classIds);
        assertEquals(2, notice.vote.answers.size());

        // Finds the teachers' group by contact search, opens it, and publishes a group notice
        // through the group's plus menu.
        app.tap("widget_footer_discover").tap("contacts_search").type("search_dialog_input", "Grade 3 teachers")
                .tap("search_item_name").tap("widget_header_plus").tap("group_notice")
                .tap("widget_header_tweet_text_operate").type("et_group_notice_title", "Meeting")
                .type("et_group_notice_words", "Friday at 3").tap("widget_header_tweet_text_operate");
        assertTrue(app.newToasts().contains(string(R.string.group_notice_pub_success)));
        assertTrue(app.allText().contains("[tv_tweet_title] Meeting"));
        // Backs out of three screens and goes to the Messages tab before logging out.
        app.back().back().back().tap("widget_footer_conversation").logOut();

        app.logIn("student", "student123").tap("activeness_rank_close").tap(string(R.string.notification));
        assertTrue(app.allText().contains("[tv_notice_title] Sports day"));
        app.tap("tv_notice_title");
        // Opening the notice records the student's id "103" among its readers.
        assertTrue(notice.readers.contains("103"));
        app.tap("tv_notice_vote");
        // Voting with nothing chosen is refused with a prompt.
        assertTrue(app.newToasts().contains(string(R.string.notice_vote_choose)));
        app.tap("Running").tap("tv_notice_vote");
        // Expects the count string formatted with 1, the student's own vote.
        assertTrue(app.allText().contains("[tv_notice_answer_count] " + string(R.string.notice_vote_count, 1)));
        app.tap("Jumping").tap("tv_notice_vote");
        // A second vote for the other answer is refused. The voter lists show that the first vote
        // stayed on answer 0 and that answer 1 got nothing.
        assertTrue(app.newToasts().contains("You have voted already"));
        assertEquals(List.of("103"), notice.vote.answers.get(0).voters);
        assertTrue(notice.vote.answers.get(1).voters.isEmpty());
        app.tap("tv_notice_answer_count");
        assertTrue(app.current() instanceof NoticeVoteItemDetailActivity);
        assertTrue(app.allText().contains("[tv_name] Li Ming"));
        app.back().logOut();

        // teacher2 opens the group's chat and then the message row announcing the notice.
        app.logIn("teacher2", "teacher123").tap("activeness_rank_close").tap("Grade 3 teachers")
                .tap("Wang Fang published a notice: Meeting");
        assertTrue(app.current() instanceof GroupNoticeActivity);
        assertTrue(app.allText().contains("[tv_tweet_words] Friday at 3"));
        // find() returns null here: teacher2, who did not publish the notice, gets no write-notice
        // entry on this screen.
        assertNull(app.find(string(R.string.group_notice_write)));
        app.back().back().logOut();

        app.logIn("teacher", "teacher123").tap(string(R.string.notification))
                .tap("tv_notice_title").tap("tv_notice_read_classes");
        String read = app.allText();
        // Expects Class 1 formatted with 1 reader out of 3, and the two students who have not read
        // it named.
        assertTrue(read.contains(string(R.string.notice_read_class, "Grade 3 Class 1", 1, 3)));
        assertTrue(read.contains(string(R.string.notice_unread_names, "Li Hua, Chen Jing")));
        // Closes the dialog with confirm, then sends a reminder to those who have not read the
        // notice.
        app.tap(string(R.string.confirm)).tap("tv_notice_remind");
        assertTrue(app.newToasts().contains(string(R.string.notice_remind_sent)));
    }
}
