/*
 * Tests the class album and the single-select picture picker against the stub server. photos and
 * album look up the server state directly, so each UI step is checked against what the server
 * stored. The test creates an album with an upload setting, uploads two device pictures through
 * the multi-select picker, views one in the gallery, deletes one, renames the album and deletes
 * it. It then uses the picker in single-select mode to set an activity's cover.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.com.belterix.clover.view.ClassPictureView;
import cn.com.belterix.clover.view.CreateActivityActivity;
import cn.com.belterix.clover.view.GalleryView;
import cn.com.belterix.clover.view.PictureAlbumView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/** A class album filled with the multi-select picker and shown in the gallery; a single pick for a cover. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumTest {

    /** Logs the seed teacher in and opens the Me tab. */
    static AppDriver teacher(AppDriver app) {
        // The popups are closed before the Me footer tab is tapped.
        return app.passIntro().logIn("teacher", "teacher123").tap("activeness_rank_close")
                .tap(string(R.string.sys_update_later)).tap("widget_footer_me");
    }

    static List<State.Photo> photos(long albumId) {
        // The result is an empty list if the album has no photos or does not exist.
        List<State.Photo> list = new ArrayList<>();
        for (State.Photo p : StubServer.state().photos) {
            if (p.albumId == albumId) {
                list.add(p);
            }
        }
        return list;
    }

    static State.Album album(String name) {
        // The first album with that exact name is returned, or null if there is none.
        for (State.Album a : StubServer.state().albums) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** Create a class album for its creator's uploads, upload two of the device's pictures, view, delete one, rename (the setting stays) and delete the album. */
    @Test
    public void classAlbum() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver();
        app.putPicture("swing.jpg");
        app.putPicture("slide.jpg");
        teacher(app).tap("view_class_album_ll");
        assertTrue(app.current() instanceof ClassPictureView);
        assertTrue(app.allText().contains("[item_title] Autumn trip"));

        // only its creator uploads to it
        app.tap("header_operate").type("album_name", "Sports day").tap("album_power").tap(string(R.string.confirm));
        State.Album album = album("Sports day");
        assertEquals("2001", album.classId);
        assertEquals("0", album.power);
        // Two pictures are picked and bt confirms them, which uploads both to the new album.
        app.tap("Sports day").tap("header_operate").tap("image#1").tap("image#2").tap("bt");
        assertTrue(app.current() instanceof PictureAlbumView);
        assertEquals(2, photos(album.id).size());
        assertTrue(app.newToasts().contains(string(R.string.class_pictures_upload_suc)));

        app.tap("album_picture#2");
        assertTrue(app.current() instanceof GalleryView);
        // The header shows position/total, so opening the second of two pictures gives 2/2.
        assertTrue(app.allText().contains("[header_title] 2/2"));
        // Holding the first picture and confirming deletes it on the server.
        app.back().hold("album_picture#1").tap("fox_dialog_positive");
        assertEquals(1, photos(album.id).size());

        app.back().hold("Sports day").tap(string(R.string.album_edit)).type("album_name", "Sports week")
                .tap(string(R.string.confirm));
        assertTrue(app.allText().contains("[item_title] Sports week"));
        // album is still the server's record, so this shows that the rename kept the upload
        // setting.
        assertEquals("0", album.power);
        app.hold("Sports week").tap(string(R.string.delete)).tap("fox_dialog_positive");
        // Deleting the album also removes its photos from the server.
        assertTrue(album("Sports week") == null && photos(album.id).isEmpty());
        assertFalse(app.allText().contains("Sports week"));

        // Single select: an activity's cover takes the one picture picked last
        app.back().tap("widget_footer_applications").tap("Activities").tap("widget_header_plus");
        ImageView cover = (ImageView) app.find("iv_create_activity_cover");
        Drawable placeholder = cover.getDrawable();
        // The second takePicOps entry opens the picker for the cover.
        app.tap("iv_create_activity_cover").tap(AppDriver.app().getResources().getStringArray(R.array.takePicOps)[1]).tap("image#1").tap("image#2");
        // In single-select mode, picking image#2 clears image#1.
        assertFalse(app.find("isselected#1").isSelected());
        assertTrue(app.find("isselected#2").isSelected());
        app.tap("bt");
        assertTrue(app.current() instanceof CreateActivityActivity);
        // Confirming replaces the cover's placeholder drawable with the picked picture.
        assertNotSame(placeholder, cover.getDrawable());
    }
}
