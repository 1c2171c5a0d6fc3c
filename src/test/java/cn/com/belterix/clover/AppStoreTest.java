/*
 * Reaches the store from the apps tab through the "more" entry, then searches, adds, removes and
 * consults about apps. Each change is asserted on screen and, for adding, in StubServer.state().
 * The final checks on the tab depend on the earlier steps: Maths games must appear after being
 * added, and District disk must be gone after being removed.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.AppDetailsActivity;
import cn.com.belterix.clover.view.AppStoreActivity;
import cn.com.belterix.clover.view.FleafChatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** The app store of the cloud school: search, categories, add and remove an app, consult about one not for the user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStoreTest {

    @Test
    public void addedAppsShowOnTheTabAndRemovedOnesGo() throws Exception {
        AppDriver app = AppsTest.appsTab("teacher", "teacher123").tap(string(R.string.opmore));
        assertTrue(app.current() instanceof AppStoreActivity);
        assertTrue(app.allText().contains("[app_name] Parents' school"));
        app.tap("Tools");
        // Maths games is outside the Tools category, and the "maths" search over all categories
        // also excludes District disk.
        assertFalse(app.allText().contains("[app_name] Maths games"));
        app.tap(string(R.string.app_store_all)).type("app_store_search", "maths").tap("app_store_search_btn");
        assertFalse(app.allText().contains("[app_name] District disk"));

        app.tap("Maths games");
        assertTrue(app.current() instanceof AppDetailsActivity);
        assertTrue(app.allText().contains("[tv_dev_name] Number Garden"));
        // The operate button adds the app, and its label flips to the remove text.
        app.tap("btn_operate");
        assertTrue(app.allText().contains("[btn_operate] " + string(R.string.app_op_remove)));
        // On the server, app 13000211's addedBy list must now contain the id 101.
        assertTrue(StubServer.state().apps.stream().anyMatch(a -> a.id.equals("13000211") && a.addedBy.contains("101")));
        app.back();
        // Returning to the store list reloads it, so the added status shows without a new search.
        assertTrue("the list reloads", app.allText().contains("[app_status] " + string(R.string.app_store_added)));

        // An empty search restores the full list. The operate button on District disk then removes
        // it, and its label flips back to the add text.
        app.type("app_store_search", "").tap("app_store_search_btn").tap("District disk").tap("btn_operate");
        assertTrue(app.allText().contains("[btn_operate] " + string(R.string.app_op_add)));
        app.back();

        // not for teachers: no button works, the consulting panel offers a chat and a call
        app.tap("Parents' school").tap("btn_operate");
        assertTrue(app.allText().contains("[btn_operate] " + string(R.string.app_op_not_auth)));
        app.tap("online");
        assertTrue(app.current() instanceof FleafChatView);
        // The chat opens with contact id 10.
        assertEquals("10", app.current().getIntent().getStringExtra("key_contact_id"));
        app.back().tap("call");
        // Dialing leaves the app, so the DIAL intent is read from outsideIntents, where it is the
        // first entry.
        assertTrue(app.outsideIntents().get(0).contains("android.intent.action.DIAL"));

        // Two backs lead from the details screen through the store to the tab, which shows the
        // result of the add and the remove.
        app.back().back();
        String tab = app.allText();
        assertTrue(tab.contains("[app_name] Maths games"));
        assertFalse(tab.contains("[app_name] District disk"));
        assertTrue(tab.contains("[app_name] District mail"));
    }
}
