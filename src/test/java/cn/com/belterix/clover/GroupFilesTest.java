/*
 * Works as one teacher through a class's files, a group's album and files, and the group's avatar.
 * Each upload and deletion is checked in the stub server's libFiles, album photos, forums and
 * uploads. The picture that putPicture places on the device is what every upload picks from
 * DCIM/Camera. Its byte length is the size the server must record for the upload.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.CropperActivity;
import cn.com.belterix.clover.view.GalleryView;
import cn.com.belterix.clover.view.GroupInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubs.server.State;
import stubs.server.StubServer;

/**
 * Class files and a group's album and files (upload, open in the file gallery,
 * delete), and the group's avatar cropped from a picture of the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupFilesTest {

    /**
     * Scans the stub's library files for the owner id and exact name. Returns the first match, or
     * null when there is none; the deletion asserts rely on that null.
     */
    private static State.LibFile file(long forumId, String name) {
        for (State.LibFile f : StubServer.state().libFiles) {
            if (f.forumId == forumId && f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void classFilesGroupAlbumAndFilesAndAvatar() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver();
        java.io.File kite = app.putPicture("kite.jpg");
        // Class files uploaded from this screen are stored with forumId 2001, which is the id the
        // lookups below use.
        ClassAlbumTest.teacher(app).tap("view_class_file_ll");
        assertTrue(app.allText().contains("[file_name] Reading list.txt"));
        // The file page downloads the file through the transfer queue, then opens it in another app
        app.tap("Reading list.txt").tap("btn");
        assertTrue(app.current() instanceof GalleryView && app.allText().contains("[btn] " + string(R.string.preview_title)));
        app.tap("btn");
        // Opening the file hands it to another app. The test sees this as an outside intent
        // carrying the text/plain type.
        assertTrue(app.outsideIntents().toString().contains("typ=text/plain"));
        app.back().tap("header_operate").tap("DCIM").tap("Camera").tap("kite.jpg").tap("file_exp_ok");
        assertTrue(app.allText().contains("[file_name] kite.jpg"));
        State.LibFile uploaded = file(2001, "kite.jpg");
        assertEquals(kite.length(), uploaded.size);
        app.hold("kite.jpg").tap("fox_dialog_positive");
        assertTrue(file(2001, "kite.jpg") == null);
        assertFalse(app.allText().contains("kite.jpg"));

        app.back().tap("widget_footer_discover").tap("contacts_search").type("search_dialog_input", "Grade 3 teachers")
                .tap("search_item_name").tap("widget_header_plus").tap("group_pic").tap("Teachers' outing");
        app.tap("header_operate").tap("image#1").tap("bt");
        // The album already held one photo, so adding one makes two. 12000003 is the id its photos
        // are filed under.
        assertEquals(2, ClassAlbumTest.photos(12000003).size());
        app.hold("album_picture#1").tap("fox_dialog_positive");
        assertEquals(1, ClassAlbumTest.photos(12000003).size());
        app.back().hold("Teachers' outing").tap("fox_dialog_positive");
        // Deleting the album also removes all of its photos.
        assertTrue(ClassAlbumTest.album("Teachers' outing") == null && ClassAlbumTest.photos(12000003).isEmpty());

        app.back().tap("group_file").tap("header_operate").tap("DCIM").tap("Camera").tap("kite.jpg").tap("file_exp_ok");
        // Group files are filed under 12000001, the same id the avatar check at the end looks for.
        assertTrue(file(12000001, "kite.jpg") != null && app.allText().contains("[file_name] kite.jpg"));
        app.hold("Meeting notes.txt").tap("fox_dialog_positive");
        assertTrue(file(12000001, "Meeting notes.txt") == null);

        // The group's creator picks the avatar in the device's gallery and crops it
        app.back().tap("group_avatar_layout").tap(string(R.string.from_album));
        assertTrue(app.current() instanceof CropperActivity);
        app.tap("cropper_ok");
        assertTrue(app.current() instanceof GroupInfoActivity);
        for (State.Forum forum : StubServer.state().forums) {
            // The condition holds trivially for every other forum. For forum 12000001, its avatar
            // must be a key of uploads, which means the cropped picture was uploaded.
            assertTrue(forum.id != 12000001 || StubServer.state().uploads.containsKey(forum.avatar));
        }
    }
}
