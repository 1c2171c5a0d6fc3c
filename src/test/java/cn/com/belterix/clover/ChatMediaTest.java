/*
 * Sends attachments from the teacher to Li Ming and to a group chat in one start, then logs in as
 * the student and as teacher2 to check what arrived. The attachments are a picked picture, a
 * camera photo, a voice clip, a canned phrase, a file and a recorded video, and the group chat
 * gets pictures and a file. sentTypes reads back from the stub server the "t" field of every
 * record from 101 to 103, so the message kinds are checked without depending on order. Upload and
 * album counts are read straight from the server state. The Config qualifier fixes the screen size
 * and density for the whole class.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import cn.com.belterix.clover.view.GalleryView;
import cn.com.belterix.clover.view.GroupFileView;
import cn.com.belterix.clover.view.GroupPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * In one start: the teacher sends the student a picture from the picker, a photo
 * from the camera, a voice clip, a canned phrase, a file and a recorded video (each attachment
 * uploaded, then sent over XMPP), and pictures and a file to a group chat that also go to the
 * group's album and files; the student gets them, plays the voice, downloads and opens the file and
 * views the picture; teacher2 gets the group's lines that open the album and the files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatMediaTest {

    /** The message types (t) of the records the teacher sent, in order. */
    private static List<String> sentTypes() {
        List<String> types = new ArrayList<>();
        for (State.ChatRecord r : StubServer.state().chatRecords) {
            if (r.fid.equals("101") && r.tid.equals("103")) {
                // The regex keeps the digits after "t": in the JSON body, so {"t":3,"msg":...}
                // gives "3". A body without a "t" field would be kept whole.
                types.add(r.msg.replaceAll(".*\"t\":(\\d+).*", "$1"));
            }
        }
        return types;
    }

    @Test
    public void attachmentsSentAndOpened() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver();
        // The picture is put on the device before the chat opens, so that the picker's image#1 and
        // the file browser's DCIM/Camera path find it.
        app.putPicture("kite.jpg");
        ChatTest.teacher(app).tap("widget_header_plus").tap(string(R.string.widget_menu_call)).tap("My students")
                .tap("Grade 3 Class 1").tap("Li Ming").tap("call");
        app.tap("widget_chat_input_attach").tap(string(R.string.widget_chat_input_attachments_picture))
                .tap("image#1").tap("bt");
        app.tap("widget_chat_input_attach").tap(string(R.string.widget_chat_input_attachments_camera));
        // Holding the talk button for 3200 ms records the clip that later shows as 3''. The second
        // tap on the switch returns to text input.
        app.tap("widget_chat_input_voice_switch").press("widget_chat_input_press_to_talk", 3200)
                .tap("widget_chat_input_voice_switch");
        app.tap("widget_chat_input_attach").tap(string(R.string.widget_chat_input_attachments_comment))
                .tap("Thank you for your help!").tap("widget_chat_input_send");
        app.tap("widget_chat_input_attach").tap(string(R.string.file)).tap("DCIM").tap("Camera").tap("kite.jpg")
                .tap("file_exp_ok");
        app.tap("widget_chat_input_attach").tap(string(R.string.widget_chat_input_attachments_record)).tap("button");
        // Four seconds of main-looper time pass while the video recorder runs, before it is
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        app.tap("button").tap("finish");
        // Six uploads are counted on the server after the six sends to Li Ming.
        assertEquals(6, StubServer.state().uploads.size());
        List<String> types = sentTypes();
        Collections.sort(types);
        // The types are sorted so that this check holds whatever order the server stored the
        // records in.
        assertEquals("[0, 1, 1, 2, 3, 3]", types.toString());
        assertTrue(app.allText().contains("[chat_voice_length] 3''"));

        // in a group chat the picked pictures can also go to the group's album
        app.back().tap("widget_footer_discover").tap("contacts_search").type("search_dialog_input", "Grade 3 teachers")
                .tap("search_item_name").tap("widget_chat_input_attach")
                .tap(string(R.string.widget_chat_input_attachments_picture)).tap("image#1").tap("save_option").tap("bt");
        assertTrue(app.allText().contains("[chat_file_name] " + string(R.string.album_syn_success, "Teachers' outing", 1)));
        app.tap("widget_chat_input_attach").tap(string(R.string.file)).tap("DCIM").tap("Camera").tap("kite.jpg")
                .tap("file_exp_syn").tap("file_exp_ok");
        // Counts the server's photos in album 12000003. The picture sent with save_option and the
        // file sent with file_exp_syn make two.
        int inAlbum = 0;
        for (State.Photo p : StubServer.state().photos) {
            inAlbum += p.albumId == 12000003 ? 1 : 0;
        }
        assertEquals(2, inAlbum);

        app.back().logOut().logIn("student", "student123").tap("activeness_rank_close").tap("Wang Fang");
        String chat = app.allText();
        assertTrue(chat.contains("[chat_voice_length] 3''\n[chat_text] Thank you for your help!\n[chat_file_name] kite.jpg"));
        assertTrue(chat.contains("[chat_file_name] VID_"));
        // The new-voice mark shows until the clip is played, and playing it removes the view.
        assertEquals(View.VISIBLE, app.find("image_new_voice").getVisibility());
        app.tap("chat_voice");
        assertTrue(app.find("image_new_voice") == null);
        // The first tap on the file name fetches it. The second opens it outside the app, which
        // shows as a VIEW intent with a file URI and a JPEG type.
        app.tap("kite.jpg").tap("kite.jpg");
        String opened = app.outsideIntents().toString();
        assertTrue(opened, opened.contains("act=android.intent.action.VIEW dat=file:") && opened.contains("typ=image/jpeg"));
        app.tap("chat_picture#1");
        assertTrue(app.current() instanceof GalleryView);

        // the group's other members get a line for the album's pictures and one for the files, which open them
        app.back().back().logOut().logIn("teacher2", "teacher123").closePopups().tap("widget_footer_discover")
                .tap("contacts_search").type("search_dialog_input", "Grade 3 teachers").tap("search_item_name");
        // The line that the group chat shows for the album upload opens the group's album screen.
        app.tap("Wang Fang added 1 picture(s) to the album Teachers' outing");
        assertTrue(app.current() instanceof GroupPicActivity);
        app.back().tap("Wang Fang added 1 file(s) to the group files");
        assertTrue(app.current() instanceof GroupFileView);
    }
}
