/*
 * Logs in as a teacher and feeds five scanned texts through Main, checking after each which screen
 * opened and what it shows. A link with a join parameter opens the class screen, and JSON with
 * groupCode opens the group screen. JSON with career_qiandao checks in without leaving Main and is
 * recorded on the stub server, another link opens the web view, and plain words land on the
 * scanner screen. Each case but the last goes back before the next scan.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.QRClassActivity;
import cn.com.belterix.clover.view.QRGroupActivity;
import cn.com.belterix.clover.view.QRScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** What the scanner reads decides where Main goes: class, group, activity check-in, web page, plain text. */
@RunWith(RobolectricTestRunner.class)
public class ScanRoutingTest {

    @Test
    public void scanResultsRouteByTheirContent() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher", "teacher123");
        app.tap("activeness_rank_close");

        scan(app, "http://rest.example:10030/join?param=G3C1");
        assertTrue(app.current() instanceof QRClassActivity);
        assertTrue(app.allText().contains("Grade 3 Class 1"));
        app.back();

        scan(app, "{\"groupCode\":\"1\",\"id\":\"4001\"}");
        assertTrue(app.current() instanceof QRGroupActivity);
        assertTrue(app.allText().contains("Class 1 teachers and parents"));
        app.back();

        scan(app, "{\"career_qiandao\":\"1\",\"activityId\":\"9101\"}");
        assertTrue(app.current() instanceof Main);
        assertTrue(app.allText().contains("Checked in at Winter sports day"));
        assertTrue(StubServer.state().activities.get(0).signedIn.contains("101"));
        app.back();

        scan(app, "http://i.host.example:10030/pages/app/5001");
        assertTrue(app.current() instanceof FleafWebView);
        app.back();

        scan(app, "just some words");
        assertTrue(app.current() instanceof QRScanActivity);
        assertTrue(app.allText().contains("just some words"));
    }

    /**
     * Sets the scanner's next result, then taps widget_header_back; the caller's assertions check
     * where that left the app.
     */
    private static void scan(AppDriver app, String text) {
        app.scanNext(text);
        app.tap("widget_header_back");
    }
}
