/*
 * Checks the student's beans screen against the stub server's state. One bean bill line is added
 * to State before login; the test then walks from Main to the beans view and compares the balance,
 * the packages and that line with the screen. It taps buy twice, once while PayService answers
 * unpaid and once while it answers paid, and then checks the server's trades and the user's
 * balance. PayService's answer is static, so it is set back to unpaid right after the second tap
 * to keep later tests unaffected.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.aipay.pay.PayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.State;
import stubs.server.StubServer;

/** Learning beans, from the start over the stubs. */
@RunWith(RobolectricTestRunner.class)
public class LearnBeansTest {

    /**
     * The student's beans show the packages and this month's bill. Buying is refused: the payment
     * stand-in answers unpaid; and where a payment reports paid, the server, which no payment
     * reached, refuses the check. Nothing is credited.
     */
    @Test
    public void packagesBillAndRefusedRecharge() throws Exception {
        AppDriver.startServer();
        // The line is added to uid 103, the student who logs in below, and carries 3 beans; the
        // list shows it as "Reading prize  +3".
        State.BeanBill line = new State.BeanBill();
        line.uid = "103";
        line.lb = 3;
        line.title = "Reading prize";
        // dateline is in seconds, hence the millisecond clock divided by 1000.
        line.dateline = System.currentTimeMillis() / 1000;
        StubServer.state().beanBills.add(line);
        AppDriver app = new AppDriver().passIntro().logIn("student", "student123").tap("activeness_rank_close")
                .tap(string(R.string.sys_update_later)).tap("widget_footer_me").tap("beanView");
        String beans = app.allText();
        assertTrue(beans.contains("[tv_beans_count] " + string(R.string.beans_count, "12.5")));
        assertTrue(beans.contains("[tv_beans_package] " + string(R.string.beans_package, "10", "1.00")));
        assertTrue(beans.contains("[tv_beans_package] " + string(R.string.beans_package, "60", "5.00")));
        assertTrue(beans.contains("Reading prize  +3"));
        assertTrue(!beans.contains("Recharge"));

        app.tap("tv_beans_buy");
        assertTrue(app.newToasts().contains(string(R.string.beans_unpaid)));
        // The refused payment still leaves exactly one trade on the server; the second tap is then
        // checked through its toast and the unchanged balance.
        assertEquals(1, StubServer.state().trades.size());
        PayService.setAnswerForTest(PayService.PAID);
        app.tap("tv_beans_buy");
        PayService.setAnswerForTest(PayService.UNPAID);
        assertTrue(app.newToasts().contains("The trade has not been paid"));
        assertTrue(app.allText().contains("[tv_beans_count] " + string(R.string.beans_count, "12.5")));
        // The balance is checked on the server's user record as well as on screen; the delta of 0
        // asks for an exact float match with 12.5.
        assertEquals(12.5f, StubServer.state().user("103").lbCount, 0);
    }
}
