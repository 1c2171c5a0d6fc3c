/*
 * Starting as the student, checks the honour count and the honour wall from the Me tab, then opens
 * "My parents" and registers a mother by mobile number. The SMS code is read back from the stub's
 * captcha map, and the new parent is checked both in stub State and in the list, right away and
 * after the screen is reopened.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.StudentsGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * A student's "My parents" lists the parents, and a new parent is registered by mobile and SMS
 * code; the Me tab counts the student's honours and opens the honour wall.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentsTest {

    @Test
    public void listsTheParentsAndAddsOne() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("student", "student123").tap("widget_footer_me");
        assertTrue(app.allText().contains("[metalText] 1"));
        assertTrue(app.tap("metalView").allText().contains("[honour_name] Reading star"));
        app.back().tap("view_group_ll");
        assertTrue(app.current() instanceof StudentsGroupActivity);
        assertTrue(app.allText().contains("[stu_name] Li Hua"));

        app.tap("header_operate").tap("regist_relation_mother").type("regist_mobile", "13800000777")
                .tap("regist_get_captcha");
        // The code is looked up in state.captchas by the mobile number, so no real SMS is needed.
        app.type("regist_captcha", StubServer.state().captchas.get("13800000777")).tap("regist_submit");
        assertTrue(app.newToasts().contains(AppDriver.string(R.string.s1_add_parent_success)));
        State.User mum = StubServer.state().userByName("13800000777");
        // The new parent's children list prints as "[103]", the student who added her.
        assertEquals("[103]", mum.children.toString());
        // the list shows the new parent at once, and again when opened anew
        assertEquals(2, app.texts().stream().filter(line -> line.startsWith("[stu_name]")).count());

        // Reopening the screen must show the same two rows, which means the server also holds the
        // new link.
        app.back().tap("view_group_ll");
        assertEquals(2, app.texts().stream().filter(line -> line.startsWith("[stu_name]")).count());
    }
}
