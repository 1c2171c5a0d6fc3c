package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.BookChooseActivity;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.HomeWorkAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** K2, K3, K8: textbooks and the book corner, courses and course resources, the growth record. */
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
        app.tap("tv_filter_grade").tap("Grade 3").tap("tv_filter_volumn").tap("Volume 2");
        String shown = app.allText();
        assertTrue(shown.contains("[books_book_name] English 3B") && !shown.contains("English 3A"));
        app.tap("tv_filter_grade").tap("Grade 4");
        shown = app.allText();
        assertTrue(shown.contains("[tv_filter_volumn] " + string(R.string.book_filter_all_volumn)));
        assertTrue(shown.contains("[books_book_name] English 4A") && !shown.contains("English 3B"));
        app.tap("tv_filter_grade").tap("Grade 3").tap("tv_filter_volumn").tap("Volume 1")
                .tap("tv_filter_edition").tap("Sunrise Press");
        shown = app.allText();
        assertTrue(shown.contains("[books_book_name] Sunrise English 3A") && !shown.contains("[books_book_name] English 3A"));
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
        assertTrue(shown.contains("[tv_des_info] " + string(R.string.book_progress, 1, 2)));
        assertTrue(shown.contains("[tv_content] Read one lesson a day."));
        assertTrue(shown.contains("[tv_name] Unit 1 My school") && shown.contains("[tv_name] Lesson 1 Our classroom"));
        app.tap("Lesson 2 The library");
        assertTrue(app.current() instanceof FleafWebView);
        assertTrue(AppsTest.page(app).contains("The library has many books."));
    }

    /** The student's apps tab shows the growth record: the latest year's records, then another year's. */
    @Test
    public void studentReadsTheGrowthRecordByYear() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("student", "student123").tap("widget_footer_applications")
                .tap(string(R.string.Growth_record));
        assertTrue(app.current() instanceof GrowthRecordActivity);
        String shown = app.allText();
        assertTrue(shown.contains("[widget_header_tweet_text_operate] 2026"));
        assertTrue(shown.contains("[tv_name] Reading star") && shown.contains("[tv_name] New class monitor"));
        assertFalse(shown.contains("Sports day"));
        app.tap("widget_header_tweet_text_operate").tap("2025");
        shown = app.allText();
        assertTrue(shown.contains("[widget_header_tweet_text_operate] 2025"));
        assertTrue(shown.contains("[tv_name] Sports day") && !shown.contains("Reading star"));
    }
}
