/*
 * Drives the Applications footer tab against the stub server. appsTab starts the server, logs in,
 * closes the two startup popups and opens the tab, and the test then goes from the RSS feed list
 * into one article's web page and back, then into the parents' and teachers' channel screens.
 * page() takes the URL that the driver reports for the shown web view and fetches it over a plain
 * URL connection, so the checks look at the served content and not at rendered text.
 * toDecember2026 is a calendar helper for other tests.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.com.belterix.clover.view.ChannelActivity;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.RssListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/** The apps tab's campus news and the teachers' and parents' channels, as the seed teacher. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    static AppDriver appsTab(String username, String password) throws IOException {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn(username, password);
        // The rank popup and then the update prompt must both be dismissed before the footer tab
        // can be tapped.
        app.tap("activeness_rank_close").tap(string(R.string.sys_update_later));
        return app.tap("widget_footer_applications");
    }

    /** Moves the calendar shown to the month of the seed events. */
    static AppDriver toDecember2026(AppDriver app) {
        Calendar now = Calendar.getInstance();
        // Distance in months is (2026 − current year)·12 + DECEMBER − current month. For example,
        // from March 2025 that is 12 + 11 − 2 = 21 forward taps; after December 2026 it is
        // negative and the taps go back.
        int months = (2026 - now.get(Calendar.YEAR)) * 12 + Calendar.DECEMBER - now.get(Calendar.MONTH);
        // Stepping by the sign of months moves i toward months in either direction; when months is
        // 0 the loop does not run.
        for (int i = 0; i != months; i += Integer.signum(months)) {
            app.tap(months > 0 ? "calendar_next" : "calendar_prev");
        }
        return app;
    }

    /** The page the shown web view loaded, fetched as a browser would. */
    static String page(AppDriver app) throws IOException {
        String url = null;
        for (String line : app.texts()) {
            // The last "(page) " line wins, and the 7 skips that prefix. If no such line exists,
            // url stays null and new URL throws.
            url = line.startsWith("(page) ") ? line.substring(7) : url;
        }
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The body is decoded as UTF-8 whatever the response declares.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** One start (the app keeps state in statics): campus news, then back to the tab and the channels. */
    @Test
    public void campusNewsThenTheChannels() throws Exception {
        AppDriver app = appsTab("teacher", "teacher123").tap(string(R.string.application_rss));
        assertTrue(app.current() instanceof RssListView);
        assertTrue(app.allText().contains("[item_title] Parents' notices"));
        app.tap("School news");
        assertTrue(app.allText().contains("[header_title] School news"));
        assertTrue(app.allText().contains("[item_subtitle] 2026-12-07"));
        app.tap("Sports day results");
        assertTrue(app.current() instanceof FleafWebView);
        assertTrue(page(app).contains("Grade 3 won the relay race"));
        // The first back leaves the web view for the School news list, and the second returns to
        // the feed list checked next.
        app.back().back();
        assertTrue(app.allText().contains("[item_title] School news"));
        app.back();

        app.tap(string(R.string.channel_parent_title));
        assertTrue(app.current() instanceof ChannelActivity);
        String parents = page(app);
        // The parents' page must hold its own post and not the teachers' one, so the two channels
        // are told apart.
        assertTrue(parents.contains("Homework time at home") && !parents.contains("Sharing reading lists"));
        app.back().tap(string(R.string.channel_teacher_title));
        // The header title confirms that the teachers' channel opened before its page is fetched.
        assertEquals(string(R.string.channel_teacher_title), ((TextView) app.find("header_title")).getText().toString());
        assertTrue(page(app).contains("Sharing reading lists"));
    }
}
