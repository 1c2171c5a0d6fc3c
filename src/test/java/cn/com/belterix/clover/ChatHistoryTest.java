/*
 * Runs one app start in which each step depends on the last. openChat reaches Li Ming's chat
 * through the "+" menu, and backToMain presses back until Main is on top. The two texts sent and
 * the forward fill the server's chat records. The history screen, the restore after deleting the
 * conversation and the later login sync all read those records back. The main looper is idled by
 * hand so that Main's periodic check of the chat login can run the sync.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import stubs.server.State;

/**
 * In one start: the teacher forwards a message to teacher2, browses
 * and searches the chat history, deletes the conversation and gets it back from the server's last
 * seven days; a message the teacher sends from another device (the web) reaches the phone through
 * the history sync at the next login; the history of another chat syncs the seed records.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    private static AppDriver openChat(AppDriver app) {
        return app.tap("widget_header_plus").tap(string(R.string.widget_menu_call)).tap("My students")
                .tap("Grade 3 Class 1").tap("Li Ming").tap("call");
    }

    private static AppDriver backToMain(AppDriver app) {
        // The number of backs is capped at six so that the loop ends even if Main never comes on
        // top.
        for (int i = 0; i < 6 && !(app.current() instanceof Main); i++) {
            app.back();
        }
        return app;
    }

    @Test
    public void forwardHistorySearchDeleteRestoreAndSync() throws Exception {
        AppDriver.startServer();
        AppDriver app = openChat(ChatTest.teacher(new AppDriver()));
        ChatTest.send(app, "Please bring your maths book tomorrow.");
        ChatTest.send(app, "And your ruler.");

        app.hold("And your ruler.").tap(string(R.string.chat_operate_transmit)).tap("Colleagues").tap("Chen Jing");
        // Reading the toasts here drains earlier ones, so the next newToasts holds only the
        // forward's result.
        app.newToasts();
        app.tap("fox_dialog_positive");
        assertEquals("[" + string(R.string.chat_operate_transmit_success) + "]", app.newToasts().toString());
        assertTrue(app.current() instanceof FleafChatView);
        State.ChatRecord forwarded = null;
        // The last record addressed to "106" is kept. If there is none, forwarded stays null and
        // the next line throws.
        for (State.ChatRecord r : stubs.server.StubServer.state().chatRecords) {
            if (r.tid.equals("106")) {
                forwarded = r;
            }
        }
        assertTrue(forwarded.msg.contains("And your ruler."));

        app.tap("widget_header_plus").tap("chatRecordTv");
        assertTrue(app.allText().contains("[chat_text] Please bring your maths book tomorrow.\n[chat_text] And your ruler."));
        // The keyword is typed into the search box and submitted with enter.
        app.tap("et_search_keyword").type("search_list_input", "ruler").enter("search_list_input");
        assertTrue(app.allText().contains("[item_conversation_content] And your ruler."));
        // Only the message that matches "ruler" is listed in the search results.
        assertFalse(app.allText().contains("[item_conversation_content] Please bring"));
        app.tap("item_conversation_content");
        assertTrue(app.allText().contains("[chat_text] And your ruler."));

        backToMain(app).hold("Li Ming").tap(string(R.string.view_conversation_delete));
        assertFalse(app.allText().contains("Li Ming"));
        openChat(app);
        assertFalse(app.allText().contains("[chat_text]"));
        // header_operate on the history screen brings the conversation back from the server, and
        // the two backs return to the chat.
        app.tap("widget_header_plus").tap("chatRecordTv").tap("header_operate").back().back();
        assertTrue(app.current() instanceof FleafChatView);
        // After the restore, a read-status line sits between the two texts.
        assertTrue(app.allText().contains("[chat_text] Please bring your maths book tomorrow.\n[chat_read_status] "
                + string(R.string.item_chat_message_unread) + "\n[chat_text] And your ruler."));

        backToMain(app).logOut();
        // This message is sent while the phone is logged out, so only the history sync at the next
        // login can bring it in.
        ChatTest.sendFromWeb("101", "teacher123", "103", "The trip starts at eight.");
        app.logIn("teacher", "teacher123");
        // Main looks at the chat login every 20 s and syncs once it is in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        // settle lets the work that the idled looper started finish before the texts are read.
        List<String> texts = app.settle().texts();
        assertTrue(texts.toString(), texts.contains("[item_conversation_content] The trip starts at eight."));
        app.tap("Li Ming");
        assertTrue(app.allText().contains("[chat_text] And your ruler.\n[chat_text] The trip starts at eight."));

        // the seed records with Li Hua, two days old, are within the seven days that the sync fetches
        backToMain(app).tap("widget_header_plus").tap(string(R.string.widget_menu_call)).tap("Parents").tap("Grade 3 Class 1")
                .tap("Li Hua").tap("call").tap("widget_header_plus").tap("chatRecordTv").tap("header_operate");
        // This chat was never opened on this phone, so these two lines can only come from the
        // synced history.
        assertTrue(app.allText().contains("[chat_text] Li Ming did well in today's maths test.\n[chat_text] Thank you, Ms Wang!"));
    }
}
