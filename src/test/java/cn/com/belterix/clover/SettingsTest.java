/*
 * Drives the settings screens as teacher2 and checks their effects, then tests the quiet-hours
 * rule on its own. The first test sets do-not-disturb windows relative to the current hour, posts
 * a note and watches for the class feed notification. It then fills a cache folder and clears it,
 * switches the language, sends feedback and opens the about page. postAndNotification waits for
 * the feed message to arrive over XMPP, so a missing notification means it was held back, not
 * late. The second test sweeps every start hour and length against one formula.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.view.AboutfleafView;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * Settings, as teacher2: the class feed alert and the do-not-disturb hours decide whether a
 * new post in the class circle notifies; then clear cache, language, feedback and about.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void alertsDoNotDisturbCacheLanguageFeedbackAbout() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher2", "teacher123");
        app.tap("activeness_rank_close").tap(string(R.string.sys_update_later));
        // Windows are built from the hour now, so the test gives the same result at any time of
        // day.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // quiet from two hours on round to the next hour: across midnight, and now is in it
        openAlerts(app).tap("settings_message_free");
        // Example at 10:00: start 12, end 11 is a window wrapping past midnight that contains 10,
        // so the post must stay silent.
        pickHour(app, "settings_message_free_start", (hour + 2) % 24);
        pickHour(app, "settings_message_free_end", (hour + 1) % 24);
        assertNull(postAndNotification(app.back().back(), "First"));
        // quiet from the next hour round to this one: now is out of it
        openAlerts(app);
        // At 10:00: start 11, end 10, so the window ends as hour 10 begins and 10 falls outside
        // it; a notification is expected.
        pickHour(app, "settings_message_free_start", (hour + 1) % 24);
        pickHour(app, "settings_message_free_end", hour);
        Notification n = postAndNotification(app.back().back(), "Second");
        assertNotNull(n);
        assertEquals("Chen Jing wrote in the class circle", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // no class feed alerts
        openAlerts(app).tap("settings_message_tweet");
        assertNull(postAndNotification(app.back().back(), "Third"));

        // 2048 bytes of images plus a 10-byte crash log make 2058 bytes; 2058 / 1024 = 2.0098,
        // shown as 2.01 KB.
        File cache = new File(Environment.getExternalStorageDirectory(), "Clover");
        new File(cache, "images").mkdirs();
        new File(cache, "crash").mkdirs();
        Files.write(new File(cache, "images/a.jpg").toPath(), new byte[2048]);
        Files.write(new File(cache, "crash/log.txt").toPath(), new byte[10]);
        app.tap("widget_footer_me").tap("widget_header_plus");
        assertTrue(app.allText().contains("[view_settings_cache_size] 2.01 KB"));
        // Confirming the dialog deletes the images folder but keeps the crash log, and the size
        // label then reads 0 B.
        app.tap("ll_clear_cache").tap("fox_dialog_positive");
        assertTrue(app.allText().contains("[view_settings_cache_size] 0 B"));
        assertFalse(new File(cache, "images").exists());
        assertTrue(new File(cache, "crash/log.txt").exists());

        // Choosing Chinese returns the app to Main with the app-wide language set to zh; the
        // settings page shows the new choice when opened again.
        app.tap("view_settings_language").tap(string(R.string.view_settings_language_ch));
        assertTrue(app.current() instanceof Main);
        assertEquals("zh", AppContext.getInstance().language);
        assertTrue(app.tap("widget_footer_me").tap("widget_header_plus").allText()
                .contains("[view_settings_language_tv] " + string(R.string.view_settings_language_ch)));

        app.tap("view_settings_feedback");
        assertTrue(app.current() instanceof FleafChatView);
        app.type("widget_chat_input_content", "The timetable is empty").tap("widget_chat_input_send");
        // The newest chat record on the stub server is the feedback just sent.
        State.ChatRecord sent = StubServer.state().chatRecords.get(StubServer.state().chatRecords.size() - 1);
        assertEquals("10", sent.tid);
        assertTrue(sent.msg.contains("The timetable is empty"));
        app.back().tap("view_settings_about_fleaf");
        assertTrue(app.current() instanceof AboutfleafView);
        assertTrue(app.allText().contains("3.7.0"));
    }

    /** Whether to notify follows the quiet hours for every window, across midnight or not. */
    @Test
    public void quietHoursHoldFromStartUpToEnd() {
        SettingManager setting = AppContext.getInstance().getSettingManager();
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Duration 0 means no quiet window, so notifying is allowed at any hour.
        setting.putConfig(SettingManager.KEY_FREE_TIME_DURATION, 0);
        assertTrue(setting.shouldNotify());
        for (int start = 0; start < 24; start++) {
            for (int duration = 1; duration <= 24; duration++) {
                setting.putConfig(SettingManager.KEY_FREE_TIME_START, start);
                setting.putConfig(SettingManager.KEY_FREE_TIME_DURATION, duration);
                // Quiet when the hours since start, wrapped into 0..23, fall below the duration.
                // For example, start 22, duration 4, now 1 gives (1 - 22 + 24) % 24 = 3 < 4, so no
                // notification. Duration 24 is quiet at every hour.
                boolean quiet = (now - start + 24) % 24 < duration;
                assertEquals(start + "h for " + duration + "h at " + now + "h", !quiet, setting.shouldNotify());
            }
        }
    }

    private static AppDriver openAlerts(AppDriver app) {
        return app.tap("widget_footer_me").tap("widget_header_plus").tap("view_settings_new_msg_remind");
    }

    /**
     * Opens the field's time picker, sets the hour with minute 0, confirms and checks that the
     * field now reads the hour as two digits, e.g. 7 as "07:00".
     */
    private static void pickHour(AppDriver app, String field, int hour) {
        app.tap(field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.allText().contains(String.format("[%s] %02d:00", field, hour)));
    }

    /** Publishes a note to the own classes; the class feed notification it brought, if any. */
    private static Notification postAndNotification(AppDriver app, String words) {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means notification 0 afterwards can only come from this post.
        manager.cancelAll();
        // Read before posting so the wait below can tell when the server's message has arrived.
        int before = XmppMsgController.tweetCounter.get();
        app.tap("widget_footer_conversation").tap("widget_header_plus").tap(string(R.string.widget_menu_eassy))
                .type("note_pub_words", words).tap("widget_header_tweet_text_operate");
        // the server's new_feed message comes over XMPP, counted whether it notifies or not
        for (int i = 0; i < 50 && XmppMsgController.tweetCounter.get() == before; i++) {
            app.settle();
        }
        // Without this, a null return could mean the message had not come yet rather than that it
        // was held back.
        assertTrue(XmppMsgController.tweetCounter.get() > before);
        // Null when the settings kept the feed message silent.
        return shadowOf(manager).getNotification(0);
    }
}
