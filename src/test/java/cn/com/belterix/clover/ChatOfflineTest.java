/*
 * Tests resending, reconnecting, paging and quiet hours of the chat, in one start. network() sets
 * the shadowed active network and broadcasts the connectivity change that the app's chat login
 * follows, then settles. messages() counts only the XmppMsg rows of the chat list, so the paging
 * counts leave other adapter items out. The steps run in order: an offline send and a resend, a
 * reconnect on ACTION_USER_PRESENT, paging of a chat built from web messages, and then
 * SettingManager's do-not-disturb window.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;

/**
 * Resend, reconnect (keep-alive, do-not-disturb) and paging: a text sent without a
 * network fails and is sent again with a tap once the network is back, which also brings the chat
 * login back; the device waking up restarts the chat service after a lost connection; a chat
 * opens on its latest 15 messages and shows earlier ones when pulled down; notifications keep to
 * the quiet hours, also when they span midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOfflineTest {

    private static void network(AppDriver app, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, and a CONNECTED wifi entry means online.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // settle lets the app act on the broadcast before the caller checks the result.
        app.settle();
    }

    private static int messages(ListView chat) {
        int n = 0;
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            // Items that are not XmppMsg are not counted.
            n += chat.getAdapter().getItem(i) instanceof XmppMsg ? 1 : 0;
        }
        return n;
    }

    @Test
    public void resendAfterTheNetworkComesBackAndWakeUp() throws Exception {
        AppDriver.startServer();
        AppDriver app = ChatTest.teacher(new AppDriver());
        app.tap("widget_header_plus").tap(AppDriver.string(R.string.widget_menu_call)).tap("My students")
                .tap("Grade 3 Class 1").tap("Li Ming").tap("call");
        network(app, false);
        assertEquals(LoginObservable.LoginStatus.FAIL, LoginObservable.getInstance().getCurStatus());
        ChatTest.send(app, "Are you there?");
        assertEquals(View.VISIBLE, app.find("chat_send_fail").getVisibility());
        // While offline, the server has no record of the text.
        assertNull(ChatTest.record("Are you there?"));

        // Disconnecting first means that the SUCCESS checked below comes from a new login started
        // by the network broadcast.
        XmppConnectTool.getInstance(app()).getConnection().disconnect();
        network(app, true);
        assertEquals(LoginObservable.LoginStatus.SUCCESS, LoginObservable.getInstance().getCurStatus());
        // Tapping the fail mark sends the text again, so the mark goes away and the server now
        // holds the text addressed to 103.
        app.tap("chat_send_fail");
        assertNull(app.find("chat_send_fail"));
        assertEquals("103", ChatTest.record("Are you there?").tid);

        XmppConnectTool.getInstance(app()).getConnection().disconnect();
        // setPackage limits the broadcast to the app's own receivers.
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT).setPackage(app().getPackageName()));
        app.settle();
        assertTrue(XmppConnectTool.getInstance(app()).isXmppLogin());

        // The chat opens on its latest page; pulling it down shows the earlier messages
        String[] lines = new String[15];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "Line " + (i + 2);
        }
        ChatTest.sendFromWeb("103", "student123", "101", "Line 1");
        Thread.sleep(1100); // the server times a message to the second: the page ends between two seconds
        ChatTest.sendFromWeb("103", "student123", "101", lines);
        app.back().tap("Li Ming");
        ListView chat = (ListView) app.find("view_chat_content_listview");
        assertEquals(15, messages(chat));
        app.pull("view_chat_content_listview");
        assertEquals(17, messages(chat));

        SettingManager setting = AppContext.getInstance().getSettingManager();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // quiet for 23 hours from now (over midnight), then from the next hour on
        setting.putConfig(SettingManager.KEY_FREE_TIME_START, hour);
        setting.putConfig(SettingManager.KEY_FREE_TIME_DURATION, 23);
        assertFalse(setting.shouldNotify());
        // The % 24 turns hour 23 into 0.
        setting.putConfig(SettingManager.KEY_FREE_TIME_START, (hour + 1) % 24);
        assertTrue(setting.shouldNotify());
    }
}
