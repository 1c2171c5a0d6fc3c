/*
 * Tests texts over the chat server with three users in turn in one start. teacher, send and record
 * are shared helpers. record matches the server's stored JSON body, and sendFromWeb logs a user in
 * as a second XMPP client to send messages without the app. The teacher writes to a student and to
 * a group. Logging out and back in as the student and then as teacher2 checks delivery of held
 * messages, notifications, badges and replies. The teacher then sees the read receipt and both
 * replies.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.app;
import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.com.belterix.clover.view.FleafChatView;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * Over the chat server, in one start: the teacher starts a chat with a student from
 * the "+" menu of the Messages tab and sends a text (a receipt asked), and writes to a group (one
 * message @-mentions a member picked from the group's members); the
 * student logs in, gets the text that the server held (a notification, a badge), reads it (the
 * receipt goes back) and answers; teacher2 gets the group message through the group relay and
 * answers; the teacher sees both answers and the text read.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    static AppDriver teacher(AppDriver app) {
        // Other tests share this helper. It leaves the driver on the screen that shows after the
        // two popups close, without tapping a footer tab.
        app.passIntro().logIn("teacher", "teacher123");
        return app.tap("activeness_rank_close").tap(string(R.string.sys_update_later));
    }

    static AppDriver send(AppDriver app, String text) {
        // The driver is returned so that calls can be chained, for example send(...).back().
        return app.type("widget_chat_input_content", text).tap("widget_chat_input_send");
    }

    /** The server's record of the text, or null. */
    static State.ChatRecord record(String text) {
        for (State.ChatRecord r : StubServer.state().chatRecords) {
            // The closing quote means the text must be the whole msg value. The @-mention message
            // is therefore matched as "@Chen Jing " with its trailing space.
            if (r.msg.contains("\"msg\":\"" + text + "\"")) {
                return r;
            }
        }
        return null;
    }

    /** Texts that the user sends from another device (the web), straight to the chat server. */
    static void sendFromWeb(String uid, String password, String to, String... texts) throws XMPPException {
        // This is a separate client on the local chat server. Logging in with resource "web" makes
        // the server see a second device of the same user.
        XMPPConnection web = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "im.host.example"));
        web.connect();
        web.login(uid, password, "web");
        for (String text : texts) {
            JsonObject body = new JsonObject();
            // The body takes the same JSON shape that the app's messages carry: t 0, the text, and
            // the sender's name from the server state.
            body.addProperty("t", 0);
            body.addProperty("msg", text);
            body.addProperty("userName", StubServer.state().user(uid).name);
            Message message = new Message(to + "@im.host.example", Message.Type.chat);
            message.setBody(body.toString());
            // Each message gets a fresh random id property.
            message.setProperty("id", UUID.randomUUID().toString());
            web.sendPacket(message);
        }
        web.disconnect();
    }

    @Test
    public void textsBetweenTwoUsersAndInAGroup() throws Exception {
        AppDriver.startServer();
        AppDriver app = teacher(new AppDriver());
        app.tap("widget_header_plus").tap(string(R.string.widget_menu_call)).tap("My students").tap("Grade 3 Class 1")
                .tap("Li Ming").tap("call");
        assertTrue(app.current() instanceof FleafChatView);
        send(app, "Please bring your maths book tomorrow.");
        // The sent text shows as unread until the student opens it.
        assertTrue(app.allText().contains("[chat_read_status] " + string(R.string.item_chat_message_unread)));
        State.ChatRecord sent = record("Please bring your maths book tomorrow.");
        assertEquals("101", sent.fid);
        assertEquals("103", sent.tid);
        app.back().tap("widget_footer_discover").tap("contacts_search").type("search_dialog_input", "Grade 3 teachers")
                .tap("search_item_name");
        // Typing "@" opens the member picker, and tapping Chen Jing puts the mention into the
        // input before it is sent.
        app.type("widget_chat_input_content", "@").tap("Chen Jing").tap("widget_chat_input_send");
        assertTrue(record("@Chen Jing ") != null);
        send(app, "Meeting at four in room 201.").back().tap("widget_footer_conversation");
        assertTrue(app.allText().contains("[item_conversation_title] Li Ming"));

        app.logOut().logIn("student", "student123").tap("activeness_rank_close");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean notified = false;
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // A notification counts only if its title equals have_new_pm_message with a count of
            // 1.
            notified |= string(R.string.have_new_pm_message, 1).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(notified);
        String list = app.allText();
        assertTrue(list.contains("[item_conversation_title] Wang Fang\n[item_conversation_content] Please bring your maths book tomorrow."));
        assertTrue(list.contains("[tweet_new_msg_count] 1"));
        // The group message does not appear in the student's conversation list.
        assertFalse(list.contains("Meeting at four"));
        app.tap("Wang Fang");
        assertTrue(app.allText().contains("[chat_text] Please bring your maths book tomorrow."));
        send(app, "Yes, I will. Thank you!").back();
        // Reading and answering clears the unread badge.
        assertFalse(app.allText().contains("[tweet_new_msg_count]"));

        app.logOut().logIn("teacher2", "teacher123").tap("activeness_rank_close").tap("Grade 3 teachers");
        assertTrue(app.allText().contains("[chat_name] Wang Fang\n[chat_text] Meeting at four in room 201."));
        send(app, "I will be there.").back();

        app.logOut().logIn("teacher", "teacher123");
        assertTrue(app.allText().contains("[item_conversation_content] Yes, I will. Thank you!"));
        app.tap("Li Ming");
        // The receipt that the student's reading sent back turns the status to read.
        assertTrue(app.allText().contains("[chat_read_status] " + string(R.string.item_chat_message_read)));
        assertTrue(app.allText().contains("[chat_text] Yes, I will. Thank you!"));
        app.back().tap("Grade 3 teachers");
        assertTrue(app.allText().contains("[chat_name] Chen Jing\n[chat_text] I will be there."));
    }
}
