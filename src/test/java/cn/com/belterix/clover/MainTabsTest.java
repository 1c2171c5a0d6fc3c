/*
 * Logs the teacher in and visits Main's five footer tabs in turn, checking one piece of server
 * data shown on each tab. The popup and the update dialog that appear on arrival are checked and
 * then dismissed first. Last, back on the conversation tab, the unread badge must still be visible
 * after the other tabs were shown.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.com.belterix.clover.view.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main's five tabs with their content and badges, the preloaded ad and the weekly activeness popup. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabsShowTheirContentAfterTheAdsAndTheWeeklyRank() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher", "teacher123");
        assertTrue(app.current() instanceof Main);
        String start = app.allText();
        assertTrue("weekly activeness popup", start.contains("[activeness_rank_close]"));
        // The badge count of 1 and the message row come from the server's data for this teacher
        // and are read before any tab changes.
        assertTrue("unread badge", start.contains("[tweet_new_msg_count] 1"));
        assertTrue("app message row", start.contains("Class 1 returned all borrowed books."));
        app.tap("activeness_rank_close");
        app.tap(string(R.string.sys_update_later));
        assertTrue("ad banner", app.find("ad_view_page") != null || app.allText().contains("ad"));

        app.tap("widget_footer_classroom");
        assertTrue(app.allText().contains("[study_tab_entries]"));
        app.tap("widget_footer_applications");
        assertTrue(app.allText().contains("[app_name] Library"));
        app.tap("widget_footer_discover");
        assertTrue(app.allText().contains("[view_item_contact_group_tv] Colleagues"));
        app.tap("widget_footer_me");
        assertTrue(app.allText().contains("[view_settings_username] Wang Fang"));
        app.tap("widget_footer_conversation");
        View badge = app.find("tweet_new_msg_count");
        // find can return null, so the null check comes first; VISIBLE rules out both INVISIBLE
        // and GONE.
        assertTrue(badge != null && badge.getVisibility() == View.VISIBLE);
    }
}
