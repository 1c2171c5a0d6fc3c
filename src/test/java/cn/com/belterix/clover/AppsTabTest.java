/*
 * Logs in the teacher on the apps tab, checks which apps are listed, and then taps each one in
 * turn, returning with back(). For each app it checks the activity opened, its intent extras, a
 * host constant, or the page loaded. Last, it taps the companion app, which is absent from the
 * device. Confirming the prompt downloads an APK named by the app id under
 * Constants.buildFilePath(). The test then checks that the APK is a zip containing version.txt,
 * that an installer intent was sent, and that the grid cell for the app reached its finished
 * state.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.DiscoverActivityActivity;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.NewTimeTableView;
import cn.com.belterix.clover.view.OnlineDiskActivity;
import cn.com.belterix.clover.view.TweetWeiKeFragmentActivity;
import cn.com.belterix.clover.view.fragment.H5AppsFragment;
import cn.com.belterix.courseelective.CourseElectiveGuideActivity;
import cn.com.belterix.mail.view.MailMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * The apps tab of the seed teacher: the built-in apps, the school's and the added store apps
 * open their screens (or the web view at the URL the code builds), a missing companion app is
 * downloaded on its cell and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppsTabTest {

    @Test
    public void eachAppOpensItsScreen() throws Exception {
        AppDriver app = AppsTest.appsTab("teacher", "teacher123");
        String tab = app.allText();
        assertTrue(tab.contains("[app_name] " + string(R.string.iflytek_zao_wan_ting)));
        assertTrue(tab.contains("[app_name] Course selection") && tab.contains("[app_name] District mail"));
        assertFalse("a store app not added", tab.contains("[app_name] Maths games"));
        assertFalse("for students and parents", tab.contains("[app_name] " + string(R.string.Growth_record)));

        app.tap(string(R.string.view_weike_title));
        assertTrue(app.current() instanceof TweetWeiKeFragmentActivity);
        app.back().tap(string(R.string.view_action_title));
        assertTrue(app.current() instanceof DiscoverActivityActivity);
        app.back().tap(string(R.string.time_table));
        assertTrue(app.current() instanceof NewTimeTableView);
        app.back().tap(string(R.string.school_Report));
        assertTrue(app.allText().contains("[widget_header_title] " + string(R.string.titile_exam_header)));
        app.back();

        // the school's calendar: its events of the day picked
        AppsTest.toDecember2026(app.tap("Calendar")).tap("18");
        assertTrue(app.allText().contains("[tv_name] Winter concert"));
        app.back();

        app.tap("Mail");
        assertTrue(app.current() instanceof MailMainActivity);
        // The extra defaults to true here, so the test passes only if the school mail is opened
        // with isDistrict explicitly false.
        assertFalse(app.current().getIntent().getBooleanExtra("isDistrict", true));
        app.back().tap("District disk");
        assertTrue(app.current() instanceof OnlineDiskActivity);
        // The extra defaults to false, so only an explicit isCloud true passes.
        assertTrue(app.current().getIntent().getBooleanExtra("isCloud", false));
        // The district disk relies on H5AppsFragment.districthost having been set to the leXue
        // host.
        assertEquals(H5AppsFragment.districthost, Constants.leXueHost);
        app.back().tap("Course selection");
        assertTrue(app.current() instanceof CourseElectiveGuideActivity);
        assertEquals("http://school.lexue.example:10030/xk", Constants.xkHost);
        app.back().tap("Fault repair");
        // Fault repair loads a bundled page rather than a server URL.
        assertTrue(app.allText().contains("(page) file:///android_asset/repair/index.html"));
        // open throws if the asset is not packaged, which fails the test.
        AppDriver.app().getAssets().open("repair/index.html").close();
        app.back().tap("Library");
        assertTrue(app.current() instanceof FleafWebView);
        assertTrue(AppsTest.page(app).contains("Borrow and return books"));
        app.back();

        // the companion app is not on the device: it is downloaded and handed to the installer
        app.tap(string(R.string.iflytek_zao_wan_ting));
        assertTrue(app.allText().contains(string(R.string.app_not_install_tip)));
        app.tap(string(R.string.confirm));
        // The file name is the app id 1023 plus ".apk".
        File apk = new File(Constants.buildFilePath() + "1023.apk");
        // ZipFile throws if the file is missing or not a zip. Try-with-resources closes it after
        // version.txt is read.
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes()).contains("ZaoWanTing"));
        }
        // The installer hand-off is recognised by the APK MIME type among the intents sent outside
        // the app.
        assertTrue(app.outsideIntents().toString().contains("application/vnd.android.package-archive"));
        GridView grid = (GridView) app.find("view_application_apps_list");
        // Scans the grid for the cell with id 1023. After the download that cell must hold status
        // 2 and progress 100.
        for (int i = 0; i < grid.getCount(); i++) {
            ClassApp cell = (ClassApp) grid.getItemAtPosition(i);
            if ("1023".equals(cell.getId())) {
                assertEquals(2, cell.getStatus());
                assertEquals(100, cell.getProgress());
            }
        }
    }
}
