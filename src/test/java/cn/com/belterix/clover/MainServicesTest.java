/*
 * Logs the teacher in and checks two things Main does on arrival. A StatisticsWebView has to be
 * attached directly to the window's decor view. The update offer, once accepted, has to lead to an
 * outside intent with the Android package MIME type. The activeness popup is closed before the
 * update dialog's texts are read.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.widget.StatisticsWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school's statistics page is attached; accepting the update downloads it and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class MainServicesTest {

    @Test
    public void statisticsPageIsAttachedAndTheUpdateIsDownloaded() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher", "teacher123");

        ViewGroup decor = (ViewGroup) app.current().getWindow().getDecorView();
        boolean statistics = false;
        // Only direct children of the decor view are searched, so the page has to be added to the
        // window itself, not nested inside the content layout.
        for (int i = 0; i < decor.getChildCount(); i++) {
            statistics |= decor.getChildAt(i) instanceof StatisticsWebView;
        }
        assertTrue("statistics page", statistics);

        app.tap("activeness_rank_close");
        // the server offers 3.10.0: newer than 3.7.0 when compared by number
        assertTrue(app.allText().contains(string(R.string.sys_version_title)));
        assertTrue(app.allText().contains("3.10.0"));
        app.tap(string(R.string.sys_update_now));
        boolean installer = false;
        // Any outside intent that carries the package MIME type counts, whatever its position in
        // the list.
        for (String intent : app.outsideIntents()) {
            installer |= intent.contains("application/vnd.android.package-archive");
        }
        assertTrue("the downloaded package goes to the installer", installer);
    }
}
