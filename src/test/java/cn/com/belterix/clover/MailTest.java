/*
 * Drives the mail screens of two teacher accounts and checks each step against the stub server's
 * State.mails, where every holder of a mail has a separate copy. mail finds a copy by its owner
 * and subject. The tests keep the returned object and read its fields after later taps, so the
 * server has to update that same object. The first test sends a mail from one account, then logs
 * out and in as the receiver to read, star, mark and delete it. The second test saves a district
 * mail as a draft and sends it later.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * Mail between the two teachers, from the apps tab: a mail written with a file to a receiver of
 * the school, and a district mail kept as a draft with a file (one of two, the other taken off), then sent; the receiver's folders, counts and
 * the mail: read, the file opened, starred and unstarred, marked unread, deleted, deleted for good;
 * the read receipt of a group mail that asked for one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MailTest {

    /** The copy of the mail with that subject the user holds. */
    private static State.Mail mail(String owner, String subject) {
        // Returns the first copy that matches both owner and subject, or null; if one owner had
        // two mails with the same subject, the later copy would never be returned.
        for (State.Mail mail : StubServer.state().mails) {
            if (mail.owner.equals(owner) && mail.subject.equals(subject)) {
                return mail;
            }
        }
        return null;
    }

    @Test
    public void aReceiptAndAMailWithAFileAreReadStarredMarkedUnreadAndDeletedByTheReceiver() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("teacher", "teacher123");
        // The picture is put on the device before the attachment picker is opened, so DCIM/Camera
        // lists it there.
        app.putPicture("sports.jpg");
        app.tap("widget_footer_applications").tap("Mail");
        // A folder's name and its count are adjacent lines in allText, so the pair is matched as a
        // whole to tie the count to that folder.
        assertTrue(app.allText().contains("[mail_folder_name] Group mail\n[mail_folder_count] 1"));
        app.tap(string(R.string.mail_groupbox)).tap("Sports day helpers");
        assertTrue(app.allText().contains("[mail_detail_receivers] To: Grade 3 Class 1"));
        app.tap("fox_dialog_positive").back().back();

        app.tap(string(R.string.mail_write)).tap(string(R.string.mail_send));
        // Sending with no receiver is refused with a toast before any receiver is picked.
        assertTrue(app.newToasts().contains(string(R.string.mail_no_receiver)));
        app.tap("mail_send_receivers").tap("Friends").tap("cb_user_selected").tap(string(R.string.mail_select_receiver_completed));
        app.type("mail_send_subject", "Timetable").type("mail_send_content", "The new timetable is attached.");
        app.tap("mail_send_add_attach").tap("DCIM").tap("Camera").tap("sports.jpg").tap("file_exp_ok");
        app.tap(string(R.string.mail_send));
        assertTrue(app.newToasts().contains(string(R.string.mail_send_success)));
        assertTrue(app.tap(string(R.string.mail_sendbox)).allText().contains("[tv_mail_title] Chen Jing"));
        // The receiver's copy is owned by 106; the attached file is checked through the server's
        // uploads map, using the id kept on the mail.
        State.Mail mail = mail("106", "Timetable");
        assertEquals("inbox", mail.folder);
        assertEquals("sports.jpg", StubServer.state().uploads.get(mail.files.get(0)).name);

        app.back().back().logOut().logIn("teacher2", "teacher123");
        app.closePopups();
        app.tap("widget_footer_applications").tap("Mail");
        // Inbox shows 2 unread here and 1 after the mail has been read; the read receipt for the
        // group mail is among them.
        assertTrue(app.allText().contains("[mail_folder_name] Inbox\n[mail_folder_count] 2"));
        assertTrue("the read receipt", app.tap(string(R.string.mail_inbox)).allText().contains("Read: Sports day helpers"));
        app.tap("Timetable");
        assertTrue(app.allText().contains("[mail_detail_sender] From: Wang Fang\n[mail_detail_receivers] To: Chen Jing"));
        assertEquals(1, mail.readed);
        app.tap("iv_file_icon");
        // Opening the file hands it to another app; the newest outside intent carries the MIME
        // type, which shows that the jpg kept its type.
        assertTrue(app.outsideIntents().get(app.outsideIntents().size() - 1).contains("typ=image/jpeg"));

        app.back().tap("iv_mail_star");
        assertEquals(1, mail.star);
        app.back();
        assertTrue("one read", app.allText().contains("[mail_folder_name] Inbox\n[mail_folder_count] 1"));
        // Unstarring from the star folder takes the mail off that list at once, as the next
        // assertion checks.
        app.tap(string(R.string.mail_star)).tap("iv_mail_star");
        assertEquals(0, mail.star);
        assertFalse(app.allText().contains("Timetable"));

        // In edit mode, tapping a row selects it instead of opening it, so the mark-unread action
        // applies to the selected mail.
        app.back().tap(string(R.string.mail_inbox)).tap(string(R.string.mail_edit)).tap("Timetable")
                .tap(string(R.string.mail_mark_unread));
        assertEquals(0, mail.readed);
        app.tap("Timetable").tap(string(R.string.delete));
        assertTrue(mail.deleted);
        // Deleting from the garbage box removes the receiver's copy from the server's list, while
        // the sender's copy stays, as the next line checks.
        app.back().tap(string(R.string.mail_garbagebox)).tap("Timetable").tap(string(R.string.delete));
        assertFalse(StubServer.state().mails.contains(mail));
        assertTrue("the sender keeps his", mail("101", "Timetable") != null);
    }

    @Test
    public void aDistrictMailIsKeptAsADraftThenSent() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("teacher", "teacher123");
        // District mail picks receivers by school first; the middle school's list does not include
        // the primary school's class.
        app.tap("widget_footer_applications").tap("District mail").tap(string(R.string.mail_write)).tap("mail_send_receivers");
        app.tap("tv_mail_select_school").tap("Clover Middle School");
        assertFalse(app.allText().contains("Grade 3 Class 1"));
        app.tap("tv_mail_select_school").tap("Clover Primary School").tap("Grade 3 Class 1").tap("cb_user_selected#2")
                .tap(string(R.string.mail_select_receiver_completed));
        assertTrue(app.allText().contains("[mail_send_receivers] Chen Jing(Clover Primary School)"));
        app.putPicture("list.jpg");
        app.putPicture("poster.jpg");
        app.tap("mail_send_add_attach").tap("DCIM").tap("Camera").tap("list.jpg").tap("poster.jpg").tap("file_exp_ok");
        // Holding the first file icon shows its delete button; list.jpg is taken off, which leaves
        // poster.jpg as the draft's only file.
        app.hold("iv_file_icon").tap("iv_file_delete");
        app.type("mail_send_subject", "Reading month").tap(string(R.string.mail_save_draft));
        State.Mail draft = mail("101", "Reading month");
        assertEquals("draftbox", draft.folder);
        assertTrue(draft.cloud);
        assertEquals("poster.jpg", StubServer.state().uploads.get(draft.files.get(0)).name);

        app.tap(string(R.string.mail_draftbox)).tap("Reading month").tap(string(R.string.mail_edit))
                .type("mail_send_content", "Please send your reading lists.").tap(string(R.string.mail_send));
        // Sending the draft removes the draft copy from the server and gives the sender a sendbox
        // copy and the receiver a copy with the new content.
        assertFalse(StubServer.state().mails.contains(draft));
        assertEquals("sendbox", mail("101", "Reading month").folder);
        assertTrue(mail("106", "Reading month").cloud);
        assertEquals("Please send your reading lists.", mail("106", "Reading month").message);
        // The receiver's file ids equal the draft's, so the file uploaded for the draft is sent as
        // it is and not uploaded again.
        assertEquals("the draft's file goes", draft.files, mail("106", "Reading month").files);
        assertTrue("the draft has gone from the list", app.allText().contains("[empty_view]"));
    }
}
