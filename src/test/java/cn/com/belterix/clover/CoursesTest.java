package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.GrowthRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** K2, K3, K8: textbooks and the book corner, courses and course resources, the growth record. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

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
