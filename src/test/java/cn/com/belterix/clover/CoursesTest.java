/*
 * Covers book and course screens against the stub server: textbook unit choice for a homework, the
 * book corner's lessons, parent courses with file downloads, and the growth record by year. Each
 * test starts the server, logs in or registers, and walks the screens by view ids and labels. It
 * checks the rendered text, the files written under Constants paths, and the outside intents that
 * open files. The parent test registers a new parent, because the seed parent cannot log in.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.BookChooseActivity;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.HomeWorkAddActivity;
import cn.com.belterix.clover.view.ParentCourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;

/** Textbooks and the book corner, courses and course resources, the growth record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoursesTest {

    /**
     * A homework's textbook unit: the books by grade, volume and edition (a grade picked again shows
     * all its volumes), a book's unit sent back to the homework.
     */
    @Test
    public void teacherChoosesAUnitByGradeVolumeAndEdition() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("teacher", "teacher123").tap("widget_header_plus")
                .tap(string(R.string.widget_menu_homework)).tap("hw_add_read_unit");
        assertTrue(app.current() instanceof BookChooseActivity);
        assertTrue(app.allText().contains("[books_book_name] English 4A"));
        // Grade plus volume narrows the list to that one volume's book.
        app.tap("tv_filter_grade").tap("Grade 3").tap("tv_filter_volumn").tap("Volume 2");
        String shown = app.allText();
        assertTrue(shown.contains("[books_book_name] English 3B") && !shown.contains("English 3A"));
        // Picking a grade again resets the volume filter to all volumes, so only that grade's
        // books show.
        app.tap("tv_filter_grade").tap("Grade 4");
        shown = app.allText();
        assertTrue(shown.contains("[tv_filter_volumn] " + string(R.string.book_filter_all_volumn)));
        assertTrue(shown.contains("[books_book_name] English 4A") && !shown.contains("English 3B"));
        app.tap("tv_filter_grade").tap("Grade 3").tap("tv_filter_volumn").tap("Volume 1")
                .tap("tv_filter_edition").tap("Sunrise Press");
        shown = app.allText();
        assertTrue(shown.contains("[books_book_name] Sunrise English 3A") && !shown.contains("[books_book_name] English 3A"));
        // Picking a unit and confirming returns to the homework form, whose field shows "book -
        // unit".
        app.tap("Sunrise English 3A").tap("Unit 1 Good morning").tap("header_operate");
        assertTrue(app.current() instanceof HomeWorkAddActivity);
        assertTrue(app.allText().contains("[hw_add_read_unit] Sunrise English 3A - Unit 1 Good morning"));
    }

    /** The book corner: a book's learning progress, notice, units and lessons; a lesson's text. */
    @Test
    public void studentOpensALessonInTheBookCorner() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("student", "student123").tap("widget_footer_applications")
                .tap("Book corner").tap("English 3B");
        String shown = app.allText();
        // The progress line is book_progress formatted with 1 and 2, and the book's notice and its
        // units and lessons follow.
        assertTrue(shown.contains("[tv_des_info] " + string(R.string.book_progress, 1, 2)));
        assertTrue(shown.contains("[tv_content] Read one lesson a day."));
        assertTrue(shown.contains("[tv_name] Unit 1 My school") && shown.contains("[tv_name] Lesson 1 Our classroom"));
        app.tap("Lesson 2 The library");
        assertTrue(app.current() instanceof FleafWebView);
        // The lesson opens in the web view, and its page must hold the lesson text.
        assertTrue(AppsTest.page(app).contains("The library has many books."));
    }

    /**
     * Parent courses, on a parent's apps tab only (a parent registers: this app refuses the seed
     * parent at login): the school's courses, filtered by subject, a course's files; a file is
     * downloaded and opened, an online document opens in the web view.
     */
    @Test
    public void newParentDownloadsAndOpensTheFilesOfACourse() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("student", "student123").logOut().tap("login_register")
                .tap("regist_role_parent").type("regist_mobile", "13900000016").tap("regist_get_captcha");
        // The captcha is read from the stub server's captchas map, keyed by the mobile number it
        // was sent to.
        app.type("regist_captcha", StubServer.state().captchas.get("13900000016")).type("regist_password", "pass1234")
                .tap("regist_submit").type("perfect_info_name", "Sun Li").tap("perfect_info_school_legend");
        // The school search is submitted with the enter key before the result can be tapped.
        app.type("widget_search_input", "Primary").enter("widget_search_input").tap("Clover Primary School")
                .tap("perfect_info_submit").tap("relation_father").closePopups();
        app.tap("widget_footer_applications").tap(string(R.string.header_course_student));
        assertTrue(app.current() instanceof ParentCourseActivity);
        String shown = app.allText();
        // The name and teacher views are adjacent, so allText prints them on consecutive lines.
        assertTrue(shown.contains("[tv_name] Reading with your child\n[tv_content] Chen Jing"));
        assertTrue(shown.contains("[tv_name] Maths at home"));
        // The subject filter is applied with the header confirm, after which only that subject's
        // courses remain.
        app.tap("header_operate").tap("English").tap("widget_header_tweet_text_operate");
        shown = app.allText();
        assertTrue(shown.contains("[tv_filter] English\n") && !shown.contains("Maths at home"));

        app.tap("Reading with your child");
        // Before download, the file row shows name, time and a download button. Files of other
        // courses are not listed.
        assertTrue(app.allText().contains("[tv_file_name] Reading tips.txt\n[tv_file_time] 2026-11-20 09:00\n[btn_load] "
                + string(R.string.classfile_download)));
        assertFalse(app.allText().contains("Times tables"));
        app.tap(string(R.string.classfile_download));
        // The download is written under Constants.buildFilePath with this exact file name and
        // content.
        File file = new File(Constants.buildFilePath(), "16200013.txt");
        assertEquals("Read together for ten minutes a day.\nAsk what happens next.\n", Files.readString(file.toPath()));
        // After download the app opens the file through an outside text/plain intent, so the
        // newest intent is checked.
        assertTrue(app.outsideIntents().get(app.outsideIntents().size() - 1).contains("typ=text/plain"));
        // Once the file is downloaded, its button no longer offers download.
        assertFalse(app.allText().contains("[btn_load] " + string(R.string.classfile_download)));
        // The second entry is an online document and opens in the web view rather than
        // downloading.
        app.tap("btn_load#2");
        assertTrue(app.current() instanceof FleafWebView);
        assertTrue(AppsTest.page(app).contains("Read it slowly, with voices."));
    }

    /** The student's apps tab shows the growth record: the latest year's records, then another year's. */
    @Test
    public void studentReadsTheGrowthRecordByYear() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("student", "student123").tap("widget_footer_applications")
                .tap(string(R.string.Growth_record));
        assertTrue(app.current() instanceof GrowthRecordActivity);
        String shown = app.allText();
        // The header shows the latest year, and only that year's records are listed. Picking
        // another year from the header menu swaps both.
        assertTrue(shown.contains("[widget_header_tweet_text_operate] 2026"));
        assertTrue(shown.contains("[tv_name] Reading star") && shown.contains("[tv_name] New class monitor"));
        assertFalse(shown.contains("Sports day"));
        app.tap("widget_header_tweet_text_operate").tap("2025");
        shown = app.allText();
        assertTrue(shown.contains("[widget_header_tweet_text_operate] 2025"));
        assertTrue(shown.contains("[tv_name] Sports day") && !shown.contains("Reading star"));
    }
}
