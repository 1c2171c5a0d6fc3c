/*
 * Exercises the school and district online disks against the stub server, at a fixed screen size.
 * Teacher 101 browses folders and shares a file with colleague 106. After logging in as 106, the
 * test saves, forwards and deletes the received copy. A second test downloads a file, checks its
 * bytes and timestamp in the downloads list, opens it and deletes it in edit mode. Assertions read
 * the DiskShare records, including the saved and deleted sets that the server keeps per receiver.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.OnlineDiskActivity;
import cn.com.belterix.clover.view.OnlineDiskReceiveDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * The online disk opened from the app inbox and the apps tab; a teacher browses her folders
 * and shares a file with a remark to a colleague picked among the school's teachers, who sees it in
 * the received files, reads its details, saves, forwards and deletes it; a file downloaded through
 * the transfer queue opens and is deleted in the downloads' edit mode; the district's disk is apart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiskTest {

    /**
     * Returns the newest share on the server and throws if none exists.
     */
    private static State.DiskShare lastShare() {
        return StubServer.state().diskShares.get(StubServer.state().diskShares.size() - 1);
    }

    /**
     * Presses back until Main is showing, however deep the page stack is.
     */
    private static void toMain(AppDriver app) {
        while (!(app.current() instanceof Main)) {
            app.back();
        }
    }

    @Test
    public void shareReceiveSaveForwardAndDelete() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("teacher", "teacher123");
        // The disk notice in the app inbox opens the disk, and the shared file is listed under
        // received files.
        app.tap(string(R.string.app_notice)).tap("Chen Jing shared Staff meeting.txt with you");
        assertTrue(app.current() instanceof OnlineDiskActivity);
        assertTrue(app.tap("ll_receive_file").allText().contains("[tv_file_name] Staff meeting.txt"));

        app.back().tap("ll_all_file").tap("Lesson plans").tap("Term 1");
        assertTrue(app.allText().contains("[tv_file_name] Unit 1 plan.txt"));
        // The first breadcrumb (index 0) returns to the top folder, so files from the subfolder
        // disappear.
        String top = app.tap("ll_file_nav/0").allText();
        assertTrue(top.contains("[tv_file_name] Timetable.txt") && !top.contains("Unit 1 plan.txt"));
        // The second file's menu shares it, and the second user ticked in the class becomes the
        // receiver.
        app.tap("ll_function#2").tap(string(R.string.share_tv_texts)).tap("Grade 3 Class 1")
                .tap("cb_user_selected#2").tap("header_operate");
        // A 41-character remark is refused with the too-long toast.
        char[] longRemark = new char[41];
        Arrays.fill(longRemark, 'x');
        app.type("share_dialog_remark", new String(longRemark)).tap("share_dialog_positive");
        assertTrue(app.newToasts().contains(string(R.string.online_disk_remark_length_too_long)));
        app.type("share_dialog_remark", "For next week").tap("share_dialog_positive");
        // The share records the file's entry id, the single receiver and the accepted remark.
        State.DiskShare share = lastShare();
        assertEquals("15000005", share.entryId);
        assertEquals(Arrays.asList("106"), share.receivers);
        assertEquals("For next week", share.remark);

        toMain(app);
        app.logOut().logIn("teacher2", "teacher123").closePopups();
        app.tap("widget_footer_applications").tap("School disk").tap("ll_receive_file");
        assertTrue(app.allText().contains("[tv_file_name] Timetable.txt"));
        app.tap("ll_function#1").tap(string(R.string.online_disk_file_detail));
        assertTrue(app.current() instanceof OnlineDiskReceiveDetailActivity);
        String detail = app.allText();
        assertTrue(detail.contains("Wang Fang") && detail.contains("For next week") && detail.contains("Chen Jing"));

        // Saving copies the file to the receiver's disk, adds 106 to share.saved, and changes the
        // menu to the saved label.
        app.back().tap("ll_function#1").tap(string(R.string.online_disk_operate_save)).tap("fox_dialog_positive");
        assertTrue(share.saved.contains("106"));
        assertTrue(app.tap("ll_function#1").allText().contains(string(R.string.online_disk_operate_saved)));
        // Forwarding makes a new share from 106 to 101.
        app.back().tap("ll_function#1").tap(string(R.string.online_disk_operate_transmit)).tap("Grade 3 Class 1")
                .tap("cb_user_selected#1").tap("header_operate").tap("share_dialog_positive");
        assertEquals("106", lastShare().uid);
        assertEquals(Arrays.asList("101"), lastShare().receivers);
        // Deleting removes the file from the received list and adds 106 to share.deleted.
        app.tap("ll_function#1").tap(string(R.string.delete)).tap("fox_dialog_positive");
        assertFalse(app.allText().contains("Timetable.txt"));
        assertTrue(share.deleted.contains("106"));
        // The copy saved earlier still shows in this user's all-files list.
        assertTrue(app.back().tap("ll_all_file").allText().contains("[tv_file_name] Timetable.txt"));
    }

    @Test
    public void downloadOpenAndDeleteLocalFiles() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("teacher", "teacher123");
        // Tapping a file asks to download it, and the confirm starts the download.
        app.tap("widget_footer_applications").tap("School disk").tap("ll_all_file").tap("Timetable.txt")
                .tap("fox_dialog_positive");
        // Downloads go to a folder built from the user id and the school-disk app id.
        File file = new File(Constants.buildOnlineDiskFilePath("101", Constants.APP_ID_ONLINE_DISK_SCHOOL), "Timetable.txt");
        assertEquals("Monday: maths, English\nTuesday: science, art\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(app.outsideIntents().toString().contains("typ=text/plain"));

        // the downloads list the time a file changed on a 24-hour clock, as the disk's lists do
        assertTrue(file.setLastModified(new GregorianCalendar(2026, Calendar.DECEMBER, 14, 15, 30).getTimeInMillis()));
        assertTrue(app.back().tap("ll_download_file").allText().contains("[tv_file_time] 2026-12-14 15:30:00"));
        app.tap("Timetable.txt");
        // Opening the downloaded file fires a second outside intent; the first came right after
        // the download.
        assertEquals(2, app.outsideIntents().size());
        // header_operate enters edit mode, the first row is ticked, and tv_delete removes it both
        // on disk and from the list.
        app.tap("header_operate").tap("rb_choose#1").tap("tv_delete");
        assertFalse(file.exists() || app.allText().contains("Timetable.txt"));

        toMain(app);
        // The district disk has its own files, so the school file is absent there.
        String district = app.tap("District disk").tap("ll_all_file").allText();
        assertTrue(district.contains("[tv_file_name] District guide.txt") && !district.contains("Timetable.txt"));
    }
}
