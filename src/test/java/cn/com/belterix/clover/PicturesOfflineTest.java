/*
 * Logs in through ClassAlbumTest's teacher helper, then stops the stub server. Opening the class
 * files and uploading a picture must both end in error toasts. After the server restarts on the
 * same port, tapping the list's load-failed row must load the first page.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** With the server gone, the class files and an upload to them say so; the list's retry loads them once it is back. */
@RunWith(RobolectricTestRunner.class)
public class PicturesOfflineTest {

    @Test
    public void listAndUploadFailWithoutTheServerAndTheRetryLoadsTheFirstPage() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver();
        app.putPicture("kite.jpg");
        ClassAlbumTest.teacher(app);
        // The server stops only after login, so only the class-file requests meet a dead server.
        StubServer.stop();
        app.tap("view_class_file_ll");
        assertTrue(app.newToasts().contains(string(R.string.ex_network_error)));
        app.tap("header_operate").tap("DCIM").tap("Camera").tap("kite.jpg").tap("file_exp_ok");
        assertTrue(app.newToasts().contains(string(R.string.class_pictures_upload_fail)));

        // Restarts on StubServer.PORT, so the app's existing server address reaches it again.
        StubServer.start(StubServer.PORT);
        app.tap(string(R.string.widget_load_failed));
        assertTrue(app.allText().contains("[file_name] Reading list.txt"));
    }
}
