/*
 * Opens the announcements from the apps tab as the teacher through AppsTest.appsTab, then checks
 * the column list with its unread count, the detail's read statistics, a like, a reply with a
 * later plain comment, and an attachment download. Server-side effects are checked in the stub
 * State's announcementComments through comment, which finds a record by its exact content and
 * throws when none matches, so a missing record fails naming its text.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.AnnouncementMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.State;
import stubs.server.StubServer;

/** The school's announcements from the apps tab: columns with unread counts, read status, comment, like, reply, attachment. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    @Test
    public void readCommentLikeAndReplyToASchoolAnnouncement() throws Exception {
        // appsTab logs in as the given account and opens the apps tab, where the announcement
        // entry is tapped.
        AppDriver app = AppsTest.appsTab("teacher", "teacher123").tap(string(R.string.announcement_title));
        assertTrue(app.current() instanceof AnnouncementMainActivity);
        String list = app.allText();
        assertTrue(list.contains(string(R.string.announcement_column_unread, "Notices", "1")));
        assertTrue(list.contains("[item_subtitle] Chen Jing  2026-12-10 08:00"));
        // The list is filtered to the logged-in user's school, so an announcement seeded for the
        // district must not appear.
        assertFalse("the district's announcements are not the school's", list.contains("District reading contest"));

        app.tap("Winter holiday timetable");
        assertTrue(app.allText().contains("[announcement_content] School closes on 20 January"));
        // the school's five members: the author and now this teacher have read it
        assertTrue(app.allText().contains(string(R.string.announcement_statistics, 2, 3)));

        app.tap("comment_support");
        assertTrue(app.allText().contains("[comment_support] " + string(R.string.announcement_support, 2)));
        // comment_reply makes the next sent message a reply to the existing comment; the second
        // message sent after it is stored with no parentId, as a plain comment.
        app.tap("comment_reply");
        app.type("announcement_comment_input", "Yes, on Mondays").tap("announcement_comment_send");
        app.type("announcement_comment_input", "Thank you").tap("announcement_comment_send");
        State.AnnouncementComment reply = comment("Yes, on Mondays");
        assertEquals("13000131", reply.parentId);
        assertEquals("101", reply.uid);
        assertEquals(null, comment("Thank you").parentId);
        assertTrue(app.allText().contains("[comment_content] Thank you"));
        // The like given by the tap on comment_support is stored as the teacher's uid in the liked
        // comment's supporters.
        assertTrue(comment("Is the library open in the holiday?").supporters.contains("101"));

        app.tap("holiday-timetable.txt").tap(string(R.string.classfile_download));
        // After the download, the attachment dialog's button shows the preview label instead of
        // the download label.
        assertTrue("downloaded", app.allText().contains("[btn] " + string(R.string.preview_title)));
        app.back().back();
        // The column line ending right after its name shows the unread count has gone once the
        // teacher has read the announcement.
        assertTrue("read: the column's count is gone", app.allText().contains("Notices\n"));
    }

    private static State.AnnouncementComment comment(String content) {
        for (State.AnnouncementComment c : StubServer.state().announcementComments) {
            if (c.content.equals(content)) {
                return c;
            }
        }
        throw new AssertionError("no comment " + content);
    }
}
